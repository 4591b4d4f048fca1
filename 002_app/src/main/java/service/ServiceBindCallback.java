/*
 * Gives onBound an empty body, so implementers override only onServiceBound.
 */
package service;

/**
 * Another name for BindCallback, for screens that override only onServiceBound.
 */
public interface ServiceBindCallback extends BindCallback {
    @Override
    default void onBound() {
    }
}
