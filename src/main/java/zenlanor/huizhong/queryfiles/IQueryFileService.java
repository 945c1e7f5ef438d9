/*
 * Defines a Binder interface for reading search results, reading the search key, and saving one
 * result, with a hand-written Stub and Proxy. Clients call Stub.asInterface on the binder from a
 * service connection. In the same process they get the service object itself; otherwise they get a
 * Proxy that marshals each call into Parcels. For every call, the Proxy writes the interface token
 * and arguments, then transacts and waits. It calls readException before reading the result. On
 * the service side, onTransact checks the token, runs the method, and writes a no-exception marker
 * before the result. Both sides must keep the same codes and the same write and read order.
 */
package zenlanor.huizhong.queryfiles;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IQueryFileService extends IInterface {
    
    abstract class Stub extends Binder implements IQueryFileService {
        /**
         * The descriptor is written as the interface token by the Proxy and checked by
         * enforceInterface in onTransact. Both ends must use the same string.
         */
        private static final String DESCRIPTOR = "zenlanor.huizhong.queryfiles.IQueryFileService";
        
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the caller
            // shares its process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IQueryFileService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            
            // queryLocalInterface returns the attached object only for an in-process binder with a
            // matching descriptor. Any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQueryFileService) {
                return ((IQueryFileService) iin);
            }
            return new Proxy(obj);
        }
        
        /**
         * The transaction codes start at FIRST_CALL_TRANSACTION and rise by one per method. The
         * Proxy sends them and onTransact switches on the same constants.
         */
        static final int TRANSACTION_getQueryList = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getQueryKey = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_save = IBinder.FIRST_CALL_TRANSACTION + 2;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getQueryList:
                {
                    // enforceInterface throws if the incoming token differs from DESCRIPTOR, so a
                    // mismatched caller never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    List<QueryItem> result = this.getQueryList();
                    reply.writeNoException();
                    // writeTypedList writes a marker for a null list, so a null result arrives at
                    // the Proxy as null rather than an empty list.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getQueryKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getQueryKey();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_save:
                {
                    data.enforceInterface(DESCRIPTOR);
                    QueryItem _arg0;
                    // The leading int is a presence flag: 0 means the caller passed null, and any
                    // other value means a QueryItem follows. It pairs with the 1 or 0 that the
                    // Proxy's save writes.
                    if (0 != data.readInt()) {
                        _arg0 = QueryItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.save(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // This answers the framework's descriptor query without checking a token. Unknown
                // codes fall through to Binder's default handling.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * The Proxy is used when the binder lives in another process, and it forwards each method
         * as one synchronous transact on mRemote.
         */
        private static class Proxy implements IQueryFileService {
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<QueryItem> getQueryList() throws RemoteException {
                // The Parcels come from the shared pool and are recycled in finally, so they
                // return to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<QueryItem> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous: transact blocks until the remote
                    // onTransact has filled the reply.
                    mRemote.transact(TRANSACTION_getQueryList, data, reply, 0);
                    // readException rethrows any exception the remote side recorded. It must run
                    // before the result is read, because it consumes the marker that precedes the
                    // result.
                    reply.readException();
                    // createTypedArrayList builds a new ArrayList from the reply on every call,
                    // rebuilding each item with QueryItem.CREATOR.
                    result = reply.createTypedArrayList(QueryItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getQueryKey() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getQueryKey, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void save(QueryItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag lets onTransact tell a real item from null before it tries
                    // to unparcel anything.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_save, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    
    public List<QueryItem> getQueryList() throws RemoteException;
    
    public String getQueryKey() throws RemoteException;
    
    public void save(QueryItem item) throws RemoteException;
}
