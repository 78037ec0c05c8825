/*
 * A shared flow that also returns a value on demand through getValue.
 */
package value.provider;

import kotlinx.coroutines.flow.SharedFlow;

public interface ValueProvider extends SharedFlow {
    public Object getValue();
}
