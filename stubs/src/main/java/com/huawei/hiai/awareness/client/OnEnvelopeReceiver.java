package com.huawei.hiai.awareness.client;

/**
 * Stand-in for the awareness SDK's reply receiver; a_2 is the shipped short name of the base
 * class that callers extend.
 */
public interface OnEnvelopeReceiver {
    void onReceive(AwarenessEnvelope envelope);

    abstract class a_2 implements OnEnvelopeReceiver {
    }
}
