/*
 * Shows a swipeable preview screen whose main button does one of two things: it opens the system
 * live-wallpaper picker for this app's bulb wallpaper service, or it sends the user to the store
 * page of the launcher package it checks for. onCreate chooses the button's text and action, and
 * onRestart chooses them again, so returning after installing the launcher switches the button to
 * wallpaper setup. A settings icon opens SettingActivity. On first creation the activity may also
 * open SalesPromotionActivity. Two things guard this: the static salesPromotionShown flag within
 * the process, and a stored "sales_promotion" preference that SalesPromotionActivity sets to false
 * through saveSalesPromotionFlag.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrorix.zerolwp.magiclight.R;
import com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle.MarketUtils;
import com.ixrorix.zerolwp.magiclight.liverpaper.setting.SettingActivity;

import java.util.List;

public class DownLoadActivity extends Activity {

    /**
     * Static, so it spans activity instances in the process. It is set before the promotion is
     * launched and cleared by SalesPromotionActivity.finish, which keeps a recreated
     * DownLoadActivity from stacking a second promotion while one is still open.
     */
    public static boolean salesPromotionShown = false;
    private ComponentName componentName = null;
    private String launcherPackage = null;

    private Button goButton;

    private ImageView settingIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DownloadShowView downloadShowView = new DownloadShowView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadShowView.setLayoutParams(layoutParams);
        setContentView(downloadShowView);
        goButton = (Button) downloadShowView.findViewById(R.id.go_to_down_btn);
        //判断是否安装了ZL，如果安装过，则改成设置壁纸
        if (isPackageInstalled("com.ixrorix.zerolauncher")) {
            // The launcher is present as a home activity, so the button opens the live-wallpaper
            // picker for this package's BulbWallpaperService.
            goButton.setText(R.string.set_wallpaper);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLiveWallpaper(DownLoadActivity.this, "com.ixrorix.zerolwp.magiclight", "com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbWallpaperService");
                }
            });
        } else {
            // The launcher is not found. isTryBrowser is true, so openPlayStore falls back to the
            // web store page when the Play app is absent.
            goButton.setText(R.string.down_load_zerolauncher);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUtils.openPlayStore(DownLoadActivity.this, true);
                }
            });
        }

        // Looked up on the activity, which finds it in the content view set above.
        settingIcon = (ImageView) findViewById(R.id.go_to_setting_iv);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownLoadActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // The promotion opens once: it stores false under "sales_promotion" when shown.
        if (!salesPromotionShown && getSharedPreferences("sales_promotion", Context.MODE_PRIVATE)
                .getBoolean("sales_promotion", true)) {
            // Set before startActivity so that a second onCreate in the same process, for example
            // after rotation, does not launch another promotion while the preference is still
            // true.
            salesPromotionShown = true;
            startActivity(new Intent(this, SalesPromotionActivity.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the onCreate check each time the activity returns from being stopped, so
        // installing the launcher from the store and coming back turns the button into wallpaper
        // setup. The click listener is replaced, not added.
        if (isPackageInstalled("com.ixrorix.zerolauncher")) {
            goButton.setText(R.string.set_wallpaper);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLiveWallpaper(DownLoadActivity.this, "com.ixrorix.zerolwp.magiclight", "com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbWallpaperService");
                }
            });
        } else {
            goButton.setText(R.string.down_load_zerolauncher);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketUtils.openPlayStore(DownLoadActivity.this, true);
                }
            });
        }
    }

    public static void setLiveWallpaper(Activity activity, String packageName, String className) {
        Intent intent;
        ComponentName component = new ComponentName(packageName, className);
        // Below API 16 this branch opens the generic live-wallpaper chooser without a preselected
        // component. From API 16 the change intent carries the component in
        // EXTRA_LIVE_WALLPAPER_COMPONENT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        }
        // Started for result with request code 1, so the caller must pass an Activity.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lists activities that handle ACTION_MAIN with the HOME and DEFAULT categories, which are
     * installed home screens. A package with no such activity therefore counts as not installed.
     * Entries with a null info, package or class name are skipped, and the first match also stores
     * its package and component in the fields.
     */
    private boolean isPackageInstalled(String packagename) {
        final PackageManager packageManager = getPackageManager();

        boolean found = false;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        final List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo res : list) {
            if (res == null || res.activityInfo == null
                    || res.activityInfo.packageName == null || res.activityInfo.name == null) {
                continue;
            }
            final String packageName = res.activityInfo.packageName;
            if (packageName.equals(packagename)) {
                launcherPackage = packageName;
                componentName = new ComponentName(packageName, res.activityInfo.name);
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Writes to the same preference file that onCreate reads; key "sales_promotion" with false
     * stops the automatic promotion on later launches. commit writes synchronously, and a null
     * context or preferences object makes the call a no-op.
     */
    public static void saveSalesPromotionFlag(String key, boolean flag, Context context) {
        if (context != null) {
            SharedPreferences prefs =
                    context.getSharedPreferences("sales_promotion", Context.MODE_PRIVATE);
            if (prefs != null) {
                prefs.edit().putBoolean(key, flag).commit();
            }
        }
    }


}
