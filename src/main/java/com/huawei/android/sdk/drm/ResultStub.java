/*
 * Receives the sign service's result map and passes it to DrmChecker.handleResult, unless the
 * check was already interrupted, so no dialog follows.
 */
package com.huawei.android.sdk.drm;

import android.util.Log;

import com.huawei.appmarket.service.pay.drm.ICallbackStub;

import java.util.Map;

final class ResultStub extends ICallbackStub {

    private ResultStub() {
    }

    ResultStub(byte ignored) {
        this();
    }

    @Override
    public final void onResult(Map result) {
        Log.i(DrmChecker.TAG, "DrmStub onResult " + DrmChecker.sIsInterrupt);

        // 已经做出处理,此时不需要弹框
        if (!DrmChecker.sIsInterrupt) {
            DrmChecker.handleResult(result);
        }
    }

}
