/*
 * Defines a Binder callback contract with one method, valueChanged, which carries a single int. A
 * receiving process subclasses Stub, whose onTransact unpacks incoming transactions and calls the
 * local valueChanged. When the binder lives in another process, asInterface hands the caller a
 * Proxy instead. The Proxy marshals the int into a Parcel, calls transact and rethrows any
 * exception the remote side reported. Both sides must agree on DESCRIPTOR and on the transaction
 * code.
 */
package com.w.wshare.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface through which a remote service reports value changes.
 */
public interface IRemoteServiceCallback extends IInterface {
	/**
	 * Called when the service has a new value for you.
	 */
	public void valueChanged(int value) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IRemoteServiceCallback {
		/**
		 * Interface token that the proxy writes and enforceInterface checks, so both ends must use
		 * the same string.
		 */
		private static final String DESCRIPTOR = "com.w.wshare.api.IRemoteServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteServiceCallback
		 * interface, generating a proxy if needed.
		 */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in this same process returns the stub itself here, so local callers skip
			// parceling entirely.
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
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_valueChanged: {
					// The token is checked first, and reads must follow the order the proxy wrote:
					// the token, then the int.
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.valueChanged(_arg0);
					// Writes a success header so that the proxy's readException returns normally.
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above fall back to Binder's default handling.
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

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Called when the service has a new value for you.
			 */
			@Override
			public void valueChanged(int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					// Flags 0 makes this a synchronous call that blocks until the remote
					// onTransact has filled the reply.
					mRemote.transact(Stub.TRANSACTION_valueChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels come from a pool, so both are recycled in finally even if transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * First user-defined code, since codes below FIRST_CALL_TRANSACTION are reserved for the
		 * system.
		 */
		static final int TRANSACTION_valueChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
