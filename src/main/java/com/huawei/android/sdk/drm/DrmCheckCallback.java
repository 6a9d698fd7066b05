/*
 * Receives a check's outcome; DrmDialogActivity calls onCheckFailed when the user quits or opens
 * the buy page.
 */
package com.huawei.android.sdk.drm;

/**
 * 鉴权结果回调
 */
public interface DrmCheckCallback {

    void onCheckSuccess();

    void onCheckFailed();
}
