package value.provider;

import v9.c_2;

/**
 * Exposes a single value as Object; callers cast it to the type they expect.
 */
public interface ValueProvider extends c_2 {
    public Object getValue();
}
