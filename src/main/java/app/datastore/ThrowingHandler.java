package app.datastore;

import kotlin.coroutines.Continuation;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

public final class ThrowingHandler implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException request, Continuation callback) {
        try {
            // Always rethrows the given exception unchanged, so handleCorruption never returns normally. A
            // null request throws NullPointerException instead.
            throw request;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
