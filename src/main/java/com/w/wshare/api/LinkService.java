/*
 * Carries the background service's login, coin, time, update, charge and current-link state
 * between screens and that service through Android Binder calls. A caller turns an IBinder into a
 * LinkService with Stub.asInterface. In another process each call goes through Proxy, which writes
 * an interface token and the arguments into a Parcel and sends them under a numbered transaction
 * code. The service's Stub subclass reads them back in onTransact, runs the real method and writes
 * the result into the reply. For every code, Proxy's writes and Stub's reads must match in order
 * and type, and both sides must be built with the same DESCRIPTOR and TRANSACTION numbers.
 */
package com.w.wshare.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.w.wshare.bean.Link;

/**
 * The background service's state, shared with the screens: login, coins, time and the current link.
 */
public interface LinkService extends IInterface {
	public int getLoginUid() throws RemoteException;
	public long getTime() throws RemoteException;
	public double getCoin() throws RemoteException;
	public String getCookie() throws RemoteException;
	public boolean getUpdateStatus() throws RemoteException;
	/**
	 * Across processes the Link travels Java-serialized, so the caller receives its own
	 * deserialized object rather than the service's instance.
	 */
	public Link getLink() throws RemoteException;
	public void cleanTime() throws RemoteException;
	public void setCoin(double coin) throws RemoteException;
	public void setTime(long time) throws RemoteException;
	public void setUpdateStatus(boolean status) throws RemoteException;
	public boolean getChargeStatus() throws RemoteException;
	public void setChargeStatus(boolean status) throws RemoteException;
	/**
	 * The four arguments are packed and unpacked in exactly this order, so reordering them here
	 * means changing both Proxy.setLoginInfo and the matching case in onTransact.
	 */
	public void setLoginInfo(int uid, String sid, double coin, String userName) throws RemoteException;
	public void setLinkType(int linkType) throws RemoteException;
	public void sycLink(Link link) throws RemoteException;
	public void sycLogin(String cookie) throws RemoteException;
	public void sycLogout() throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements LinkService {
		/**
		 * Written first in every request and checked by enforceInterface; queryLocalInterface also
		 * looks it up, so it must be identical on both sides of the Binder.
		 */
		private static final String DESCRIPTOR = "com.w.wshare.api.LinkService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
			// object itself and same-process callers skip parceling altogether.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the Stub itself when the binder lives in this process,
		 * and otherwise a Proxy that forwards every call through transact.
		 */
		public static LinkService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof LinkService))) {
				return ((LinkService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// A Stub is its own Binder, while a Proxy returns the remote binder it wraps.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case checks the token, calls the subclass's implementation, writes an empty
			// exception header and then the result, if any.
			switch (code) {
				// Answers a query for the interface name; this is the only case that does not
				// check the token.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getLoginUid: {
					// Rejects a request whose leading token is not DESCRIPTOR before any argument
					// is read.
					data.enforceInterface(DESCRIPTOR);
					int _result = this.getLoginUid();
					// The no-exception header must come before the result, because Proxy calls
					// readException before it reads the value.
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getTime: {
					data.enforceInterface(DESCRIPTOR);
					long _result = this.getTime();
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
				case TRANSACTION_getCoin: {
					data.enforceInterface(DESCRIPTOR);
					double _result = this.getCoin();
					reply.writeNoException();
					reply.writeDouble(_result);
					return true;
				}
				case TRANSACTION_getCookie: {
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getCookie();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_getUpdateStatus: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.getUpdateStatus();
					reply.writeNoException();
					// Booleans cross as int 1 or 0, and Proxy turns any nonzero value back into
					// true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_getLink: {
					data.enforceInterface(DESCRIPTOR);
					Link _result = this.getLink();
					reply.writeNoException();
					// Link crosses as a Serializable, so its class and serialVersionUID must match
					// on both sides.
					reply.writeSerializable(_result);
					return true;
				}
				case TRANSACTION_cleanTime: {
					data.enforceInterface(DESCRIPTOR);
					this.cleanTime();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setCoin: {
					data.enforceInterface(DESCRIPTOR);
					this.setCoin(data.readDouble());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setTime: {
					data.enforceInterface(DESCRIPTOR);
					this.setTime(data.readLong());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setUpdateStatus: {
					data.enforceInterface(DESCRIPTOR);
					this.setUpdateStatus((data.readInt() != 0));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getChargeStatus: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.getChargeStatus();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_setChargeStatus: {
					data.enforceInterface(DESCRIPTOR);
					this.setChargeStatus((data.readInt() != 0));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setLoginInfo: {
					data.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the reads run uid, sid, coin,
					// userName, the same order in which Proxy.setLoginInfo writes them.
					this.setLoginInfo(data.readInt(), data.readString(), data.readDouble(), data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setLinkType: {
					data.enforceInterface(DESCRIPTOR);
					this.setLinkType(data.readInt());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sycLink: {
					data.enforceInterface(DESCRIPTOR);
					this.sycLink((Link) data.readSerializable());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sycLogin: {
					data.enforceInterface(DESCRIPTOR);
					this.sycLogin(data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sycLogout: {
					data.enforceInterface(DESCRIPTOR);
					this.sycLogout();
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed here, including Binder's own system codes, go to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side half used when the service is in another process; it holds no state except
		 * the remote binder.
		 */
		private static class Proxy implements LinkService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getLoginUid() throws RemoteException {
				// Both parcels come from Android's pool and are returned in the finally block.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a two-way call, so the calling thread waits until the service
					// has written the reply.
					mRemote.transact(Stub.TRANSACTION_getLoginUid, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; only after this is
					// the result read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public long getTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTime, _data, _reply, 0);
					_reply.readException();
					return _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public double getCoin() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCoin, _data, _reply, 0);
					_reply.readException();
					return _reply.readDouble();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getCookie() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCookie, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getUpdateStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUpdateStatus, _data, _reply, 0);
					_reply.readException();
					// Reads back the 1 or 0 that the Stub wrote for the boolean.
					return (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Link getLink() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getLink, _data, _reply, 0);
					_reply.readException();
					return (Link) _reply.readSerializable();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void cleanTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_cleanTime, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setCoin(double coin) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Arguments follow the token, matching the Stub's data.readDouble after
					// enforceInterface.
					_data.writeDouble(coin);
					mRemote.transact(Stub.TRANSACTION_setCoin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setTime(long time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(time);
					mRemote.transact(Stub.TRANSACTION_setTime, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setUpdateStatus(boolean status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setUpdateStatus, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getChargeStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getChargeStatus, _data, _reply, 0);
					_reply.readException();
					return (_reply.readInt() != 0);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setChargeStatus(boolean status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setChargeStatus, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setLoginInfo(int uid, String sid, double coin, String userName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Write order uid, sid, coin, userName must match the reads in the Stub's
					// setLoginInfo case.
					_data.writeInt(uid);
					_data.writeString(sid);
					_data.writeDouble(coin);
					_data.writeString(userName);
					mRemote.transact(Stub.TRANSACTION_setLoginInfo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setLinkType(int linkType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(linkType);
					mRemote.transact(Stub.TRANSACTION_setLinkType, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sycLink(Link link) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The Link is Java-serialized into the parcel, so the service works on a copy;
					// later changes to the caller's object do not reach it.
					_data.writeSerializable(link);
					mRemote.transact(Stub.TRANSACTION_sycLink, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sycLogin(String cookie) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(cookie);
					mRemote.transact(Stub.TRANSACTION_sycLogin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sycLogout() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_sycLogout, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION; inserting or reordering a line
		 * renumbers every later call, so both processes must be built from the same list.
		 */
		static final int TRANSACTION_getLoginUid = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getTime = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getCoin = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getCookie = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getUpdateStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getLink = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_cleanTime = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setCoin = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_setTime = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setUpdateStatus = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getChargeStatus = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setChargeStatus = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setLoginInfo = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setLinkType = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_sycLink = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_sycLogin = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_sycLogout = (IBinder.FIRST_CALL_TRANSACTION + 16);
	}
}
