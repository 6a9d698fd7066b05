/*
 * Shows one alert dialog per launch, with the dialog kind taken from the intent extra. The waiting
 * dialog is cancelable and has no buttons; the others cannot be cancelled and offer retry or buy,
 * plus quit. It registers a DialogCallback so other code can dismiss it, and any dismissal
 * finishes the activity. Cancelling or pressing a button calls onAction, which either interrupts,
 * retries with DrmChecker's stored arguments, opens the market page or reports failure.
 */
package com.huawei.android.sdk.drm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 鉴权弹框: 0 等待, 1 无法获取签名, 5 未购买, 6 已中断
 */
public class DrmDialogActivity extends Activity {

    private AlertDialog dialog;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1, the no-signature dialog.
        type = getIntent().getIntExtra("drm_key_extra_dialog", 1);
        // 等待框打开前结果已到, 不再显示
        if (type == 0 && DrmChecker.sState != 1) {
            finish();
            return;
        }
        // Any type besides 0, 1 and 5, such as 6, gets the interrupted text; for example, type 5
        // reads the resource drm_dialog_message_not_purchased.
        String message = type == 0 ? "waiting" : type == 1 ? "no_sign"
                : type == 5 ? "not_purchased" : "interrupted";
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onAction(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(text("message_" + message))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onAction(0);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
        if (type != 0) {
            builder.setCancelable(false)
                    .setPositiveButton(text(type == 5 ? "buy" : "retry"), click)
                    .setNegativeButton(text("quit"), click);
        }
        dialog = builder.show();
        // The callback unregisters itself before dismissing, and the dismiss listener then
        // finishes this activity.
        DialogManager.getInstance().setCallback(new DialogCallback() {
            @Override
            public void dismiss() {
                DialogManager.getInstance().setCallback(null);
                dialog.dismiss();
            }
        });
    }

    private String text(String name) {
        return getString(ResourceHelper.getStringId(this, "drm_dialog_" + name));
    }

    /**
     * @param which 0 取消等待, 否则按钮
     */
    private void onAction(int which) {
        // Unregisters first, so a later dismiss request from DialogManager does not reach this
        // closing dialog.
        DialogManager.getInstance().setCallback(null);
        if (which == 0) {
            // 用户中断
            DrmChecker.sIsInterrupt = true;
            DrmChecker.report("260104", 0, null);
            // Run directly, not posted: the interrupted dialog starts now, and the check stays
            // marked running, so that dialog's buttons decide what follows.
            new StartActivityTask(6, null).run();
            return;
        }
        // The check must end first, since check() returns at once while one is running.
        DrmChecker.setChecking(false);
        // Retry from types 1 and 6 reuses the stored arguments.
        if (which == DialogInterface.BUTTON_POSITIVE && type != 5) {
            DrmChecker.check(DrmChecker.sActivity, DrmChecker.sPkgName, DrmChecker.sDeveloperId,
                    DrmChecker.sPublicKey, DrmChecker.sCallback);
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 去市场购买
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + DrmChecker.sPkgName))
                        .setPackage("com.huawei.appmarket"));
            } catch (ActivityNotFoundException e) {
                DrmChecker.report("260105", 0, e.toString());
            }
        }
        // Reached on quit for every type and after the buy page opens, so buying also reports
        // failure.
        DrmChecker.sCallback.onCheckFailed();
    }
}
