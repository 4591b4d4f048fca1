package app.belbelor;

/**
 * 设备认证回话接口
 */
public interface AuthCallback {
    /**
     * 数据回调接口
     *
     * @param data 回调数据
     */
    void onDataTransmit2(byte[] data);

    /**
     * 解配对回调接口
     *
     * @param unBindStatus 解配对的返回值
     */
    void onUnbindFinish(int unBindStatus);

    /**
     * 认证通过
     */
    void onAuthSuccess();

    /**
     * 认证失败
     */
    void onAuthFailed();

    /**
     * 业务回调
     *
     * @param key 回调数据
     */
    void onSessionKeyReturned2(byte[] key);

    /**
     * Auth ready
     */
    void onAuthReady();
}
