/*
 * Checked exception carrying only a message, for the utility classes.
 */
package app.json2;

/**
 * 工具类自定义异常
 */
public class UtilException extends Exception {
    private static final long serialVersionUID = 5722185375468880411L;

    public UtilException(String msg) {
        super(msg);
    }
}
