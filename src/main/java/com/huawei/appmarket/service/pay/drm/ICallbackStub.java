/*
 * Binder glue for ICallback. A local implementation extends this class, and asInterface turns a
 * binder into that same object when it lives in this process, or into a proxy otherwise. The proxy
 * writes the descriptor and the map into a parcel and sends FIRST_CALL_TRANSACTION; onTransact
 * checks the descriptor, reads the map back and calls onResult. Both sides must write and read the
 * same fields in the same order.
 */
package com.huawei.appmarket.service.pay.drm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * ICallback 的 AIDL 桩
 */
public abstract class ICallbackStub extends Binder implements ICallback {

    private static final String DESCRIPTOR = "com.huawei.appmarket.service.pay.drm.ICallback";

    public ICallbackStub() {
        // Lets queryLocalInterface find this object, so same-process callers skip parcelling.
        attachInterface(this, DESCRIPTOR);
    }

    public static ICallback asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ICallback) {
            return (ICallback) local;
        }
        return new ICallback() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onResult(Map result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(result);
                    // Flag 0 makes the call wait for the reply; readException then rethrows any
                    // exception the other side reported.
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
        // Other transaction codes fall through to Binder's default handling.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        onResult(data.readHashMap(getClass().getClassLoader()));
        reply.writeNoException();
        return true;
    }
}
