/*
 * A callback through which protocol code posts a message, made of a code, a number and an object,
 * to the agent.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

/**
 * The inner message sender of the clone protocol: the protocol hands socket events and received
 * packets back to its agent's handler thread through it.
 */
public interface IInnerMsgSender {
    void sendInnerMsg(int what, int arg1, Object data);
}
