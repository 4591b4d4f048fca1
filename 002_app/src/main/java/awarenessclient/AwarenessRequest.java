/*
 * Wraps a task type, query and receiver so the client can send them as a Bundle and pass the reply
 * back.
 */
package awarenessclient;

import android.os.Bundle;

import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.QueryObject;

/**
 * One query to the awareness service: the task it runs, the query and where its reply goes.
 */
public class AwarenessRequest {
    public static final String KEY_TASK_TYPE = "taskType";
    public static final String KEY_CALL_TYPE = "callType";
    public static final String KEY_ARGS = "args";

    private final String taskType;
    private final QueryObject query;
    private final OnEnvelopeReceiver receiver;

    private AwarenessRequest(String taskType, QueryObject query, OnEnvelopeReceiver receiver) {
        this.taskType = taskType;
        this.query = query;
        this.receiver = receiver;
    }

    /**
     * The only way to build a request; query must be non-null because toBundle reads it.
     */
    public static AwarenessRequest create(String taskType, QueryObject query, OnEnvelopeReceiver receiver) {
        return new AwarenessRequest(taskType, query, receiver);
    }

    /**
     * The request as the service reads it.
     */
    public Bundle toBundle() {
        // The request travels as three keys: the task type, the query's call type, and its
        // argument Bundle under "args".
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TASK_TYPE, taskType);
        bundle.putString(KEY_CALL_TYPE, query.getCallType());
        bundle.putBundle(KEY_ARGS, query.getArgs());
        return bundle;
    }

    /**
     * Hands the reply (null when there is none) to the receiver.
     */
    public void deliver(AwarenessEnvelope envelope) {
        // With no receiver, the reply is dropped; envelope is null when the client could not send
        // or lost the service.
        if (receiver != null) {
            receiver.onReceive(envelope);
        }
    }
}
