/*
 * Holds the receiving side's storage layout for a clone session in one shared instance created at
 * class load. The receive folder is the clone root for the location type plus a base name built
 * once from a random string. createLocations makes that folder, its category subfolders and an
 * internal copy of it. The location type is set lazily through ensureInitialized and recomputed by
 * refreshCachedPath. Static helpers delete leftover clone folders on a DeleteThread, stop the
 * session's servers and store device details in the deviceInfo preferences.
 */
package app.clone2;

import android.content.Context;

import config.ConfigPreferences;
import app.crypto.RandomBytes;
import app.log.Logger2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.util3.FileUtils2;
import app.util3.RuntimePermissionUtils;
import app.util3.StorageUtils;
import app.transfer.DftpManagerProvider;
import com.huawei.clone.connect.socket.file.FileSenderManager;
import ftpprovider.FtpManagerProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class FtpServerUtil
{
    /**
     * Only initLocationType assigns it, always to 2; read it through getLocationType2 so it is set
     * before use.
     */
    public int locationType;
    
    /**
     * Built in the static block below, so getInstance never returns null.
     */
    public static FtpServerUtil instance;
    
    /**
     * Holds the last label getDeviceName built.
     */
    public String deviceLabel;
    
    /**
     * Set on first getBasePath call and kept afterwards; every receive path helper appends it.
     */
    public String basePath;
    
    /**
     * Storage path refreshCachedPath last resolved; cacheReady is false while it is being
     * replaced.
     */
    public String cachedPath = null;
    
    /**
     * While false, the next getLocationType2 call runs initLocationType; refreshCachedPath clears
     * it to force that.
     */
    public boolean locationInited = false;
    
    /**
     * Set by finishClone to the clone's result code.
     */
    public int currentState;
    
    public boolean cacheReady = false;
    
    static
    {
        instance = new FtpServerUtil();
    }
    
    public static void deleteOldFiles(Context paramContext, boolean paramBoolean)
    {
        Logger2.info("FtpServerUtil", "Delete old Files of clone on external and internal card.");
        ArrayList<String> localArrayList = new ArrayList<>();
        // Storage types 2 and 3 are searched; the second is cleaned only when storage and install
        // permission are granted.
        String str1 = StorageUtils.getStoragePath(paramContext, 2);
        String str2 = StorageUtils.getStoragePath(paramContext, 3);
        if (str1 != null)
        {
            str1 = str1 + "/Huawei/CloudClone/Ftp";
            localArrayList.add(str1);
        }
        if (RuntimePermissionUtils.hasStorageAndInstallPermission(paramContext) && str2 != null)
        {
            str2 = str2 + "/Huawei/CloudClone/Ftp";
            localArrayList.add(str2);
        }
        // The caller's flag is passed on to getCloneRootPath for type 2.
        str1 = StorageUtils.getCloneRootPath(paramContext, 2, paramBoolean);
        if (str1 != null)
        {
            localArrayList.add(str1);
        }
        // Internal locations join the list too: the app's private clone folder, the internal root,
        // the file sender's temporary directory and the cleanup path.
        localArrayList.add("/data/data/com.brarodor.android.clone/files/clone/");
        str1 = StorageUtils.getInternalRootPath(paramContext);
        localArrayList.add(str1);
        str1 = FileSenderManager.getInstance().getTmpRootDir();
        localArrayList.add(str1);
        str1 = StorageUtils.getCleanupPath(paramContext);
        if (str1 != null)
        {
            localArrayList.add(str1);
        }
        // Deletion runs on a separate thread, so this returns before any file is gone and callers
        // must not assume the folders are empty afterwards.
        new DeleteThread(paramContext, localArrayList).start();
    }
    
    public int getLocationType2()
    {
        // Initialises with the application context, so the first call fixes the type at 2 before
        // it is logged and returned.
        ensureInitialized(BackupAppManager.getInstance().getApplication());
        Logger2.debugArgs("FtpServerUtil", " getLocationType(): locationType= ", this.locationType);
        return this.locationType;
    }

    public static FtpServerUtil getInstance()
    {
        return instance;
    }

    public void stopServer()
    {
        // Clearing the tertiary info is this method's only effect.
        DataCache.getInstance().setTertiaryInfo(null);
    }

    /**
     * Ends the servers this phone ran for the clone session: the FTP server and client of the
     * upgrade package and, on a receiving phone, its file server. The mode is the link they ran on
     * (2 USB, 1 hotspot).
     */
    public static void stopServer(Context context, int mode)
    {
        Logger2.infoArgs("FtpServerUtil", "stop clone servers, mode: ", mode);
        FtpManagerProvider.reset();
        DftpManagerProvider.closeManager();
        getInstance().stopServer();
    }
    
    public String buildReceiverName()
    {
        // With "/" as separator the name is /receiver, then the random string, then _FTP; the
        // leading separator lets callers append it straight onto a root path.
        return File.separator + "receiver" + RandomBytes.randomString(8) + "_FTP";
    }
    
    public boolean refreshCachedPath(Context paramContext)
    {
        // Both flags drop first, so the cache reads as not ready and getLocationType2 below
        // re-runs initLocationType; the result is always true.
        this.cacheReady = false;
        this.locationInited = false;
        this.cachedPath = StorageUtils.getStoragePath(paramContext, getLocationType2());
        this.cacheReady = true;
        return true;
    }
    
    public final void ensureInitialized(Context paramContext)
    {
        // Runs initLocationType once; later calls do nothing until refreshCachedPath clears
        // locationInited.
        if (!this.locationInited) {
            initLocationType(paramContext);
        }
    }
    
    public boolean createLocations()
    {
        // Uses true for getCloneRootPath as getExternalPath does, whereas getCachePath passes
        // false.
        String str = StorageUtils.getCloneRootPath(BackupAppManager.getInstance().getApplication(), getLocationType2(), true);
        // A null root skips all creation yet still reports success.
        if (str != null)
        {
            try
            {
                String[] paths = new String[2];
                paths[0] = str;
                paths[1] = getBasePath();
                createDirectory(paths);
                // From here str is the receive folder itself, root plus base name, and each
                // category folder is created inside it.
                str = str + getBasePath();
                Logger2.debug("FtpServerUtil", "createAllLocation(i)");
                String[] jux = new String[2];
                jux[0] = str;
                jux[1] = "/audio";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/video";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/photo";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/doc";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/soundrecorder";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/callRecorder";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/otherFile";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/audio_sd";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/video_sd";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/photo_sd";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/doc_sd";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/otherFile_sd";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/wechat_record";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/smartcare";
                createDirectory(jux);
                jux = new String[2];
                jux[0] = str;
                jux[1] = "/chatSms";
                createDirectory(jux);
                FileUtils2.prepareDirectory(str);


                // The same base name is created under the internal root, so the path
                // getInternalBasePath returns exists.
                jux = new String[1];
                jux[0] = getInternalBasePath();
                createDirectory(jux);
                FileUtils2.prepareDirectory(getInternalBasePath());
            }
            catch (IOException localIOException)
            {
                // An IOException at any step ends creation there and returns false; folders made
                // earlier stay on disk.
                Logger2.error("FtpServerUtil", "createAllLocation IOException ");
                return false;
            }
        }
        return true;
    }

    public final String createDirectory(String[] paramArrayOfString)
            throws IOException
    {
        return FileUtils2.createPath(paramArrayOfString, null);
    }

    /**
     * Synchronized so concurrent first callers share one random name instead of each building its
     * own.
     */
    public synchronized String getBasePath()
    {
        if (basePath == null) {
            basePath = buildReceiverName();
        }
        return basePath;
    }

    public String getExternalPath(boolean paramBoolean)
    {
        Context localContext = BackupAppManager.getInstance().getApplication();
        String str = StorageUtils.getCloneRootPath(localContext, getLocationType2(), true);
        return new StringBuilder(str).append(getBasePath()).toString();
    }

    public String getInternalBasePath()
    {
        Context localContext = BackupAppManager.getInstance().getApplication();
        return StorageUtils.getInternalRootPath(localContext) + getBasePath();
    }

    
    public String getFolderName()
    {
        String str = null;
        str = getBasePath();
        // Example: a base path of /receiverX_FTP gives receiverX_FTP, since everything through the
        // last separator is dropped.
        int i = str.lastIndexOf(File.separator);
        return str.substring(i + 1);
    }
    
    public void setCurrentState(int paramInt)
    {
        this.currentState = paramInt;
    }
    
    public void initLocationType(Context paramContext)
    {
        // The type is fixed at 2 here; setting locationInited stops ensureInitialized from calling
        // this again.
        this.locationType = 2;
        this.locationInited = true;
    }
    
    public String getDeviceName()
    {
        Context localContext = BackupAppManager.getInstance().getApplication();
        // The same deviceInfo preferences that saveStorageInfo writes to.
        ConfigPreferences localConfigPreferences = new NamedPrefs(localContext, "deviceInfo");
        String str1 = localConfigPreferences.getString("device_name", "");
        // A missing or empty stored name falls back to the device model.
        str1 = "".equals(str1) ? CloneUiUtil.getDeviceModel() : str1;
        String str2 = localConfigPreferences.getString("device_icon", "");
        // The label is stored in deviceLabel as well as returned.
        return this.deviceLabel = CloneUiUtil.buildWifiName(str1, str2);
    }

    /** The folder received files land in, on the storage of the location type. */
    public String getRootPath(boolean external)
    {
        return getExternalPath(external);
    }

    /** The clone's FTP folder on the storage of the location type (not the storage itself). */
    public String getCachePath()
    {
        Context localContext = BackupAppManager.getInstance().getApplication();
        return StorageUtils.getCloneRootPath(localContext, getLocationType2(), false);
    }

    /** Where received media is restored to: the location type (2 internal, 3 SD card). */
    public int getReceiveCount()
    {
        return getLocationType2();
    }

    /** The clone ended with the result (0 success); the server's state keeps it. */
    public static void finishClone(Context context, int result)
    {
        Logger2.info("FtpServerUtil", "finish clone, result " + result);
        getInstance().setCurrentState(result);
    }

    /** Keeps the storage kind the old phone reported, for the report after the clone. */
    public static void saveStorageInfo(Context context, int storageInfo)
    {
        new NamedPrefs(context, "deviceInfo").putInt("storage_info", storageInfo);
    }
}
