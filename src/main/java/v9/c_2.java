package v9;

/**
 * Supertype of {@link value.provider.ValueProvider}.
 */
public interface c_2 {
}
