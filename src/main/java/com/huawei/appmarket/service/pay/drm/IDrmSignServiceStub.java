/*
 * Binder glue for IDrmSignService, carrying two arguments. The proxy writes the descriptor, the
 * request map and the callback's binder, and onTransact reads them back in that same order before
 * calling signDataWithCallback. The callback binder is rewrapped through
 * ICallbackStub.asInterface. The service therefore gets the caller's own object in-process, or a
 * proxy that calls back across processes.
 */
package com.huawei.appmarket.service.pay.drm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * IDrmSignService 的 AIDL 桩
 */
public abstract class IDrmSignServiceStub extends Binder implements IDrmSignService {

    private static final String DESCRIPTOR = "com.huawei.appmarket.service.pay.drm.IDrmSignService";

    public IDrmSignServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IDrmSignService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IDrmSignService) {
            return (IDrmSignService) local;
        }
        return new IDrmSignService() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void signDataWithCallback(Map map, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    // A null callback is sent as a null binder; readStrongBinder then gives null,
                    // asInterface returns null, and the service receives null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // The call waits for the reply, which carries only success or a thrown
                    // exception.
                    binder.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws SecurityException if the token written by the proxy differs.
        data.enforceInterface(DESCRIPTOR);
        Map map = data.readHashMap(getClass().getClassLoader());
        signDataWithCallback(map, ICallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }
}
