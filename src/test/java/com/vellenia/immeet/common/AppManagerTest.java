/*
 * Drives three EntranceActivity screens through Robolectric and follows AppManager's stack. It
 * checks the count and the top after creation, then two finishActivity() calls marking the top two
 * as finishing and exposing the first, then a destroyed screen not coming back, and finally
 * finishAllActivity() finishing the rest and leaving the stack empty.
 */
package com.vellenia.immeet.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellenia.immeet.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens' stack: BaseActivity pushes on create and leaves on destroy; finishActivity() closes the top ones. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void stackAsScreensUseIt() {
        AppManager manager = AppManager.getAppManager();
        // Clears whatever the shared manager still holds, so the counts below start from zero.
        manager.finishAllActivity();
        Activity first = Robolectric.setupActivity(EntranceActivity.class);
        Activity second = Robolectric.setupActivity(EntranceActivity.class);
        // Kept as a controller, unlike the first two, so the test can later take it through pause,
        // stop and destroy.
        ActivityController<EntranceActivity> third = Robolectric.buildActivity(EntranceActivity.class).setup();
        assertEquals(3, manager.currentActivityCount());
        assertSame(third.get(), manager.currentActivity());

        // as RegisterOfPasswordAct: two calls close the two screens on top
        manager.finishActivity();
        manager.finishActivity();
        assertTrue(third.get().isFinishing() && second.isFinishing());
        assertFalse(first.isFinishing());
        assertSame(first, manager.currentActivity());
        // After destroy, only the first screen is still counted.
        third.pause().stop().destroy();
        assertEquals(1, manager.currentActivityCount());

        manager.finishAllActivity();
        assertTrue(first.isFinishing());
        assertNull(manager.currentActivity());
        assertEquals(0, manager.currentActivityCount());
    }
}
