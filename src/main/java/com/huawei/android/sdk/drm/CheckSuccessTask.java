/*
 * Finishes a successful check by closing any dialog, clearing the checking flag, then reporting
 * success to the stored callback.
 */
package com.huawei.android.sdk.drm;

final class CheckSuccessTask implements Runnable {

    private CheckSuccessTask() {
    }

    CheckSuccessTask(byte ignored) {
        this();
    }

    @Override
    public final void run() {
        DialogManager.getInstance().closeDialog();
        DrmChecker.setChecking(false);
        DrmChecker.sCallback.onCheckSuccess();
    }

}
