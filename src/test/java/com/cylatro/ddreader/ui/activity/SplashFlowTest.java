/*
 * Drives the launcher screen in Robolectric against the stub API server held by AppTestRunner. The
 * tests cover the privacy dialog, device login, the skip countdown, the permission path and the
 * jump to the main or detail screen. Each test grants or withholds the permissions and starts the
 * activity through launch. It then polls the main looper with waitFor until the background network
 * work shows on screen, and advances the looper clock to run the countdown. Request counts are
 * taken from the size of the server's request log at the start of each check, so requests logged
 * earlier are not counted.
 */
package com.cylatro.ddreader.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.stub.ApiServer;
import com.cylatro.ddreader.utils.ShareUitls;
import com.cylatro.ddreader.utils.UserUtils;
import com.github.dfqin.grantor.PermissionActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SplashFlowTest {
    /**
     * The three permissions the splash screen needs. Most tests grant all of them up front, and
     * the denial test passes three matching results in the same order.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 250 times, sleeping 20 ms and draining the main looper each round so callbacks
     * posted back to the main thread get run. That allows about five seconds. The condition is
     * checked once more after the loop, so one that turned true in the last round still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Counts requests to exactly this path among the log entries from index from to the end. With
     * from taken just before an action, a result of 1 means the action made exactly one such call.
     */
    private int hits(String path, int from) {
        int n = 0;
        for (ApiServer.Hit h : AppTestRunner.api.requests().subList(from, AppTestRunner.api.requests().size())) {
            n += h.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Starts the launcher activity and agrees to the privacy dialog when it shows. */
    private SplashActivity launch(boolean expectDialog) {
        // The dialog seen before this launch is remembered, so a dialog left from an earlier
        // launch in the same test is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup runs create, start and resume, and idling afterwards lets posted work such as
        // showing the dialog run before it is looked for.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectDialog, dialog != before && dialog != null && dialog.isShowing());
        if (expectDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the agree button posted, so the flow after agreeing has begun before the
            // caller goes on.
            ShadowLooper.idleMainLooper();
        }
        return splash;
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started.
     * Each call consumes one entry from the shadow's queue.
     */
    private static String started(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void enableClicks() throws Exception {
        // ButterKnife's debouncer is static and turns itself back on by a message that an earlier test may have left
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null is passed as the receiver.
        enabled.setBoolean(null, true);
    }

    @Test
    public void firstLaunchAgreesLogsInCountsDownThenSecondLaunchSkipsDialogAndLogin() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // Cleared first, so the check below proves the switch request set it.
        Constant.currencyUnit = "";
        int from = AppTestRunner.api.requests().size();
        final SplashActivity splash = launch(true);
        // Agreeing stores false under this key. The default true would come back if nothing had
        // been stored.
        assertFalse(ShareUitls.getBoolean(app, "PraviteDialog", true));
        final TextView skip = splash.findViewById(R.id.activity_home_viewpager_sex_next);
        // Waiting for the skip label gives the background requests time to finish before the
        // counts below are read.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals(1, hits("/user/device-login", from));
        assertTrue(UserUtils.isLogin(app));
        assertEquals(1, hits("/service/check-switch", from));
        assertEquals("书币", Constant.currencyUnit);
        assertEquals("书券", ShareUitls.getString(app, "subUnit", ""));
        final ImageView image = splash.findViewById(R.id.activity_splash_im);
        waitFor(() -> image.getDrawable() != null);
        // Steps the looper clock one second at a time. The label reads 4, 3, 2, 1 and 0 in turn,
        // and nothing starts until the second after 0 has passed.
        for (int n = 4; n >= 0; n--) {
            assertEquals(n + " 跳过", skip.getText().toString());
            assertNull(started(splash));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // isfirst stored as false marks the first launch as done.
        assertFalse(ShareUitls.getBoolean(app, "isfirst", true));
        // The intent the splash built must start MainActivity without it finishing at once.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());

        // In the second launch the stored choice suppresses the dialog, and the saved login means
        // no device login request is made.
        from = AppTestRunner.api.requests().size();
        final SplashActivity second = launch(false);
        final TextView skip2 = second.findViewById(R.id.activity_home_viewpager_sex_next);
        waitFor(() -> skip2.getVisibility() == View.VISIBLE);
        assertEquals(0, hits("/user/device-login", from));
        // Tapping skip opens MainActivity at once instead of waiting for the countdown.
        skip2.performClick();
        assertEquals(MainActivity.class.getName(), started(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNothingLater() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final SplashActivity splash = controller.get();
        final TextView skip = splash.findViewById(R.id.activity_home_viewpager_sex_next);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Back is pressed and the activity is torn down while the countdown runs. Six seconds of
        // looper time then covers more than the five-second countdown, and no activity may start.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(started(splash));
    }

    @Test
    public void deniedPermissionFinishesWithoutMainActivity() {
        // No permissions are granted here, so agreeing leads to the grantor activity.
        SplashActivity splash = launch(true);
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity grantor = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Robolectric shares one started-activity queue, so the system permission request the
        // grantor issues shows up through the splash's shadow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Feeds a denial of all three permissions back to the grantor. The negative button of the
        // androidx dialog it shows is pressed next.
        grantor.onRequestPermissionsResult(64, PERMS, denied);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining ends both activities, and nothing else is started.
        assertTrue(grantor.isFinishing());
        assertTrue(splash.isFinishing());
        assertNull(started(splash));
    }

    @Test
    public void noNetworkGoesStraightToMainActivity() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // With no active network, neither the switch request nor the update request may be made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int from = AppTestRunner.api.requests().size();
        final SplashActivity splash = launch(true);
        // Finishing is the signal here, since there is no countdown to wait for.
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), started(splash));
        assertEquals(0, hits("/service/check-switch", from) + hits("/service/app-update", from));
    }

    @Test
    public void tapOnStartPageOpensItsTarget() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        final SplashActivity splash = launch(true);
        final TextView skip = splash.findViewById(R.id.activity_home_viewpager_sex_next);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Tapping the start image opens the detail of the item the stub server returned, id 101,
        // and finishes the splash.
        splash.findViewById(R.id.activity_splash_im).performClick();
        Intent target = shadowOf(splash).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(101L, target.getLongExtra("comic_id", 0));
        assertTrue(splash.isFinishing());
        // Running six more seconds shows that the countdown does not also open MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(started(splash));
    }
}
