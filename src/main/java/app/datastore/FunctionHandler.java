/*
 * CorruptionHandler that recovers from corrupt stored data by passing the CorruptionException to
 * the supplied function and returning its result as the replacement data; the continuation is not
 * used, so the function runs synchronously.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

public final class FunctionHandler implements CorruptionHandler {
    private final Function1 produceNewData;

    public FunctionHandler(Function1 produceNewData) {
        super();
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        return this.produceNewData.invoke(exception);
    }
}
