/*
 * When decryption is enabled, opening decrypts the stored file into a working copy inside the
 * derived directory and opens that copy through the wrapped handler. Otherwise the caller's name
 * is opened directly. Closing removes the working directory.
 */
package app.crypto;

import app.log.Logger2;
import app.store.BackupSession;
import app.util3.FileUtils2;

import java.io.File;

public class StoreHandlerDecrypt extends StoreHandlerDecorated {

	public StoreHandlerDecrypt(BackupSession storeHandler
	        , String fileSecretKey, String keySalt, String keyIv, boolean isDecrypt) {
		super(storeHandler, fileSecretKey, keySalt, keyIv);
		this.needDecrypt = isDecrypt;
	}

	@Override
	public void close() {
		super.close();
		// Clearing parentDir after the delete means a second close skips the delete.
		if(null != getParentDir()) {
            FileUtils2.deleteFile(getParentDir());
			setParentDir(null);
		}
	}
	
	@Override
	public boolean open(String fullFileName) {
		Logger2.info(TAG, "time test --- restore apk data decrypt " + fullFileName + " begin ;isDecrypt" + needDecrypt);

		// Runs before either branch, so the directories are created even when no decryption is
		// needed.
		if (!initPaths(fullFileName)) {
			return false;
		}
		if (!needDecrypt) {
			Logger2.info(TAG, "not need decrypt");
			return super.open(fullFileName);
		} else {
			File f = new File(getFullFileName());
			if (f.exists() && f.isFile()) {

				RsaFileEncryptor fileEncrypt = new RsaFileEncryptor(ServiceLocator.getEncryptVersion());
				// A failed decryption or a missing source file is only logged. Opening still goes
				// ahead on the working path, and the result then depends on what the wrapped
				// handler finds there.
				if (!fileEncrypt.decryptFile(getFullFileName(), getFileFullPath()
						, getSecretKey(), getKeySalt(), getKeyIv())) {
					Logger2.error(TAG, "[open] file decrypt failed");
				}
			} else {
				Logger2.error(TAG, "[open] file is not exist.");
			}

			boolean retVal = super.open(getFileFullPath());
			Logger2.info(TAG, "time test --- restore apk data decrypt " + fullFileName + " end");
			return retVal;
		}
	}
	
	@Override
	public String getParentPath() {
		if (null == getFullFileName()) {
			return null;
		}
		File oldFile = new File(getFullFileName());
		return oldFile.getParent();
	}
	
	private static final String TAG="StoreHandlerDecrypt";
	public boolean needDecrypt;
}
