/*
 * Checks with Robolectric that getInstance follows the most recently created activity. Destroying
 * an older activity while a newer one runs leaves the newer one in place, and destroying the last
 * leaves null.
 */
package com.pelteto.appclong;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void getInstanceGivesTheRunningActivityUntilItIsDestroyed() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(first.get(), MainActivity.getInstance());

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // first is destroyed after second's onCreate, so this exercises the instance == this guard
        // in onDestroy.
        first.destroy();
        assertSame(second.get(), MainActivity.getInstance());

        second.destroy();
        assertNull(MainActivity.getInstance());
    }
}
