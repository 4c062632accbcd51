/*
 * Defines a Binder interface with two calls that report an installed or a deleted package, each
 * carrying an observer binder, along with its Stub and Proxy. Stub.asInterface turns an IBinder
 * into the local object when it lives in the same process, and into a Proxy otherwise. The Proxy
 * writes the interface token and arguments into a Parcel and transacts. The remote Stub's
 * onTransact checks the token, reads the arguments in the same order, calls the subclass's method
 * and writes a no-exception marker, which the Proxy checks with readException.
 */
package com.dravazo.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPmServerObserver extends IInterface {
	public void NotifyPackageInstalled(String packageName,IPmInstallObserver observer,String params) throws RemoteException;
	public void NotifyPackageDeleted(String packageName,IPmDeleteObserver observer) throws RemoteException;
	abstract class Stub extends Binder implements IPmServerObserver {
        private static final String DESCRIPTOR = "com.dravazo.manager.IPmServerObserver";
        /**
         * Transaction codes shared by Proxy and onTransact; both sides must use the same values or
         * calls reach the wrong branch.
         */
        static final int TRANSACTION_NotifyPackageInstalled = 1;
        static final int TRANSACTION_NotifyPackageDeleted = 2;
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }
        public static IPmServerObserver asInterface(IBinder binder){
        	 if (binder == null) {
                 return null;
             }
             IInterface iin = (IInterface)binder.queryLocalInterface(DESCRIPTOR);
             if ((iin != null) && (iin instanceof IPmServerObserver)) {
                 return (IPmServerObserver)iin;
             }
             return new Proxy(binder);
        }
        
		@Override
		public IBinder asBinder() {
			 return this;
		}

	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        switch (code)
	        {
	        // Answers the framework's descriptor query with the interface name.
	        case INTERFACE_TRANSACTION:
	            reply.writeString(DESCRIPTOR);
	            return true;
	        case TRANSACTION_NotifyPackageInstalled:
	            // Throws unless the caller wrote the same interface token. Reads must follow the
	            // Proxy's write order: name, observer binder, params.
	            data.enforceInterface(DESCRIPTOR);
	            String installedPackageName = data.readString();
	            IPmInstallObserver packageInstallObserver;
	            packageInstallObserver = IPmInstallObserver.Stub.asInterface(data
	                    .readStrongBinder());
	            String params = data.readString();
	            this.NotifyPackageInstalled(installedPackageName, packageInstallObserver,params);
	            reply.writeNoException();
	            return true;
	        case TRANSACTION_NotifyPackageDeleted:
	            data.enforceInterface(DESCRIPTOR);
	            String packageName = data.readString();
	            IPmDeleteObserver packageDeleteObserver = IPmDeleteObserver.Stub
	                    .asInterface(data.readStrongBinder());
	            this.NotifyPackageDeleted(packageName, packageDeleteObserver);
	            reply.writeNoException();
	            return true;
	        }
	        // Unknown codes fall back to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }
	    
	    private static class Proxy implements IPmServerObserver {
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
            	mRemote = remote;
            }

            public IBinder asBinder() {
               return mRemote;
            }

            public String getInterfaceDescriptor() {
            	return DESCRIPTOR;
            }
            
            public void NotifyPackageInstalled(String packageName, IPmInstallObserver observer,String params) throws RemoteException{
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // A null observer is sent as a null binder rather than dereferenced.
                    IBinder observerBinder = null;
                    if (observer != null){
                        observerBinder = observer.asBinder();
                    }
                    _data.writeStrongBinder(observerBinder);
                    _data.writeString(params);
                    // Flags 0 makes this a two-way call that blocks until the reply arrives.
                    mRemote.transact(Stub.TRANSACTION_NotifyPackageInstalled, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                }
                finally
                {
                	// Recycled in finally, so both parcels go back to the pool even when transact
                	// or readException throws.
                	_reply.recycle();
                	_data.recycle();
                }
            }
            
            @Override
            public void NotifyPackageDeleted(String packageName, IPmDeleteObserver observer) throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
                try
                {
                	_data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    IBinder observerBinder = null;
                    if (observer != null){
                        observerBinder = observer.asBinder();
                    }
                    _data.writeStrongBinder(observerBinder);
                    // Same layout as the install call without the params string, matching the
                    // delete branch of onTransact.
                    mRemote.transact(Stub.TRANSACTION_NotifyPackageDeleted, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                	_reply.recycle();
                	_data.recycle();
                }
            }
	    }
		
	}
}
