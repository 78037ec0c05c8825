package app.datastore;

import async.Callback;
import persistence.DataException;
import persistence.ErrorHandler;

public final class ThrowingHandler implements ErrorHandler {
    @Override
    public Object handle(DataException request, Callback callback) {
        try {
            // Always rethrows the given exception unchanged, so handle never returns normally. A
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
