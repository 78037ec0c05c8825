package app.datastore;

import async.Callback;
import function.UnaryFunction;
import persistence.DataException;
import persistence.ErrorHandler;

public final class FunctionHandler implements ErrorHandler {
    private final UnaryFunction produceNewData;

    public FunctionHandler(UnaryFunction produceNewData) {
        super();
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handle(DataException request, Callback callback) {
        // Recovers by returning whatever produceNewData gives for the exception.
        return this.produceNewData.invoke(request);
    }
}
