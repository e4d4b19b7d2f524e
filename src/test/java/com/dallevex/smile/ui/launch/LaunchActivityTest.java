/*
 * Starts the app, waits until the model has loaded, and only then builds the splash activity. The
 * main looper is advanced by the splash's 1600 ms, after which exactly one MainActivity must have
 * been started and the splash must be finishing. The home screen is then built from that same
 * intent and must stay open.
 */
package com.dallevex.smile.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallevex.smile.TestApp;
import com.dallevex.smile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import standin.StandIn;

/**
 * Also the README's start command: the app starts from its launcher and reaches the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void splashOpensTheHomeScreenWhenTheModelLoadedBeforeItAttached() throws Exception {
        StandIn.ensureStarted();
        // Waiting here makes the model load before the splash attaches, which is the case this
        // test covers.
        TestApp.awaitModel();
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        // The splash's 1600 ms are counted on the wall clock, which the test does not control.
        shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second start would mean the home screen was opened twice.
        assertNull("one home screen", shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
        splash.destroy();

        // The home screen is built from the intent the splash sent, so any extras it carries are
        // used too.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(home.isFinishing());
    }
}
