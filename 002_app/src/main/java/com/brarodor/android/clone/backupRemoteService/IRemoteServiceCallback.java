/*
 * Defines a Binder IPC interface with one one-way callback that carries a session, type, command,
 * package name and an optional Bundle. Stub is the receiving side: onTransact unpacks the
 * arguments and calls callback on the implementing subclass. asInterface returns the local Stub
 * when the binder lives in this process, and otherwise wraps it in a Proxy that writes the same
 * arguments into a Parcel. The write order in Proxy.callback and the read order in onTransact must
 * stay identical, or every field after the first mismatch is misread.
 */
package com.brarodor.android.clone.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	/**
	 * One-way callback: the caller does not block waiting for the client.
	 */
	public void callback(int session, int type, int command,
			String packageName, Bundle data) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand back this
			// object directly for same-process callers, with no parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteServiceCallback interface, generating a
		 * proxy if needed.
		 */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A hit means the binder is local, so it is returned as is; a remote binder falls
			// through and gets a new Proxy each call.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteServiceCallback))) {
				return ((IRemoteServiceCallback) iin);
			}
			return new Proxy(obj);
		}

		
		@Override
		public IBinder asBinder() {
			return this;
		}

		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers interface-descriptor queries by writing DESCRIPTOR into the reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_callback: {
				// Checks the token written by writeInterfaceToken, so parcels built for another
				// interface are rejected.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				String _arg3;
				_arg3 = data.readString();
				Bundle _arg4;
				// The Bundle is preceded by a presence int: 0 means null, any other value means a
				// Bundle follows, matching the 1/0 the Proxy writes.
				if ((0 != data.readInt())) {
					_arg4 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg4 = null;
				}
				// Nothing is written to reply, since the one-way caller does not wait for one.
				this.callback(_arg0, _arg1, _arg2, _arg3, _arg4);
				return true;
			}
			}
			// Codes other than the two above fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			 public IBinder asBinder() {
				return mRemote;
			}

			 @Override
			 @SuppressWarnings("boxing")
			 public void callback(int session, int type, int command,
					 String packageName, Bundle data) throws RemoteException {
				 Parcel _data = Parcel.obtain();
				 try {
					 _data.writeInterfaceToken(DESCRIPTOR);
					 _data.writeInt(session);
					 _data.writeInt(type);
					 _data.writeInt(command);
					 _data.writeString(packageName);
					 if ((data != null)) {
						 _data.writeInt(1);
						 data.writeToParcel(_data, 0);
					 } else {
						 _data.writeInt(0);
					 }
					 // FLAG_ONEWAY makes transact return without waiting for the remote side, so
					 // the reply parcel is null.
					 mRemote.transact(Stub.TRANSACTION_callback, _data, null,
							 IBinder.FLAG_ONEWAY);
				 } finally {
					 // Recycling in finally returns the parcel to the pool even when a write or
					 // transact throws.
					 _data.recycle();
				 }
			 }
		}

		/**
		 * Shared by Proxy (sending) and onTransact (dispatching); it must be the same value on
		 * both ends.
		 */
		static final int TRANSACTION_callback = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
