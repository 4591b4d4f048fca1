/*
 * The mirror of decrypting: when encryption is enabled, the wrapped handler works on a plain file
 * at the working path. On close that file is encrypted back to the stored name, and then the
 * working directory is removed. delete removes the stored file and sets fileMoved, which skips
 * encryption at the next close. open resets that flag for each session.
 */
package app.crypto;

import app.log.Logger2;
import app.store.BackupSession;
import app.util3.FileUtils2;

import java.io.File;

public class StoreHandlerEncrypt extends StoreHandlerDecorated {

	public StoreHandlerEncrypt(BackupSession storeHandler
	        , String fileSecretKey, String keySalt, String keyIv, boolean isEncrypt) {
		super(storeHandler, fileSecretKey, keySalt, keyIv);
		this.encryptEnabled = isEncrypt;
	}

	@Override
	public void close() {
		super.close();
		if (!encryptEnabled)
			return;

		// Encrypts from the working path to the stored name. This is skipped after delete, or when
		// no paths were set.
		if (!fileMoved && null != getParentDir()) {
			RsaFileEncryptor fileEncrypt = new RsaFileEncryptor(11);
			if (!fileEncrypt.encryptFile(getFileFullPath(), getFullFileName()
					, getSecretKey(), getKeySalt(), getKeyIv())) {
				Logger2.error(TAG, "[close] file encrypt failed.");
				// A failed encryption returns here, so the working directory and parentDir are
				// kept.
				return;
			}
		}

		if (null != getParentDir()) {
			FileUtils2.deleteFile(getParentDir());
			setParentDir(null);
		}
	}

	@Override
	public boolean open(String fullFileName) {
		if (!initPaths(fullFileName)) {
			return false;
		}
		// Reset on every open so an earlier delete does not stop encryption in this session.
		fileMoved = false;
		if (encryptEnabled) {
			return super.open(getFileFullPath());
		} else {
			// With encryption off, the wrapped handler opens the caller's name, not the name with
			// the extension added.
			return super.open(fullFileName);
		}
	}

	@Override
	public void delete() {
		super.delete();
		if (null != getFullFileName()) {
            FileUtils2.deleteFile(getFullFileName());
			setFullFileName(null);
		}
		fileMoved = true;
	}

	@Override
	public String getParentPath() {
		if (null == getFullFileName()) {
			return null;
		}
		File oldFile = new File(getFullFileName());
		return oldFile.getParent();
	}
	private static final String TAG="StoreHandlerEncrypt";
	public boolean encryptEnabled;
	public boolean fileMoved;
}
