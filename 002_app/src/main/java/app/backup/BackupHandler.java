package app.backup;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * 备份接口类. <br/>
 *
 */
public interface BackupHandler
{
    void begin();

    /**
     * Returns an untyped Object, so callers must cast it to whatever type the implementation
     * supplies.
     */
    Object getPayload();

    int getStatus();

    /**
     * @param name 条目名
     */
    void removeEntry(String name);

    /**
     * @param name 条目名
     */
    boolean isInstalled(Context context, String name);

    /**
     * @param name 条目名
     */
    void selectEntry(String name);

    /**
     * @param name 条目名
     */
    void clearEntry(String name);

    /**
     * @return 返回是否有效
     */
    boolean isValidFile(File file);

    void finish();

    /**
     * @param names name列表
     */
    void applyOptions(Map<String, String> names);

    /** Version of the data read, 0 when it carries none. */
    int getVersion();

    /** What was read. */
    Object getResult();
}
