/*
 * Decides whether the user should be prompted about the brarodor service, on its own thread, and
 * posts the answer to a Handler. run first asks the PackageManager for activities that handle the
 * service's entrance action. With none found it reports true; otherwise it reports
 * isBrarodorAvailable. That check needs a login row reading "true" and at least one backup switch
 * reading as on, both taken from content providers through the constructor's Context. The result
 * arrives as message what 1111 with a Boolean obj, and only when a handler was supplied.
 */
package app.clone2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.log.Logger2;

import java.util.List;

public class BrarodorStatusThread extends Thread
{
    /**
     * 查询hicloud是否开启的相关key定义
     */
    private static final String ALBUM_ON_KEY = "SwitchHelperUtilisCloudAlbumOn";

    private static final String ADDRESSBOOK_KEY = "addressbook";

    private static final String CALENDAR_KEY = "calendar";

    private static final String WIFI_KEY = "wlan";

    private static final String NOTEPAD_KEY = "notepad";

    private static final String BACKUP_KEY = "backup_key";

    /**
     * 针对网盘的Key
     */
    private static final String CLOUD_DISK = "clouddisk_key";

    /**
     * Order matters only for speed: isBrarodorAvailable stops at the first key whose switch reads
     * as on.
     */
    public static final String[] switchKeys = {ALBUM_ON_KEY, ADDRESSBOOK_KEY, CALENDAR_KEY, WIFI_KEY, NOTEPAD_KEY, BACKUP_KEY, CLOUD_DISK};

    /**
     * Used by run for the package manager and the content resolver queries, so it must be non-null
     * before start() is called.
     */
    public Context context = null;

    /**
     * May be null; then the result is only logged and no message is sent.
     */
    public Handler handler = null;

    public BrarodorStatusThread(Context context, Handler handler)
    {
        super("BrarodorThread");
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        Logger2.debug("BrarodorThread", "BrarodorThread start running");
        // 如果手机没有安装云空间，就弹出推送对话框
        boolean isDontBrush = false;
        PackageManager pm = context.getPackageManager();

        // An empty list means no activity answers the entrance action, which is treated as the
        // service not being installed.
        List<ResolveInfo> brarodorList =
                pm.queryIntentActivities(new Intent("com.huawei.android.intent.action.otherapp.BRARODOR_ENTTRANCE"),
                        32);
        if (brarodorList.size() == 0)
        {
            Logger2.info("BrarodorThread", "brarodor is not install");
            isDontBrush = true;
        }
        else
        {
            // Once installed, the flag mirrors isBrarodorAvailable, so false comes only from an
            // installed service that is not logged in or has no switch on.
            if (isBrarodorAvailable())
            {
                isDontBrush = true;
            }
            else
            {
                isDontBrush = false;
            }
        }
        Logger2.infoArgs("BrarodorThread", "isBrarodorNotGuide status:",isDontBrush);
        if (handler != null)
        {
            // obj carries the flag boxed as a Boolean, and the receiving handler must match what
            // 1111 to pick it up; it is handled on the handler's looper thread, not this one.
            Message message = Message.obtain();
            message.what = 1111;
            message.obj = isDontBrush;
            handler.sendMessage(message);
        }
    }

    /**
     * 判断hicloud是否可用，如果不可用返回false，可以推荐用户登陆并开启hicloud，如果可用返回true，则不推荐
     */
    public final boolean isBrarodorAvailable()
    {
        // hicloud条目：相册，联系人，日历，WIFI，备忘录，数据备份
        // 是否登陆hicloud
        boolean isBrarodorLogin = false;
        // 是否开启了hicloud的条目
        boolean isBrarodorSwitch = false;
        // 查询hicloud是否登陆和这些条目是否开启的uri
        Uri loginUri = Uri.parse("content://com.huawei.android.brarodor.provider/is_login");

        Cursor cursorLogin = null;
        try
        {
            // The login flag comes from the first row's value column and must equal "true"
            // exactly; other text, an empty cursor or any exception while reading leaves it false.
            cursorLogin = context.getContentResolver().query(loginUri, null, null, null, null);
            if (cursorLogin != null)
            {
                cursorLogin.moveToFirst();
                Logger2.infoArgs("BrarodorThread", "brarodor login = ",cursorLogin.getString(cursorLogin.getColumnIndex("value")));
                if ("true".equals(cursorLogin.getString(cursorLogin.getColumnIndex("value"))))
                {
                    // 获取hicloud登陆值
                    isBrarodorLogin = true;
                }
            }
            else
            {
                isBrarodorLogin = false;
                Logger2.info("BrarodorThread", "cursorLogin is null");
            }
        }
        catch (SQLException ex)
        {
            // Failures are only logged; the login flag stays false and the switch loop below still
            // runs.
            Logger2.error("BrarodorThread", "Runtime getSQL Data Error");
        }
        catch (IllegalArgumentException e)
        {
            Logger2.error("BrarodorThread", "Illegal Runtime getSQL Data Error");
        }
        catch (Exception ex)
        {
            Logger2.error("BrarodorThread", "checkBrarodorGuide Exception");
        }
        finally
        {
            if (cursorLogin != null)
            {
                // Closed on every path, including after a caught exception.
                cursorLogin.close();
            }
        }
        // Switches are queried even when login already failed, one provider query per key until
        // one reads as on. Example: album reads "false" and addressbook reads "true", so the loop
        // stops after two queries and calendar onward are never asked.
        for (String keyId : switchKeys)
        {
            // 只要存在一个开启了就不在推荐用户开启
            if (isSwitchOn(keyId))
            {
                isBrarodorSwitch = true;
                break;
            }
        }
        Logger2.infoArgs("BrarodorThread", "checkBrarodorGuide,isBrarodorLogin = ",isBrarodorLogin," : isBrarodorSwitch = ",isBrarodorSwitch);

        // Both are required: logged in with every switch off, or a switch on without login, gives
        // false.
        return isBrarodorLogin && isBrarodorSwitch;
    }

    /**
     * 判断指定的键对应的开关是否打开，若打开，返回true
     */
    public final boolean isSwitchOn(String key)
    {
        // Every key goes to the same switch-state provider; only the first selection argument, a
        // namespace, differs.
        Uri switchUri = Uri.parse("content://com.huawei.android.brarodor.SwitchStatusProvider/switchState");

        String space = null;

        // The album key has its own settings namespace; every other key, including any key not in
        // switchKeys, is looked up under cloudbacksettings.
        if (ALBUM_ON_KEY.equals(key))
        {
            // 获取相册开关值
            space = "com.huawei.android.cg.fileshare.SETTING";
        }
        else
        {
            space = "cloudbacksettings";
        }
        // Passed as selectionArgs with a null selection, so the provider reads them by position:
        // index 0 the namespace, index 1 the key.
        String[] parameter = new String[2];
        parameter[0] = space;
        parameter[1] = key;

        boolean isSwitchOn = false;
        Cursor cursorSwitch = null;
        try
        {
            cursorSwitch = context.getContentResolver().query(switchUri, null, null, parameter, null);
            if (cursorSwitch != null)
            {
                // The switch_status column of the first row must equal "true" exactly; any other
                // text gives false.
                cursorSwitch.moveToFirst();
                Logger2.infoArgs("BrarodorThread", key," = ",cursorSwitch.getString(cursorSwitch.getColumnIndex("switch_status")));
                if ("true".equals(cursorSwitch.getString(cursorSwitch.getColumnIndex("switch_status"))))
                {
                    // 获取相册开关值
                    isSwitchOn = true;
                }
            }
            else
            {
                // Unlike the login check, an unreadable switch counts as on. Together with a
                // login, that makes isBrarodorAvailable return true.
                isSwitchOn = true;
                Logger2.info("BrarodorThread", "cursorSwitch is null");
            }
        }
        catch (SQLException ex)
        {
            // Any exception from the query or from reading the row also counts as on, the same as
            // a null cursor.
            isSwitchOn = true;
            Logger2.error("BrarodorThread", "Runtime getSQL Data Error");
        }
        catch (IllegalArgumentException e)
        {
            isSwitchOn = true;
            Logger2.error("BrarodorThread", "Illegal Runtime getSQL Data Error");
        }
        catch (Exception ex)
        {
            isSwitchOn = true;
            Logger2.error("BrarodorThread", "checkBrarodorItemSwitch Exception");
        }
        finally
        {
            if (cursorSwitch != null)
            {
                cursorSwitch.close();
            }
        }

        return isSwitchOn;
    }
}
