/*
 * Gathers the constants and plain data holders shared by the clone protocol: device-type and
 * protocol-version codes, error codes, and mutable structs for modules, apps, transfer progress,
 * capacity and handshake details. It also holds one process-wide reconnect flag. startReconnect
 * sets that flag and endReconnect clears it, each under the flag object's own lock. endReconnect
 * also wakes every thread waiting on that object's monitor.
 */
package com.brarodor.android.clone.cloneprotocol;

import java.util.ArrayList;

public final class CloneProtDataDefine {
	public static final int DEVICE_TYPE_UNKNOWN = -1;
    public static final int DEVICE_TYPE_ANDROID_PHONE_HUAWEI = 0;
    public static final int DEVICE_TYPE_ANDROID_PHONE_NOT_HUAWEI = 1;
	public static final int DEVICE_TYPE_IPHONE = 2;
	
	public static final int PROTOCOL_VERSION_NEW = 3;
	/**
	 * Upgrade support starts at protocol version 3, the same threshold
	 * ShakehandInfo.isSupportUpgrade compares against.
	 */
	public static final int MIN_PROTOCOL_VERSION_SUPPORT_UPGRADE =PROTOCOL_VERSION_NEW;
	
	/**
	 * The object serves both as the data holder and as the monitor; volatile covers only the
	 * reference, while the boolean inside is read and written under synchronized (mReconnecting).
	 */
	public static volatile ReconnectingFlag mReconnecting = new ReconnectingFlag();
	public static void startReconnect(){
		synchronized (mReconnecting){
			mReconnecting.reconnecting=true;
		}
	}
	
	public static void endReconnect(){
		synchronized (mReconnecting){
			mReconnecting.reconnecting=false;
			try{
				// The flag is cleared before notifyAll, so woken waiters see false once they
				// reacquire the lock.
				mReconnecting.notifyAll();
			}catch (IllegalMonitorStateException e) {
				
			}
		}
	}
	
	/**
	 * Its single field is guarded by the instance's monitor in startReconnect and endReconnect.
	 */
	public static class ReconnectingFlag{
		public boolean reconnecting;
	}
	
	/**
	 * All fields are final, so an instance cannot change after construction.
	 */
	public static class ClientInfo{
		public final int deviceType;
		public final String name;
		public final String photoId;
		
		public ClientInfo(int devicetype, String name, String photoid) {
			this.deviceType = devicetype;
			this.name = name;
			this.photoId = photoid;
		}
	}
	
	public static class PhoneCloneAppInfo{
		public String verName;
		public long verCode;
		public long apkSize;
		public String md5;
		
		/**
		 * The last parameter is stored as md5.
		 */
		public PhoneCloneAppInfo(String vername,long vercode,long apksize,String m){
			verName=vername;
			verCode=vercode;
			apkSize=apksize;
			md5=m;
		}
	}
	
	public static class ErrorCode {
		public static final int NO_ERROR = 0;
		public static final int UNKNOWN_ERROR = -1;
		public static final int CONNECT_REFUSED = -2;
		public static final int WRITE_LOCAL_FILE_FAILED = -3;
		public static final int LOCAL_INSUFFICIENT_STORAGE = -4;
		public static final int FILE_DATA_INVALID = -5;
	}
	
	public static class CloneDataItem{
		public String moduleName;
		public int moduleType;
		public int count;
		public long size;
		
		/**
		 * Leaves moduleName null and the numbers at zero, for callers that fill the public fields
		 * afterwards.
		 */
		public CloneDataItem(){
			
		}
		public CloneDataItem(String modulename,int moduletype,int count,long size){
			this.moduleName=modulename;
			this.moduleType=moduletype;
			this.count=count;
			this.size=size;
		}
	}
	
	public static class CloneDataAppItem{
		public String pkgName;
		public String appName;
		public long apkSize;
		public boolean hasApk;
		public boolean hasData;
		public long dataSize;
		/**
		 * Adds the two sizes without consulting hasApk or hasData, e.g. apkSize 1000 and dataSize
		 * 500 give 1500 even when hasData is false.
		 */
		public long getTotalSize() {
			return apkSize+dataSize;
		}
	}
	
	public static class CloneDataInfo{
		/**
		 * Both lists start empty, so a new instance never holds null lists.
		 */
		public ArrayList<CloneDataItem> modulesInfo = new ArrayList<CloneDataItem>();
		public ArrayList<CloneDataAppItem> appsInfo = new ArrayList<CloneDataAppItem>();
	}
	
	public static class OneFileTransfedInfo{
		public String module;
		public int total;
		public int successCount;
		public int failCount;
		public boolean isSuccess;
		public String ftpPath;
		public boolean isModuleCompleted;
	}
	
	public static class OneFileTransfProgress{
		public long byteTrasnfed;
		public long byteTotal;
		public String modulename;
		
		@Override
		public String toString() {
			// 128 characters pre-sizes the builder for the fixed labels plus typical values.
			StringBuilder sb = new StringBuilder(128)
				.append("OneFileTransfProgress [byteTrasnfed=")
				.append(byteTrasnfed).append(", byteTotal=").append(byteTotal)
				.append(", modulename=").append(modulename).append("]");
			return sb.toString();
		}
	}
	
	public static class SingleAppInfo{
		public String pkgName;
		public String verName;
		public long verCode;
		
		public SingleAppInfo(String pkg,String ver,long verc){
			pkgName=pkg;
			verName=ver;
			verCode=verc;
		}
	}
	
	public static class CapacityInfo{
		
		public int appDataFlag;
		public int androidSDKVer;
		
		public long inSD;
		public long exSD;
		
		/**
		 * Starts empty rather than null, like the lists in CloneDataInfo.
		 */
		public ArrayList<String> supportModule = new ArrayList<String>();
		public ArrayList<SingleAppInfo> installedApp = new ArrayList<SingleAppInfo>();
	}
	/**
	 * Most fields come in pairs, one for the other device and one for this device, and are stored
	 * as strings even when numeric.
	 */
	public static class ShakehandInfo{
		public String session;
		public String UpgradeResut;
		public boolean isCompatible;
		public int anotherProtVer;
		public int selfProtVer;
		public String anotherNewProtVer;
		public String selfNewProtVer;
		public String anotherMd5;
		public String selfMd5;
		
		public String anotherDeviceModel;
		public String anotherapksize;
		public String anotherversionname;
		public String anotherversioncode;
		public String anotherOsver;
        public String anothersdkVer;
        public String anotherisSupportQuavaLix;
        
        public String selfDeviceModel;
		public String selfapksize;
		public String selfversionname;
		public String selfversioncode;
		public String selfOsver;
        public String selfsdkVer;
        public String selfisSupportQuavaLix;

        
        public ClientInfo anotherClientInfo;
		
		/**
		 * Ignores the instance's own fields and tests only the argument: protVer 2 gives false,
		 * and 3 or higher gives true.
		 */
		public boolean isSupportUpgrade(int protVer){
			boolean ret=false;
			if(protVer>=PROTOCOL_VERSION_NEW){
				ret=true;
			}
			return ret;
		}
		
	}
	
	public static class StorageAvailable{
		public long exSD;
		public long inSD;
	}
	
	public static class QuavaLixFinalResult{
		public String result;
	}
}
