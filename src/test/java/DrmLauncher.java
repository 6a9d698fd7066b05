import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.huawei.android.sdk.drm.DrmDialogActivity;
import com.huawei.appmarket.MarketDrmSignService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import veltevia.studio.com.lawweb.MainActivity;

/** Starts the app, the market stand-in in place of AppGallery, and quits its dialog. */
@RunWith(RobolectricTestRunner.class)
public class DrmLauncher {

    /**
     * Runs main-thread tasks one at a time and opens each started DRM dialog, printing its text.
     * It stops at a dialog with a visible quit button or when nothing is left to run.
     */
    @Test
    public void start() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        Intent market = new Intent("com.huawei.appmarket.drm.GET_SIGN").setPackage("com.huawei.appmarket");
        // Routes the market sign intent to MarketDrmSignService, so binding succeeds without the
        // market installed.
        app.setComponentNameAndServiceForBindServiceForIntent(market, new ComponentName(
                "com.huawei.appmarket", "Sign"), new MarketDrmSignService().onBind(market));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        Button quit = null;
        while (quit == null || quit.getVisibility() != View.VISIBLE) {
            Intent i = app.getNextStartedActivity();
            if (i == null) {
                if (looper.isIdle()) break;
                looper.runOneTask();
                continue;
            }
            // setup() runs create through resume, which shows the dialog.
            Robolectric.buildActivity(DrmDialogActivity.class, i).setup();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            quit = d.getButton(BUTTON_NEGATIVE);
            System.out.println("dialog: " + shadowOf(d).getMessage() + " buttons:"
                    + text(d.getButton(BUTTON_POSITIVE)) + text(quit));
        }
        System.out.println("press:" + text(quit));
        quit.performClick();
        looper.idle();
        System.out.println("MainActivity finished: " + main.isFinishing());
    }

    private static String text(Button b) {
        // Hidden buttons print nothing, as on the waiting dialog.
        return b.getVisibility() == View.VISIBLE ? " [" + b.getText() + "]" : "";
    }
}
