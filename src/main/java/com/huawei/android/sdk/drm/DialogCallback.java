/*
 * Hook that DrmDialogActivity registers with DialogManager so its open dialog can be closed from
 * other code.
 */
package com.huawei.android.sdk.drm;

/**
 * 关闭dialog的回调
 */
public interface DialogCallback {

    void dismiss();
}
