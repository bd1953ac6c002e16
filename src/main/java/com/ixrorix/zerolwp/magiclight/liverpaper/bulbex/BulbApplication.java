/*
 * On process start, runs AppInitializer over the application, then calls StatisticsManager.getGOID
 * with the application context.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.app.Application;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jiubang.core.util.AppInitializer;

public class BulbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer appInitializer = new AppInitializer();
        appInitializer.init(this);

        StatisticsManager.getGOID(this.getApplicationContext());
    }

}
