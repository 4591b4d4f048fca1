/*
 * Wraps another BackupSession and forwards the storage calls to it. It also holds the key, salt
 * and IV strings and works out the working paths that the encrypting and decrypting subclasses
 * use. initPaths must run before getFileFullPath or getParentDir return anything useful: it adds
 * the extension, creates the root and parent directories, and decides the working file path. Most
 * forwarding methods log and return 0, false or null when no handler is wrapped. Path state is
 * written under a static LOCK, so initPaths and getFileFullPath are serialized across all
 * instances.
 */
package app.crypto;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import app.log.Logger2;
import app.store.BackupSession;
import app.store.DbStoreHandler;
import app.util3.FileUtils2;

import java.io.File;
import java.util.Set;

public class StoreHandlerDecorated extends BackupSession {

	/**
	 * The extension is ".db" only when the wrapped handler is a DbStoreHandler. It controls both
	 * the suffix added in initPaths and the way the working path is built.
	 */
	public StoreHandlerDecorated(BackupSession storeHandler, String secretKey, String keySalt, String keyIv) {
		this.storeHandler = storeHandler;
		this.secretKey = secretKey;
		this.keySalt = keySalt;
		this.keyIv = keyIv;
		if (storeHandler instanceof DbStoreHandler) {
			fileExtension = ".db";
		} else {
			fileExtension = "";
		}
	}


    /**
     * Stores the name on this object and then on the wrapped handler, so both report the same
     * name.
     */
    @Override
    public void setName(String fullFileName)
    {
        super.setName(fullFileName);
        if (this.storeHandler == null) {
            Logger2.error(TAG, "[getFullFileName] mStoreHandler is null");
            return;
        }
        this.storeHandler.setName(fullFileName);
    }

    @Override
    public synchronized int write(String tableName, ContentValues values) {
        if (this.storeHandler == null) {
            Logger2.error(TAG, "[write] mStoreHandler is null");
            return 0;
        }
        return this.storeHandler.write(tableName, values);
    }

    @Override
    public synchronized int writeArray(String tableName, ContentValues[] valueArray, Handler.Callback callback, Object secondCallback) {
        if (this.storeHandler == null) {
            Logger2.error(TAG, "[write] mStoreHandler is null");
            return 0;
        }
        return this.storeHandler.writeArray(tableName, valueArray, callback, secondCallback);
    }

    @Override
    public int writeValues(String tableName, ContentValues values) {
        return this.storeHandler.writeValues(tableName, values);
    }

    /**
     * Keeps only the part after the last separator and places it in parentDir with the wrapped
     * handler's suffix. For example, "a/b" with "/r" gives "/r/b" + suffix. A separator at index 0
     * counts as none, so "/b" keeps its leading separator.
     */
    public final String buildTargetPath(String fileName, String parentDir) {
        String pathSeparator = File.separator;
        int index = fileName.lastIndexOf(pathSeparator);
        if (index > 0) {
            index++;
        } else {
            index = 0;
        }
        return parentDir + pathSeparator + fileName.substring(index) + getHandlerFileSuffix();
    }

    // Root path plus the name of the directory that directly contains the file
    public final String resolveParentDir(String fileName) {
        // Example with "/": for "/a/b/c.db", the last separator is at 4 and the one before it is
        // at 2, so "/b" is appended to the root. For "/b/c" or "b/c", no earlier separator is
        // found past index 0, so the root alone is returned.
        String targetDir = FileUtils2.getRootPath();
        String pathSeparator = File.separator;
        int index = fileName.lastIndexOf(pathSeparator);
        if (index > 0) {
            // The end index stops one character before the last separator, and the search for the
            // previous separator runs inside that text.
            int start = fileName.substring(0, index - 1).lastIndexOf(pathSeparator);
            if (start > 0) {
                targetDir += pathSeparator + fileName.substring(start + 1, index);
            }
        }
        return targetDir;
    }

    public String getKeyIv() {
        return this.keyIv;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getKeySalt() {
        return this.keySalt;
    }

    public String getFileFullPath() {
        // Reads under the same lock initPaths writes under, so the value set there is visible.
        synchronized (LOCK) {
            return this.fileFullPath;
        }
    }

    public String getFullFileName() {
        return this.fullFileName;
    }

    /**
     * Returns null when nothing is wrapped. buildTargetPath would then append the text "null" to
     * the path.
     */
    public String getHandlerFileSuffix() {
        if (this.storeHandler == null) {
            Logger2.error(TAG, "[deleteImp] mStoreHandler is null");
            return null;
        }
        return this.storeHandler.getFileSuffix();
    }

    public String getParentDir() {
        return this.parentDir;
    }

    /**
     * Returns false on a null name or if either directory cannot be made. File.mkdir creates only
     * one level, so each directory's own parent must already exist.
     */
    public boolean initPaths(String fullFileName) {
        synchronized (LOCK) {
            if (fullFileName == null) {
                Logger2.error(TAG, "[open] fullFileName is null.");
                return false;
            }

            // A path that is not an existing file gets the handler's extension
            File file = new File(fullFileName);
            if (!file.isFile() || !file.exists()) {
                // For example, a missing "x/y" becomes "x/y.db" for a database handler. Other
                // handlers have an empty extension, so the name is unchanged.
                fullFileName = fullFileName + this.fileExtension;
            }

            File rootDir = new File(FileUtils2.getRootPath());
            if (!rootDir.exists()) {
                if (!rootDir.mkdir()) {
                    Logger2.error(TAG, "parentDir mkdir is failed.");
                    return false;
                }
            }

            // Computed from the name after the extension has been added.
            String targetDir = resolveParentDir(fullFileName);
            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                if (!targetDirFile.mkdir()) {
                    Logger2.error(TAG, "fileDir mkdir is failed.");
                    return false;
                }
            }

            // These fields are set only after both directories exist. An early return leaves the
            // values from a previous call in place.
            this.parentDir = targetDir;
            this.fullFileName = fullFileName;

            // For ".db" a trailing ".db" is removed from the name, which is rebuilt inside
            // targetDir with the wrapped handler's suffix. For example "x/y.db" becomes
            // targetDir + "/y" + suffix. Other handlers keep the plain file name inside parentDir.
            if (".db".equals(this.fileExtension)) {
                String fileNameWithoutExt = fullFileName.endsWith(this.fileExtension)
                    ? fullFileName.substring(0, fullFileName.length() - this.fileExtension.length())
                    : fullFileName;
                this.fileFullPath = buildTargetPath(fileNameWithoutExt, targetDir);
            } else {
                // The working file keeps the stored file's own name, inside the derived directory.
                this.fileFullPath =
                    new File(this.parentDir, new File(fullFileName).getName()).getPath();
            }
            return true;
        }
    }

    /**
     * Fluent setter that writes without LOCK. The subclasses use it to clear the name after
     * deleting the file.
     */
    public StoreHandlerDecorated setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
		return this;
	}

	public StoreHandlerDecorated setParentDir(String parentDir) {
		this.parentDir = parentDir;
		return this;
	}

	@Override
	public void beginTransaction() {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[beginTransaction] mStoreHandler is null");
			return;
		}
		this.storeHandler.beginTransaction();
	}

	@Override
	public void close() {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[close] mStoreHandler is null");
			return;
		}
		this.storeHandler.close();
	}


	@Override
	public void endTransaction() {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[endTransaction] mStoreHandler is null");
			return;
		}
		this.storeHandler.endTransaction();
	}


	@Override
	public boolean open(String fullFileName) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[open] mStoreHandler is null");
			return false;
		}
		return this.storeHandler.open(fullFileName);
	}

	@Override
	public Cursor query(String tableName, String[] columnsTitle, String whereCondition, String[] whereArgs, String orderByClause) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[deleteRaw] mStoreHandler is null");
			return null;
		}
		return this.storeHandler.query(tableName, columnsTitle, whereCondition, whereArgs, orderByClause);
	}

	@Override
	public String getStoreFileName() {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[getFullFileName] mStoreHandler is null");
			return null;
		}
		return this.storeHandler.getStoreFileName();
	}
	
	@Override
	public String getFileName() {
		return fullFileName;
	}

	@Override
	public synchronized ContentValues[] readArray(String fullFileName) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[readArray] mStoreHandler is null");
			return null;
		}
		return this.storeHandler.readArray(fullFileName);
	}


	@Override
	public synchronized ContentValues[] readArrayWhere(String tableName, String[] columns, String whereCondition, String[] whereArgs, String orderByClause) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[readArray] mStoreHandler is null");
			return null;
		}
		return this.storeHandler.readArrayWhere(tableName, columns, whereCondition, whereArgs, orderByClause);
	}

	@Override
	public ContentValues[] queryValues(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy) {
		return this.storeHandler.queryValues(tableName, columns, whereClause, whereArgs, orderBy);
	}

	@Override
	public ContentValues[] queryDistinctValues(boolean distinct, String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy) {
		return this.storeHandler.queryDistinctValues(distinct, tableName, columns, whereClause, whereArgs, orderBy);
	}

	@Override
	public Set<String> readColumnNames(String fullFileName) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[readColumnNames] mStoreHandler is null");
			return null;
		}
		return this.storeHandler.readColumnNames(fullFileName);
	}


	@Override
	public int readTableCount(String fullFileName) {
		if (this.storeHandler == null) {
			Logger2.error(TAG, "[readTableCount] mStoreHandler is null");
			return 0;
		}
		return this.storeHandler.readTableCount(fullFileName);
	}

	private static final String TAG="StoreHandlerDecorated";
	public String keyIv;
	public String secretKey;
	public String keySalt;
	/**
	 * Static, so initPaths calls from different sessions wait for each other.
	 */
	public static final Object LOCK = new Object();
	public String parentDir;
	public String fullFileName;
	public String fileFullPath;
	public BackupSession storeHandler;
	public String fileExtension;

	/**
	 * Returns this object's own "" or ".db". getHandlerFileSuffix returns the wrapped handler's
	 * suffix.
	 */
	@Override
	public String getFileSuffix() {
		return fileExtension;
	}
}
