/*
 * Holds one shared progress module, created statically, that describes a single database file for
 * migration, plus a global enabled flag. initModule fills in the module's name, type, size and
 * upload list. getModule returns the same instance before or after that call, so anything that
 * reads its fields needs initModule to have run first.
 */
package app.migration;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;

public class AppInstallSourceModule extends ProgressModule
{
    private static final long serialVersionUID = -2116568638519025136L;
    
    public static ProgressModule module;
    
    public static boolean bEnabled = false;
    
    static {
    	module = new ProgressModule();
    }
    
    public static ProgressModule getModule()
    {
        return module;
    }
    
    public static boolean isEnabled()
    {
        return bEnabled;
    }
    
    public static void setEnabled(boolean bIsEnabled)
    {
        bEnabled = bIsEnabled;
    }
    
    public static void initModule()
    {
        module.setLogicName("AppInstallSource");
        module.setType(110);
        module.setVersionCode(0);
        module.setVersionName("");
        // Passes 10 * 1024 * 1024 = 10,485,760 as the real size, a fixed value rather than one
        // measured from the file.
        module.setRealSize(10 * 1024 * 1024);
        module.setAppName("AppInstallSource");
        
        ArrayList<String> fileNames = new ArrayList<String>();
        
        String dbPath = "/data/data/com.brarodor.android.clone/databases/appInstallSourceInfo.db";
        fileNames.add(dbPath);
        
        module.setUploadList(fileNames);
    }
}
