/*
 * Opens the about screen and checks that tapping its back image finishes it. The first assert
 * shows it was not already finishing before the tap.
 */
package com.calmelin.android.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even one whose assert failed.
        Databases.reset();
    }

    @Test
    public void backFinishes() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(about.isFinishing());
        about.findViewById(R.id.imageBack).performClick();
        assertTrue(about.isFinishing());
    }
}
