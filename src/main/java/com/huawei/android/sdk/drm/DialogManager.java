/*
 * Process-wide holder of the current dialog's dismiss callback: setting a callback marks a dialog
 * as showing, and closeDialog dismisses through it.
 */
package com.huawei.android.sdk.drm;

import android.util.Log;

/**
 * dialog管理器
 */
public final class DialogManager {

    private final static Object lock = new Object();
    private static DialogManager instance = null;
    private boolean showing; // 是否正在显示dialog中
    private DialogCallback callback; // 回调方法

    private DialogManager() {
        this.showing = false;
    }

    public static DialogManager getInstance() {
        // The lock makes sure lazy creation happens once even when several threads call at the
        // same time.
        synchronized (lock) {
            if (instance == null) {
                instance = new DialogManager();
            }
            return instance;
        }
    }

    public final void setCallback(DialogCallback callback) {
        this.callback = callback;
        // Showing follows only whether a callback is set, so passing null marks no dialog as
        // showing.
        if (this.callback == null) {
            this.showing = false;
        } else {
            this.showing = true;
        }
    }

    public final boolean isShowing() {
        return this.showing;
    }

    /**
     * 关闭dialog
     */
    public final void closeDialog() {
        // With no callback set this only logs, and the showing flag is left unchanged.
        if (this.callback != null) {
            this.callback.dismiss();
        }
        Log.d("DRM_SDK", "closeDialog");
    }
}
