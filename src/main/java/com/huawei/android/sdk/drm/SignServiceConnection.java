/*
 * Once the sign service binds, wraps the binder, sends the package name and developer id for
 * signing, and registers a ResultStub to get the answer asynchronously. Getting no interface and a
 * remote error both end in DrmChecker.onConnectFailed(1); only the remote error is also reported,
 * with code 260102.
 */
package com.huawei.android.sdk.drm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.appmarket.service.pay.drm.IDrmSignServiceStub;

import java.util.HashMap;
import java.util.Map;

final class SignServiceConnection implements ServiceConnection {

    private SignServiceConnection() {
    }

    SignServiceConnection(byte ignored) {
        this();
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder binder) {
        Log.i(DrmChecker.TAG, "DrmServiceConnection ServiceConnected");
        ResultStub resultStub = new ResultStub((byte) 0);
        DrmChecker.sSignService = IDrmSignServiceStub.asInterface(binder);

        if (DrmChecker.sSignService == null) {
            Log.e(DrmChecker.TAG, "signService null");
            DrmChecker.onConnectFailed(1);
        } else {
            Map<String, String> signData = new HashMap<String, String>();
            signData.put("pkgName", DrmChecker.sPkgName);
            signData.put("developerId", DrmChecker.sDeveloperId);
            try {
                // The result arrives later through resultStub.onResult, not as a return value.
                DrmChecker.sSignService.signDataWithCallback(signData, resultStub);
            } catch (RemoteException e) {
                Log.e(DrmChecker.TAG, "RemoteException");
                DrmChecker.report("260102", 1, null);
                DrmChecker.onConnectFailed(1);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // A disconnect only logs; no DrmChecker state is reset here.
        Log.i("ServiceConnection", "onServiceDisconnected() called");
    }

}
