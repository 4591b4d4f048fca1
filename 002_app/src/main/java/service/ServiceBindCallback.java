package service;

/**
 * Another name for BindCallback.
 */
public interface ServiceBindCallback extends BindCallback {
}
