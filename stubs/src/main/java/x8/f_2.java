package x8;

/**
 * Stand-in for the HMS task (shipped short name): the outcome of an asynchronous call. This task
 * is complete when made; c hands its result to a success listener, b its failure to a failure
 * listener.
 */
public final class f_2<T> {
    private final T result;
    private final Exception failure;

    /** Told the result of a successful task. */
    public interface OnSuccess<T> {
        void onSuccess(T result);
    }

    /** Told the failure of a failed task. */
    public interface OnFailure {
        void onFailure(Exception e);
    }

    private f_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> f_2<T> failure(Exception e) {
        return new f_2<>(null, e);
    }

    public f_2<T> c(OnSuccess<? super T> listener) {
        if (failure == null && listener != null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public f_2<T> b(OnFailure listener) {
        if (failure != null && listener != null) {
            listener.onFailure(failure);
        }
        return this;
    }
}
