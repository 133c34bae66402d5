/*
 * Defines a Binder interface for a remote service that stores named string values and returns them
 * as lists of names and maps. Stub.asInterface turns an IBinder into an IRemoteService: it returns
 * the same-process object directly, and otherwise wraps the binder in a Proxy. The Proxy writes
 * each call into a Parcel, starting with the interface token and followed by transaction code 1 to
 * 5. On the service side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the implementation and writes the no-exception marker before any result. The codes and the
 * argument order must match on both sides.
 */
package com.pelteto.appclong.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteService extends IInterface {

    abstract class Stub extends Binder implements IRemoteService {

        /**
         * Client-side stub. Each method obtains a request and a reply parcel and makes a blocking
         * transact call (flags 0). It then reads the exception marker before any result, and
         * recycles both parcels in finally, even when the call throws.
         */
        static final class Proxy implements IRemoteService {

            private IBinder binder;

            Proxy(IBinder iBinder) {
                binder = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return binder;
            }

            @Override
            public final void store(String name, String value, String encoding) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelteto.appclong.service.IRemoteService");
                    data.writeString(name);
                    data.writeString(value);
                    data.writeString(encoding);
                    // Code 5 maps to store in onTransact, which reads name, value and encoding in
                    // exactly this write order.
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final Map loadMap(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelteto.appclong.service.IRemoteService");
                    data.writeString(name);
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                    // The values are unparcelled with this class's class loader, and the map comes
                    // back as a HashMap.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String[] listNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelteto.appclong.service.IRemoteService");
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                    // Mirrors the writeStringArray call in onTransact's case 3.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void clearState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelteto.appclong.service.IRemoteService");
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getInterfaceVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.pelteto.appclong.service.IRemoteService");
                    // Code 1 is the version query that RemoteServiceConnector makes before handing
                    // the service to callers.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder yields null. A same-process binder returns its own implementation, so its
         * calls skip parcelling.
         */
        public static IRemoteService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.pelteto.appclong.service.IRemoteService");
            // The instanceof check falls back to a Proxy when another IInterface is registered
            // under the same descriptor.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteService)) ? new Proxy(iBinder) : (IRemoteService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same token that the Proxy
                // writes.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.pelteto.appclong.service.IRemoteService");
                    return true;
                default:
                    // Each code from 1 to 5 maps to one method. Any other code goes to Binder's
                    // default handling.
                    switch (code) {
                        case 1:
                            // Throws if the caller's token differs, before any argument is read.
                            data.enforceInterface("com.pelteto.appclong.service.IRemoteService");
                            int interfaceVersion = getInterfaceVersion();
                            reply.writeNoException();
                            reply.writeInt(interfaceVersion);
                            return true;
                        case 2:
                            data.enforceInterface("com.pelteto.appclong.service.IRemoteService");
                            clearState();
                            reply.writeNoException();
                            return true;
                        case 3:
                            data.enforceInterface("com.pelteto.appclong.service.IRemoteService");
                            String[] listNames = listNames();
                            reply.writeNoException();
                            reply.writeStringArray(listNames);
                            return true;
                        case 4:
                            data.enforceInterface("com.pelteto.appclong.service.IRemoteService");
                            Map loadMap = loadMap(data.readString());
                            reply.writeNoException();
                            reply.writeMap(loadMap);
                            return true;
                        case 5:
                            data.enforceInterface("com.pelteto.appclong.service.IRemoteService");
                            // Java evaluates arguments left to right, so the three reads yield
                            // name, value and encoding in the order the Proxy wrote them.
                            store(data.readString(), data.readString(), data.readString());
                            reply.writeNoException();
                            return true;
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }
    }

    int getInterfaceVersion() throws RemoteException;

    Map loadMap(String name) throws RemoteException;

    void store(String name, String value, String encoding) throws RemoteException;

    void clearState() throws RemoteException;

    String[] listNames() throws RemoteException;
}
