/*
 * Robolectric tests of the licence check as the user sees it. Each test starts a check through
 * Drm.check or by launching MainActivity, then steps the main looper to the dialog that should
 * open. It then presses a button and checks the callback flags, or whether MainActivity finishes.
 * The market sign service is faked by binding the market intent to a chosen binder; without one,
 * binding fails. DrmChecker's static state and the service answer are reset around every test, so
 * no check leaks into the next.
 */
package com.huawei.android.sdk.drm;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static veltevia.studio.com.lawweb.R.string.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.huawei.appmarket.MarketDrmSignService;
import com.huawei.appmarket.service.pay.drm.ICallback;
import com.huawei.appmarket.service.pay.drm.IDrmSignServiceStub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import veltevia.studio.com.lawweb.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DrmCheckerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * result[0] records onCheckSuccess, result[1] onCheckFailed.
     */
    private final boolean[] result = new boolean[2];
    private final DrmCheckCallback callback = new DrmCheckCallback() {
        public void onCheckSuccess() { result[0] = true; }
        public void onCheckFailed() { result[1] = true; }
    };

    /**
     * Runs as both setup and teardown: static state survives between tests, and a check left
     * running would make the next check() return early.
     */
    @Before
    @After
    public void end() {
        DrmChecker.setChecking(false);
        MarketDrmSignService.setAnswer(null);
    }

    private static void market(IBinder binder) {
        // Tests that never call this get a failed bind and the no-signature dialog.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.appmarket.drm.GET_SIGN").setPackage("com.huawei.appmarket"),
                new ComponentName("com.huawei.appmarket", "Sign"), binder);
    }

    /** Runs UI tasks till a dialog starts; opens it, checks its text. */
    private AlertDialog next(int message) {
        Intent i;
        // Runs one task at a time, so it stops at the first started dialog and leaves later tasks
        // queued; if the queue empties first, the test fails.
        while ((i = shadowOf(activity).getNextStartedActivity()) == null) {
            assertFalse("no dialog", shadowMainLooper().isIdle());
            shadowMainLooper().runOneTask();
        }
        // Robolectric only records the start, so the activity is built from the intent here to
        // show the dialog.
        Robolectric.buildActivity(DrmDialogActivity.class, i).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowMainLooper().idle();
    }

    private MainActivity mainNotPurchased() {
        // With no answer set, the service replies rtnCode 1, which handleResult turns into the
        // not-purchased dialog.
        market(new MarketDrmSignService().onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        next(drm_dialog_message_waiting);
        return main;
    }

    @Test
    public void notPurchasedQuitFinishesMain() {
        MainActivity main = mainNotPurchased();
        press(next(drm_dialog_message_not_purchased), BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileCheckingFinishesMain() {
        MainActivity main = mainNotPurchased();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notPurchasedBuyOpensMarketAndFails() {
        MainActivity main = mainNotPurchased();
        press(next(drm_dialog_message_not_purchased), BUTTON_POSITIVE);
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", buy.getPackage());
        // The market URI carries the package name as its id query.
        assertEquals(main.getPackageName(), buy.getData().getQueryParameter("id"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void noMarketNoSignatureRetryBindsAgain() {
        Drm.check(activity, "p", "d", "k", callback);
        next(drm_dialog_message_waiting);
        // No idle here: retry calls check() synchronously, and next() runs the tasks it posts.
        next(drm_dialog_message_no_sign).getButton(BUTTON_POSITIVE).performClick();
        next(drm_dialog_message_waiting);
        AlertDialog again = next(drm_dialog_message_no_sign);
        // One unbinding per attempt, each from onConnectFailed after its bind failed.
        assertEquals(2, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        press(again, BUTTON_NEGATIVE);
        assertTrue(result[1]);
    }

    /** The stand-in answers a result signed with this test's own key. */
    private AlertDialog signed(String signedTail) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair keys = g.generateKeyPair();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        // Matches what handleResult builds, dev1 + pkg + id + 42; a non-empty tail signs other
        // text, so verification fails.
        s.update(("dev1pkgid42" + signedTail).getBytes("UTF-8"));
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("rtnCode", "0");
        answer.put("payDeviceId", "dev1");
        answer.put("ts", "42");
        // Flag 0 is Base64.DEFAULT, the mode verify() decodes with.
        answer.put("sign", Base64.encodeToString(s.sign(), 0));
        MarketDrmSignService.setAnswer(answer);
        market(new MarketDrmSignService().onBind(null));
        // getEncoded gives the X.509 form that verify() parses.
        Drm.check(activity, "pkg", "id", Base64.encodeToString(keys.getPublic().getEncoded(), 0), callback);
        return next(drm_dialog_message_waiting);
    }

    @Test
    public void validSignatureSucceedsAndClosesDialog() throws Exception {
        AlertDialog waiting = signed("");
        // The posted tasks must call onCheckSuccess and close the waiting dialog.
        shadowMainLooper().idle();
        assertTrue(result[0]);
        assertFalse(waiting.isShowing());
    }

    @Test
    public void wrongSignatureIsNotPurchased() throws Exception {
        signed("!");
        press(next(drm_dialog_message_not_purchased), BUTTON_NEGATIVE);
        // The exact array also proves onCheckSuccess never ran.
        assertArrayEquals(new boolean[] {false, true}, result);
    }

    @Test
    public void cancelWaitingInterruptsAndIgnoresLateResult() throws Exception {
        final ICallback[] held = new ICallback[1];
        market(new IDrmSignServiceStub() {
            // Holds the callback without answering, so the check stays waiting until the test
            // answers by hand.
            public void signDataWithCallback(Map data, ICallback cb) { held[0] = cb; }
        });
        Drm.check(activity, "p", "d", "k", callback);
        // cancel() reaches onAction(0), which starts the interrupted dialog at once.
        next(drm_dialog_message_waiting).cancel();
        AlertDialog interrupted = next(drm_dialog_message_interrupted);
        // If it were handled, an empty map would read as rtnCode "null", a not-purchased result.
        held[0].onResult(new HashMap<String, String>()); // not purchased, too late
        shadowMainLooper().idle();
        // No further dialog starting shows the late result was ignored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(interrupted, BUTTON_NEGATIVE);
        // Quitting the interrupted dialog reports failure.
        assertTrue(result[1]);
    }
}
