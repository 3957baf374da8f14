/*
 * Boots the app as a fresh process in Robolectric and checks its startup and splash screen. The
 * test resets the ad SDK's static init state and id and clears the default uncaught-exception
 * handler. It then calls Application.onCreate and checks that the ObjectBox store opens, an id is
 * set, the stat service starts and a new crash handler is installed. Finally it launches
 * SplashActivity and checks that its views are bound and an alert dialog is showing.
 */
package com.cylatro.ddreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.cylatro.ddreader.base.BWNApplication;
import com.cylatro.ddreader.ui.activity.SplashActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.com.ad4.quad.ad.QUAD;
import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.stat.BiyiStatService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifestAndTheSplashAsksForPrivacyConsent() throws Exception {
        BWNApplication app = (BWNApplication) RuntimeEnvironment.getApplication();
        // the SDK keeps its state for the whole sandbox: start it afresh as on a new process
        Field initState = AdLoaderFactory.class.getDeclaredField("initState");
        initState.setAccessible(true);
        initState.setInt(null, 0);
        // Emptied so the check after onCreate shows that startup filled it in.
        QUAD.Oaid = "";
        // Cleared so the check after onCreate shows that startup installed its own handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.onCreate();
        // Runs any startup work that onCreate posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();
        assertNotNull("ObjectBox store", app.getBoxStore());
        assertFalse("OAID from the MSA stand-in", QUAD.Oaid.isEmpty());
        // The first started service is expected to be the stat service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BiyiStatService.class.getName(), service.getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("Cockroach"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull("views bound", splash.findViewById(R.id.activity_home_viewpager_sex_next));
        // The most recent dialog is the one the splash screen opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }
}
