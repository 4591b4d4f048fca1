/*
 * Defines a cross-process call contract over Android Binder for a backup and restore service,
 * covering callback registration, backup and restore commands, yes/no queries, string lookups, a
 * string array and a per-index long value. A client gets an IRemoteService from asInterface, which
 * hands back the service object itself when it lives in the same process, or otherwise a Proxy
 * around the remote binder. Each Proxy method writes the interface token and its arguments into a
 * Parcel and sends them under a fixed transaction code from 1 to 29. Stub.onTransact on the
 * service side matches that code, checks the token, reads the arguments in the same order and
 * calls the abstract method a subclass implements. It then writes an exception header followed by
 * any result. Both sides must agree on every code and on the order of every value written and
 * read.
 */
package com.brarodor.android.clone.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extends IInterface so that both the local service and the Proxy can hand out their binder
 * through asBinder. Every method declares RemoteException because the call may cross a process
 * boundary and fail in transit.
 */
public abstract interface IRemoteService
  extends IInterface
{
  /**
   * Sent as transaction 11 with no arguments, so the reply holds only the exception header.
   */
  public abstract void abortDoing()
    throws RemoteException;
  
  /**
   * Sent as transaction 9; the int is the only argument and no result comes back.
   */
  public abstract void allAppDataRestoreDone(int value)
    throws RemoteException;
  
  /**
   * Sent as transaction 10 with one string; the boolean travels back as an int, and any nonzero
   * value reads as true.
   */
  public abstract boolean deleteRestoreFiles(String name)
    throws RemoteException;
  
  /**
   * Sent as transaction 7. The array is written first, then an int presence flag of 1 or 0, and
   * the Bundle only when that flag is 1, so a null extras arrives as null on the other side.
   */
  public abstract boolean doBackup(String[] items, Bundle extras)
    throws RemoteException;
  
  /**
   * Sent as transaction 8; the two strings are written and read in parameter order, so swapping
   * them on one side only would swap their meaning.
   */
  public abstract boolean doRestore(String first, String second)
    throws RemoteException;
  
  /**
   * Each String getter sends no arguments and reads one string back. The codes are contact 12, sms
   * 13, call logs 14, picture 15, video 16, audio 17, document 18, bookmark 19, notepad 20, memo
   * 21, calender 22, phone manager 23, home 24, getHwLanucherModule 25, weather 26 and alarm 27.
   */
  public abstract String getAlarmModule()
    throws RemoteException;
  
  public abstract String getAudioModule()
    throws RemoteException;
  
  /**
   * The four boolean getters without arguments use codes 3 to 6, in the order getBackupItemNumber,
   * getInstallAppInfo, getNewDeviceInfo, getNewDeviceStroageInfo. Each returns its result as an
   * int of 1 or 0.
   */
  public abstract boolean getBackupItemNumber()
    throws RemoteException;
  
  public abstract String getBookmarkModule()
    throws RemoteException;
  
  public abstract String getCalenderModule()
    throws RemoteException;
  
  public abstract String getCallLogsModule()
    throws RemoteException;
  
  public abstract String getContactModule()
    throws RemoteException;
  
  public abstract String getDocumentModule()
    throws RemoteException;
  
  public abstract String getHomeModule()
    throws RemoteException;
  
  public abstract String getHwLanucherModule()
    throws RemoteException;
  
  public abstract boolean getInstallAppInfo()
    throws RemoteException;
  
  /**
   * Sent as transaction 28; the result comes back as a whole string array in one reply.
   */
  public abstract String[] getLocation()
    throws RemoteException;
  
  public abstract String getMemoModule()
    throws RemoteException;
  
  public abstract boolean getNewDeviceInfo()
    throws RemoteException;
  
  public abstract boolean getNewDeviceStroageInfo()
    throws RemoteException;
  
  public abstract String getNotepadModule()
    throws RemoteException;
  
  public abstract String getPhoneManagerModule()
    throws RemoteException;
  
  public abstract String getPictureModule()
    throws RemoteException;
  
  public abstract String getSmsModule()
    throws RemoteException;
  
  /**
   * Sent as transaction 29; the int index goes in and a single long comes back.
   */
  public abstract long getStroageVolume(int index)
    throws RemoteException;
  
  public abstract String getVideoModule()
    throws RemoteException;
  
  public abstract String getWeatherModule()
    throws RemoteException;
  
  /**
   * Sent as transaction 1; the callback crosses the process boundary as a binder, and a null
   * callback is sent as a null binder.
   */
  public abstract void registerCallback(IRemoteServiceCallback callback)
    throws RemoteException;
  
  /**
   * Sent as transaction 2, carrying the callback binder the same way registerCallback does.
   */
  public abstract void unregisterCallback(IRemoteServiceCallback callback)
    throws RemoteException;
  
  /**
   * Base class for the service side. A subclass supplies the method bodies, and this class turns
   * incoming transactions into calls on them.
   */
  public static abstract class Stub
    extends Binder
    implements IRemoteService
  {
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface on this binder within
      // the same process returns this object and asInterface can skip the Proxy.
      attachInterface(this, "com.brarodor.android.clone.backupRemoteService.IRemoteService");
    }
    
    /**
     * A null binder yields null. For a binder owned by the current process, queryLocalInterface
     * returns the Stub itself, and calls become plain Java calls with no parceling. For any other
     * binder, a new Proxy is built that sends every call through transact.
     */
    public static IRemoteService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
      // The instanceof test guards the cast, so a local interface registered under this descriptor
      // that does not implement IRemoteService falls through to a Proxy instead of failing.
      if ((localInterface != null) && ((localInterface instanceof IRemoteService))) {
        return (IRemoteService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      // The Stub is itself the Binder, so it returns itself.
      return this;
    }
    
    /**
     * Runs on the service side for each incoming call. Each case checks the token, reads arguments
     * in the order the matching Proxy method wrote them, calls the implementation, then writes the
     * exception header before any result. A code added here needs the same number and value order
     * in Proxy.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Shared holder for the Bundle, String and String[] values of different cases. Each case
      // casts it back to the type it stored just before.
      Object result;
      switch (code)
      {
      default: 
        // Codes this switch does not handle go to Binder's own handling, and an unknown code gets
        // no reply from this class.
        return super.onTransact(code, data, reply, flags);
      // The caller asks for the interface descriptor, so the reply holds only that string, with no
      // exception header. The string must match the descriptor used everywhere else in this file.
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        return true;
      case 1: 
        // Checks that the caller wrote this descriptor as its interface token; a mismatch throws
        // SecurityException before any argument is read.
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        // The caller's binder is rebuilt into a callback object through the callback interface's
        // own asInterface before it reaches the implementation.
        registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
        // The exception header must come before any result, because the Proxy calls readException
        // before reading anything else.
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        boolean backupItemNumber = getBackupItemNumber();
        reply.writeNoException();
        // Booleans go out as 1 or 0, and the Proxy reads any nonzero int as true.
        reply.writeInt(backupItemNumber ? 1 : 0);
        return true;
      case 4: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        boolean installAppInfo = getInstallAppInfo();
        reply.writeNoException();
        reply.writeInt(installAppInfo ? 1 : 0);
        return true;
      case 5: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        boolean newDeviceInfo = getNewDeviceInfo();
        reply.writeNoException();
        reply.writeInt(newDeviceInfo ? 1 : 0);
        return true;
      case 6: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        boolean newDeviceStroageInfo = getNewDeviceStroageInfo();
        reply.writeNoException();
        reply.writeInt(newDeviceStroageInfo ? 1 : 0);
        return true;
      case 7: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        // Reads the array first because the Proxy writes it before the presence flag; changing
        // this order would misread every later value.
        String[] items = data.createStringArray();
        // Flag 0 means the caller passed null extras, so nothing more is read. Flag 1 means a
        // Bundle follows and is rebuilt from the Parcel.
        result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        boolean backupResult = doBackup(items, (Bundle)result);
        reply.writeNoException();
        reply.writeInt(backupResult ? 1 : 0);
        return true;
      case 8: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        // Java evaluates the arguments left to right, so the first string read becomes the first
        // parameter, matching the Proxy's write order.
        boolean restoreResult = doRestore(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeInt(restoreResult ? 1 : 0);
        return true;
      case 9: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        // No result follows, so the reply holds only the exception header.
        allAppDataRestoreDone(data.readInt());
        reply.writeNoException();
        return true;
      case 10: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        boolean deleteResult = deleteRestoreFiles(data.readString());
        reply.writeNoException();
        reply.writeInt(deleteResult ? 1 : 0);
        return true;
      case 11: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        abortDoing();
        reply.writeNoException();
        return true;
      case 12: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getContactModule();
        reply.writeNoException();
        // The cast holds because result was assigned a String in this same case.
        reply.writeString((String)result);
        return true;
      case 13: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getSmsModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 14: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getCallLogsModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 15: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getPictureModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 16: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getVideoModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 17: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getAudioModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 18: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getDocumentModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 19: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getBookmarkModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 20: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getNotepadModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 21: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getMemoModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 22: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getCalenderModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 23: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getPhoneManagerModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 24: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getHomeModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 25: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getHwLanucherModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 26: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getWeatherModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 27: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getAlarmModule();
        reply.writeNoException();
        reply.writeString((String)result);
        return true;
      case 28: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        result = getLocation();
        reply.writeNoException();
        // Writes the array as returned; the Proxy rebuilds it with createStringArray.
        reply.writeStringArray((String[])result);
        return true;
      case 29: 
        data.enforceInterface("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        // The index is read from the request and passed through, and the long result is written
        // after the exception header.
        long storageVolume = getStroageVolume(data.readInt());
        reply.writeNoException();
        reply.writeLong(storageVolume);
        return true;
      }
    }
    
    private static class Proxy
      implements IRemoteService
    {
      /**
       * The only state, set once in the constructor and used by every call.
       */
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public void abortDoing()
        throws RemoteException
      {
        // Parcels come from a shared pool and must be recycled, which the finally block does even
        // when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Flags of 0 make this a blocking call that waits for the reply.
          this.remote.transact(11, data, reply, 0);
          // Rethrows any exception the service side wrote into the reply header; otherwise it
          // consumes that header so the result can be read next.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both Parcels to the pool on every path, including thrown
          // exceptions.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void allAppDataRestoreDone(int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // The int is the only argument, written right after the token to match the Stub's single
          // readInt.
          data.writeInt(value);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public IBinder asBinder()
      {
        // Returns the wrapped remote binder, so passing this Proxy into another binder call sends
        // the original remote object.
        return this.remote;
      }
      
      public boolean deleteRestoreFiles(String name)
        throws RemoteException
      {
        // Starts false and turns true only for a nonzero reply int. For example, a reply of 1
        // gives true and 0 gives false.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          data.writeString(name);
          // Uses code 10, the same code the Stub's deleteRestoreFiles case handles.
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean doBackup(String[] items, Bundle extras)
        throws RemoteException
      {
        // Starts true and turns false only when the reply int is 0, which gives the same mapping
        // as the getters that start false: 0 to false, anything else to true.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // The array comes first, ahead of the presence flag, because the Stub reads in that
          // order.
          data.writeStringArray(items);
          // A 1 or 0 flag marks whether a Bundle follows. For example, null extras writes only 0,
          // and the Stub then passes null.
          if (extras != null)
          {
            data.writeInt(1);
            // Flags of 0 on writeToParcel give the default parcelable writing mode.
            extras.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Transaction 7 carries the array, the flag and, when present, the Bundle.
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean doRestore(String first, String second)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Writing first before second matches the Stub's left-to-right reads into doRestore.
          data.writeString(first);
          data.writeString(second);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getAlarmModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          // The string is read after readException, so a server exception surfaces before any
          // result is used; a null written by the service reads back as null.
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getAudioModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(17, data, reply, 0);
          reply.readException();
          // Code 17 pairs with the Stub's getAudioModule case, and a mismatch here would silently
          // return another module's string.
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getBackupItemNumber()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 3 pairs with the Stub's getBackupItemNumber case.
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getBookmarkModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCalenderModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 22 pairs with the Stub's getCalenderModule case.
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCallLogsModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getContactModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 12 pairs with the Stub's getContactModule case.
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getDocumentModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getHomeModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(24, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getHwLanucherModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 25 pairs with the Stub's getHwLanucherModule case.
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getInstallAppInfo()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 4 pairs with the Stub's getInstallAppInfo case.
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String[] getLocation()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(28, data, reply, 0);
          reply.readException();
          // Rebuilds the array the Stub wrote with writeStringArray, so the length and element
          // order are kept.
          String[] locations = reply.createStringArray();
          return locations;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getMemoModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getNewDeviceInfo()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 5 pairs with the Stub's getNewDeviceInfo case.
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getNewDeviceStroageInfo()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Code 6 pairs with the Stub's getNewDeviceStroageInfo case.
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getNotepadModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getPhoneManagerModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(23, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getPictureModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getSmsModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public long getStroageVolume(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // The index must be written before transact so the Stub's readInt finds it right after
          // the token.
          data.writeInt(index);
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          // The long is the only value after the exception header.
          long l = reply.readLong();
          return l;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getVideoModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(16, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getWeatherModule()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          this.remote.transact(26, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerCallback(IRemoteServiceCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // A null callback is sent as a null binder; otherwise the callback's own binder is
          // passed, so the service can call back into this process.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterCallback(IRemoteServiceCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brarodor.android.clone.backupRemoteService.IRemoteService");
          // Sends the callback binder the same way registerCallback does, under code 2 instead of
          // 1.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(2, data, reply, 0);
          // No result follows, so reading the exception header completes the call.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
