package com.ixrorix.zerolwp.magiclight.liverpaper.setting;

import android.app.Activity;

/**
 * Screen opened by the setting icon of the start screen. It holds no settings.
 */
public class SettingActivity extends Activity {
}
