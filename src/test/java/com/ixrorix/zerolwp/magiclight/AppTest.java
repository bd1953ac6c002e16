/*
 * Starts the app under Robolectric and checks two startup effects: the manifest's application
 * class is used, and a "goid" value is stored in the "statistics" preferences.
 */
package com.ixrorix.zerolwp.magiclight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationStartsAndTakesStatisticsId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BulbApplication);
        // The test expects startup to write this value itself, since nothing here stores it.
        assertNotNull(app.getSharedPreferences("statistics", Context.MODE_PRIVATE)
                .getString("goid", null));
    }
}
