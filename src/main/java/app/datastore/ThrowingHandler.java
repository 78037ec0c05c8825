package app.datastore;

import kotlin.coroutines.Continuation;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

public final class ThrowingHandler implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        try {
            // Always rethrows the given exception unchanged, so handleCorruption never returns normally. A
            // null exception throws NullPointerException instead.
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
