/*
 * Opens DrmDialogActivity from DrmChecker's stored activity, passing the dialog type and extra
 * text as intent extras.
 */
package com.huawei.android.sdk.drm;

import android.content.Intent;
import android.util.Log;

final class StartActivityTask implements Runnable {

    private int dialogType; // 弹框类型
    private String extra; // 附带信息

    /**
     * @param dialogType 弹框类型
     * @param extra 附带信息
     */
    public StartActivityTask(int dialogType, String extra) {
        this.dialogType = dialogType;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Log.i(DrmChecker.TAG, "DrmStartActivityRunnable type" + this.dialogType
                + "sIsInterrupt" + DrmChecker.sIsInterrupt);

        // 已经做出处理时不需要弹框,类型6除外
        if (!DrmChecker.sIsInterrupt || this.dialogType == 6) {
            // For any non-zero type the current dialog is closed and DrmChecker's state reset to 0
            // before the new dialog opens; type 0 leaves the existing dialog in place.
            if (this.dialogType != 0) {
                DialogManager.getInstance().closeDialog();
                DrmChecker.setState(0);
            }

            // 弹框
            Intent intent = new Intent();
            intent.putExtra("drm_key_extra_dialog", this.dialogType);
            intent.putExtra("drm_key_extra_extra", this.extra);
            intent.setClass(DrmChecker.sActivity, DrmDialogActivity.class);
            DrmChecker.sActivity.startActivity(intent);
        }
    }

}
