// Stand-in for the statistics SDK's StatisticsManager, which cannot be had here. Only getGOID,
// the one member the app calls, is written: it hands out this device's id.
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatisticsManager {

    /**
     * The device's statistics id: made once, kept in the app's preferences and returned again
     * on every later call.
     */
    public static String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        String id = prefs.getString("goid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("goid", id).commit();
        }
        return id;
    }
}
