package base;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its Context weakly and reports its outcome to a {@link Callback} and/or a
 * {@link TaskListener}; subclasses call the notify methods from onPostExecute.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode);
    }

    public interface TaskListener<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }

    protected final WeakReference<Context> contextReference;
    private Callback callback;
    private TaskListener listener;

    public BaseAsyncTask(Context context) {
        contextReference = new WeakReference<>(context);
    }

    public BaseAsyncTask<Params, Progress, Result> setCallback(Callback<?> callback) {
        this.callback = callback;
        return this;
    }

    public BaseAsyncTask<Params, Progress, Result> setListener(TaskListener<?> listener) {
        this.listener = listener;
        return this;
    }

    public BaseAsyncTask<Params, Progress, Result> setTaskListener(TaskListener<?> listener) {
        return setListener(listener);
    }

    /**
     * Hands the result to whichever of the callback and the listener is set.
     */
    protected void notifySuccess(Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Hands the error code to the callback's onFailure and the listener's onError.
     */
    protected void notifyFailure(int errorCode) {
        if (callback != null) {
            callback.onFailure(errorCode);
        }
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    protected void notifyError(int errorCode) {
        notifyFailure(errorCode);
    }

    protected void onSuccess(Object result) {
        notifySuccess(result);
    }

    protected void onFailure(int errorCode) {
        notifyFailure(errorCode);
    }

    /**
     * Reads a database query once and exposes the snapshot, or the database error, as a Task that
     * a background thread can await.
     */
    public static class QueryTask {
        private final TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();

        public QueryTask(Query query) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    source.setResult(snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    source.setException(error.toException());
                }
            });
        }

        public Task<DataSnapshot> getTask() {
            return source.getTask();
        }
    }
}
