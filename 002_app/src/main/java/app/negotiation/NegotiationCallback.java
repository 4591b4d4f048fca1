/*
 * Declares the callback a negotiation run reports to: a start, a stop, one success carrying any
 * result, and a failure, each tagged with the run's type and trace name.
 */
package app.negotiation;

/**
 * Hears one negotiation run; type is 0 for advertising and 1 for scanning, traceContext the
 * name the run was started with.
 */
public interface NegotiationCallback {
    void onStart(int type, String traceContext);

    void onStop(int type, String traceContext);

    /**
     * A scan passes the NegotiationResult it found; advertising passes null once it is on air.
     */
    void onSuccess(int type, String traceContext, Object result);

    void onFail(int type, String traceContext);
}
