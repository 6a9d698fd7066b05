/*
 * Public entry point that logs the start and passes all arguments unchanged to DrmChecker, which
 * runs the check and reports through the callback.
 */
package com.huawei.android.sdk.drm;

import android.app.Activity;
import android.util.Log;

public class Drm {

    /**
     * 鉴权方法
     * 
     * @param activity 上下文
     * @param callback 结果回调
     */
    public static void check(Activity activity, String publicKey, String encryptFlag,
            String orderId, DrmCheckCallback callback) {

        Log.i("Drm", "begin check");
        DrmChecker.check(activity, publicKey, encryptFlag, orderId, callback);
    }

}
