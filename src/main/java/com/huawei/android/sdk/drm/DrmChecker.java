/*
 * Runs one licence check at a time, keeping all of its state in static fields. check() saves its
 * arguments, enters state 1, posts the waiting-dialog task and binds the market sign service; a
 * failed bind goes to onConnectFailed. handleResult acts only in state 1: it checks an
 * SHA256withRSA signature over the result with the given key, then posts either the success task
 * or a not-purchased dialog. DrmDialogActivity reads and resets these same fields to retry,
 * interrupt or end a check.
 */
package com.huawei.android.sdk.drm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.huawei.appmarket.service.pay.drm.IDrmSignService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * 鉴权流程: 绑定市场的签名服务, 验签, 弹框
 */
final class DrmChecker {

    static final String TAG = "DRM_SDK";
    static Activity sActivity;
    static DrmCheckCallback sCallback;
    static String sPkgName;
    static String sDeveloperId;
    static String sPublicKey;
    static IDrmSignService sSignService;
    static volatile boolean sIsInterrupt; // 用户已中断
    /**
     * handleResult sets 2 after a verified result and ignores any result unless this is 1, so only
     * the first result counts.
     */
    static volatile int sState; // 1: 等待市场结果
    private static boolean sChecking;
    private static ServiceConnection sConnection;

    static void check(Activity activity, String pkgName, String developerId, String publicKey,
            DrmCheckCallback callback) {
        // A second call during a check is dropped, and its callback is never called.
        if (sChecking) {
            Log.i(TAG, "already checking");
            return;
        }
        sActivity = activity;
        sPkgName = pkgName;
        sDeveloperId = developerId;
        sPublicKey = publicKey;
        sCallback = callback;
        sIsInterrupt = false;
        setChecking(true);
        // State must be 1 before the waiting task runs, or DrmDialogActivity finishes the waiting
        // dialog at once.
        setState(1);
        post(new StartActivityTask(0, null));

        Intent intent = new Intent("com.huawei.appmarket.drm.GET_SIGN");
        intent.setPackage("com.huawei.appmarket");
        sConnection = new SignServiceConnection((byte) 0);
        boolean bound;
        try {
            // A false return and a SecurityException both end in onConnectFailed(0).
            bound = activity.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            onConnectFailed(0);
        }
    }

    static void onConnectFailed(int code) {
        report("260101", code, null);
        unbind();
        post(new StartActivityTask(1, String.valueOf(code)));
    }

    /**
     * 处理市场返回的结果
     */
    static void handleResult(Map result) {
        if (sState != 1) {
            return; // 已处理过
        }
        unbind();
        // A null map reads as empty, so rtnCode becomes the text "null" and the check fails.
        Map r = result != null ? result : new HashMap();
        String code = String.valueOf(r.get("rtnCode"));
        Object device = r.get("payDeviceId");
        Object ts = r.get("ts");
        Object sign = r.get("sign");
        if ("0".equals(code) && device != null && ts != null && sign != null
                && verify("" + device + sPkgName + sDeveloperId + ts, sign.toString())) {
            // Set before posting, so a repeat result returns early and a waiting dialog not yet
            // created finishes itself.
            setState(2);
            post(new CheckSuccessTask((byte) 0));
        } else {
            report("260103", 0, code);
            post(new StartActivityTask(5, code));
        }
    }

    /**
     * The key is Base64 X.509 data; any decode, key or signature error yields false, so a bad key
     * reads as not purchased.
     */
    private static boolean verify(String data, String sign) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(sPublicKey, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify failed: " + e);
            return false;
        }
    }

    static void report(String key, int code, String extra) {
        Log.i(TAG, "report " + key + " code " + code + " extra " + extra);
    }

    static void setChecking(boolean checking) {
        sChecking = checking;
        if (!checking) {
            unbind();
        }
    }

    static void setState(int state) {
        sState = state;
    }

    /**
     * unbindService throws IllegalArgumentException for a connection it does not hold; that is
     * logged and the field is still cleared.
     */
    private static void unbind() {
        if (sConnection != null) {
            try {
                sActivity.unbindService(sConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbind " + e);
            }
            sConnection = null;
        }
        sSignService = null;
    }

    /**
     * Tasks run later on the main thread in posting order, so a check's waiting dialog task comes
     * before any failure dialog it posts.
     */
    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
