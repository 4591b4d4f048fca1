/*
 * Posts internal messages, each made of an int kind w, an int argument and an object payload, with
 * a normal variant and an AtHead variant.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

/**
 * 内部消息发送者
 * 
 */
public interface IInnerMsgSender {
    /**
     * 发送内部消息
     */
    public void sendInnerMsg(int w, int arg1, Object data);

    public void sendInnerMsgAtHead(int w, int arg1, Object data);
}
