/*
 * Works out where a local file should go on the FTP peer and wraps the result in a FileUploadData.
 * A module and file type are packed into an Item and passed through an ordered list of path
 * strategies. The first strategy that matches gives the remote path, and PathRewriter covers the
 * rest. Media modules then get a temporary ".hwtmp" target, shortened to a hashed name when it is
 * too long and the peer supports it. The static module-folder map and special module list are
 * filled once and shared with the strategies.
 */
package app.util2;

import android.app.Application;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone.rules.PathRewriter;
import app.resources.BackupAppManager;
import app.crypto.FileHashUtils;
import app.log.Logger2;
import app.model2.Item;
import app.model2.ItemFilter;
import upload.dftp.FileUploadData;
import app.util3.FileUtils2;
import backup.path.AppRemotePathStrategy;
import backup.path.BackupRemotePathStrategy;
import backup.path.CloneRemotePathStrategy;
import backup.path.ContactRemotePathStrategy;
import backup.path.HwLauncherRemotePathStrategy;
import backup.path.MediaRemotePathStrategy;
import backup.path.MemoRemotePathStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide dest path of ftp server.
 *
 */
public class FtpRemotePathUtil {
    /**
     * moduleDirMap
     */
    public static final Map<String, String> moduleDirMap = new HashMap<String, String>(18);

    /** The same module-to-remote-dir map under the name the path strategies use. */
    public static final Map<String, String> MODULE_DIRS = moduleDirMap;

    /**
     * 特殊的目录树结构,列举在这个表里面吧
     * 所有的备份模块关联的保存路径都需要写在上述表中
     */
    public static final List<String> specialModuleNames = new ArrayList<String>(3);

    // 远端路径解析策略
    public static List<ItemFilter> pathResolvers = new ArrayList<>();

    /**
     * 初始化各个备份对象与工作空间路径地图
     *
     */
    static {
        // Order matters: resolveRemoteDir stops at the first strategy whose matches returns true,
        // so a broader strategy placed earlier would shadow the ones after it.
        pathResolvers.add(new AppRemotePathStrategy());
        pathResolvers.add(new MediaRemotePathStrategy());
        pathResolvers.add(new MemoRemotePathStrategy());
        pathResolvers.add(new HwLauncherRemotePathStrategy());
        pathResolvers.add(new ContactRemotePathStrategy());
        pathResolvers.add(new CloneRemotePathStrategy());
        pathResolvers.add(new BackupRemotePathStrategy());

        specialModuleNames.add("sns");
        specialModuleNames.add("callRecorder");
        specialModuleNames.add("soundrecorder");

        // Each module maps to a folder of its own name under the remote root; the capacity 18 is
        // only an initial size, and the map grows as entries are added.
        moduleDirMap.put("audio", "/audio");
        moduleDirMap.put("photo", "/photo");
        moduleDirMap.put("video", "/video");
        moduleDirMap.put("doc", "/doc");
        moduleDirMap.put("soundrecorder", "/soundrecorder");
        moduleDirMap.put("callRecorder", "/callRecorder");
        moduleDirMap.put("sns", "/sns");
        moduleDirMap.put("otherFile", "/otherFile");
        moduleDirMap.put("audio_sd", "/audio_sd");
        moduleDirMap.put("photo_sd", "/photo_sd");
        moduleDirMap.put("video_sd", "/video_sd");
        moduleDirMap.put("doc_sd", "/doc_sd");
        moduleDirMap.put("otherFile_sd", "/otherFile_sd");
        moduleDirMap.put("wechat_record", "/wechat_record");
        moduleDirMap.put("smartcare", "/smartcare");
        moduleDirMap.put("chatSms", "/chatSms");
        moduleDirMap.put("desktopSystemUI", "/desktopSystemUI");
        moduleDirMap.put("CloneLogs", "/CloneLogs");
        moduleDirMap.put("setting", "/setting");
        for (String moduleName: BackupConstant.getGenericModuleNames()) {
            moduleDirMap.put(moduleName, File.separator + moduleName);
        }
    }

    /**
     * 返回对象在新机上面的保存路径信息,对于支持filter的模块，传入要保存的相对路径，获取到要保存到的完整目录
     *
     * @param localPath The path to be saved in new phone.
     * @param module    The module of the current item.
     * @param fileType  The file type of the current item.
     * @return Return saved path for ftp server.
     */
    public static FileUploadData buildRemoteRequest(String localPath, String module, int fileType) {
        // Returns null for empty input or when no storage root is found, so callers must handle
        // null.
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(module)) {
            Logger2.error("FtpRemotePathUtil", "path or module is null");
            return null;
        }
        Application context = BackupAppManager.getInstance().getApplication();
        String[] storageRoots = CloneUiUtil.getStorageRoots(context);
        if (storageRoots.length < 1) {
            return null;
        }

        String remotePath = resolveRemoteDir(fileType, localPath, module, storageRoots);
        // Only media modules go through the temporary-name step; every other module uploads
        // straight to remotePath.
        if (BackupObject.isMediaModule(module)) {
            return buildUploadRequest(remotePath, localPath);
        }
        return new FileUploadData(remotePath, localPath);
    }

    /**
     * Builds a fresh Item per call; when no strategy matches, a new PathRewriter resolves it, so
     * there is always a fallback resolver.
     */
    public static String resolveRemoteDir(int fileType, String localPath, String module, String[] storageRoots) {
        Item item = new Item(fileType, module, localPath, storageRoots);
        for (ItemFilter resolver : pathResolvers) {
            if (resolver.matches(item)) {
                return resolver.resolveLabel(item);
            }
        }
        return new PathRewriter().resolveLabel(item);
    }

    public static FileUploadData buildUploadRequest(String remotePath, String localPath) {
        // The upload targets a temporary name, so "/photo/a.jpg" becomes "/photo/a.jpg.hwtmp"; the
        // length test below applies to that name, suffix included.
        String tmpPath = remotePath + ".hwtmp";
        String filename = new File(tmpPath).getName();
        final int fileNameMaxLength = 255;
        // 255 characters is a common per-name limit on file systems; the long name is replaced
        // only when isNewPhoneSupportB0 is true.
        if ((filename.length() > fileNameMaxLength) && DataCache.getInstance().isNewPhoneSupportB0()) {
            Logger2.warnDetails("FtpRemotePathUtil", "The filename is too long, use codename. Filename: ",
                FileUtils2.getLogSafeName(filename));
            String remoteParentPath = new File(remotePath).getParent();
            // The replacement name is derived from a hash of the full remote path and is placed in
            // the same parent folder; the intended remotePath is passed as the third argument.
            String remoteFileName = "PhoneClone_" + FileHashUtils.getPathHash(remotePath)
                + ".hwtmp";
            String codePath = remoteParentPath + File.separator + remoteFileName;
            return new FileUploadData(codePath, localPath, remotePath);
        }
        // Normal case: a two-argument request with the temporary path.
        return new FileUploadData(tmpPath, localPath);
    }
}
