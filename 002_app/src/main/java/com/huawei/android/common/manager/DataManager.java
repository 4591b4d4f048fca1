/*
 * Adds to the clone grid operation the state that the local backup screens need. Module groups are
 * recorded as they load, in a set guarded by its own lock, while app packages are read under the
 * inherited LOCK. loadContacts requests the contact accounts; when the answer reaches
 * parseContactBundle, it fills the inherited data and then notifies the registered handler.
 * updateSelection turns the grid's checks into the selected module names, which isReady tests and
 * resetSelection drops.
 */
package com.huawei.android.common.manager;

import android.os.Bundle;
import android.os.Handler;

import app.model.AppInfo2;
import app.model.ModuleItem;
import app.transfer.OldPhoneGridOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The selection of a local backup: the grid of this phone's data modules with their checks, as
 * the sending phone of a clone keeps it (OldPhoneGridOperation), plus what the backup screens ask
 * besides: the storage, which module groups finished loading, the contact list's own loading and
 * the names picked for the backup.
 */
public class DataManager extends OldPhoneGridOperation {
    /**
     * Sent to the registered handler once the contact accounts are known.
     */
    public static final int MSG_CONTACTS_LOADED = 1;

    /**
     * Every access synchronizes on the set itself.
     */
    private final Set<String> loadedGroups = new HashSet<String>();

    private int storageType = 2;

    /**
     * Holds one handler only: registering another replaces it, and registering null stops the
     * notice.
     */
    private Handler contactHandler;

    public DataManager() {
        super(0);
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /**
     * Records that a module group ("appmodule", "systemmodule", "mediamodule", ...) has loaded.
     */
    public void onModuleLoaded(String group) {
        synchronized (loadedGroups) {
            loadedGroups.add(group);
        }
    }

    public boolean isSystemDataLoaded() {
        synchronized (loadedGroups) {
            return loadedGroups.contains("systemmodule");
        }
    }

    /**
     * The packages of every app that can be backed up.
     */
    public Set<String> getAppPackageSet() {
        Set<String> packages = new HashSet<String>();
        // Reads the inherited app list under the superclass LOCK. Duplicate packages collapse into
        // one entry, and with no apps the result is an empty set.
        synchronized (LOCK) {
            if (allAppLeafModules != null) {
                for (AppInfo2 app : allAppLeafModules) {
                    packages.add(app.getPackageName());
                }
            }
        }
        return packages;
    }

    /**
     * Modules in the detail list of a grid type: the contact accounts (500) or the other data
     * (508); 0 for types without one.
     */
    public int getModuleCount(int type) {
        List<?> modules;
        if (type == 500) {
            modules = getContactModules();
        } else if (type == 508) {
            modules = getMoreModules();
        } else {
            modules = null;
        }
        return modules == null ? 0 : modules.size();
    }

    public boolean isContactLoaded() {
        List<?> contacts = getContactModules();
        // An empty account list counts as not loaded, the same as having none.
        return contacts != null && !contacts.isEmpty();
    }

    /**
     * The handler is told MSG_CONTACTS_LOADED when the contact accounts arrive.
     */
    public void registerHandler(Handler handler) {
        this.contactHandler = handler;
    }

    /**
     * Asks the backup service for the contact accounts; the answer comes back through
     * parseContactBundle.
     */
    public void loadContacts() {
        queryItemNumAndSize(new String[]{"contact"});
    }

    @Override
    public Bundle parseContactBundle(Bundle bundle, Bundle resultBundle) {
        // The superclass parses first, so a handler that reacts to the message already sees the
        // accounts.
        Bundle result = super.parseContactBundle(bundle, resultBundle);
        // Copied to a local so that a concurrent registerHandler cannot set it to null between the
        // check and the send.
        Handler handler = contactHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CONTACTS_LOADED);
        }
        return result;
    }

    /**
     * Takes the checked grid modules as the modules of the backup.
     */
    public void updateSelection() {
        List<String> names = new ArrayList<String>();
        List<ModuleItem> checked = getCheckedGridModules();
        for (ModuleItem module : checked) {
            names.add(module.getModuleName());
        }
        // Replaces any earlier selection. With nothing checked it stores an empty array, which
        // isReady treats as not ready.
        setSelectedModules(names.toArray(new String[0]));
    }

    /**
     * Ready once updateSelection found at least one module.
     */
    public boolean isReady() {
        return selectedModules != null && selectedModules.length > 0;
    }

    /**
     * Forgets the modules picked for a backup; the checks on the grid stay.
     */
    public void resetSelection() {
        selectedModules = null;
    }
}
