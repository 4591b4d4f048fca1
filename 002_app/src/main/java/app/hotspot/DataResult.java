package app.hotspot;

/**
 * 数据结果封装
 *
 */
public class DataResult {
    /**
     * 状态，操作成功true，失败false
     */
    public boolean status;

    /**
     * 返回数据
     */
    public String data;

    /**
     * DataResult
     *
     * @param status boolean
     * @param data String
     */
    public DataResult(boolean status, String data) {
        // Both values are stored as given in public fields, which isSuccess and getMessage return
        // directly.
        this.status = status;
        this.data = data;
    }

    /**
     * 是否成功
     *
     * @return boolean true/false
     */
    public boolean isSuccess() {
        return status;
    }

    /**
     * 返回数据
     *
     * @return String data
     */
    public String getMessage() {
        return data;
    }
}
