package com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 用于跳转到应用市场
 */
public class MarketUtils {


    public static boolean openPlayStore(Context context, boolean isTryBrowser) {
        String link = "com.ixrorix.zerolauncher&referrer=utm_source%3dcom.ixrorix.zerolwp.magiclight%26utm_medium%3dHyperlink%26utm_campaign%3dcom.ixrorix.zerolwp.magiclight";
        return openPlayStoreLink(context, link, isTryBrowser);
    }

    /**
     * @param context
     * @param url 包名、market://链接或网页链接
     * @param isTryBrowser 如果没有安装Google Play，是否尝试使用浏览器打开
     * @return 是否成功打开
     */
    public static boolean openPlayStoreLink(Context context, String url, boolean isTryBrowser) {
        // A null context or an empty link returns false without trying anything.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        boolean result = false;
        boolean playStoreInstalled = isPlayStoreInstalled(context);


        if (playStoreInstalled) { // 安装了Google Play，则使用Google Play打开
            try {
                if (!url.startsWith("market://details?id=")) {
                    if (url.startsWith("http://play.google.com/store/apps/details?id=")) {
                        url = url.replace("http://play.google.com/store/apps/details?id=", "");
                    } else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                        url = url.replace("https://play.google.com/store/apps/details?id=", "");
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        return openInBrowser(context, url);
                    }
                    url = "market://details?id=" + url;
                }

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.android.vending");
                // From an Activity, the store page is kept out of history and cleared when the
                // task is reset. From any other context it needs a new task, which CLEAR_TASK
                // starts fresh.
                if (context instanceof Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                openInBrowser(context, url);
            }
        } else if (isTryBrowser) {
            result = openInBrowser(context, url); // 没有安装Google Play时，允许的话使用浏览器打开
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 判断是否安装了Google Play
     */
    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /**
     * 使用浏览器打开Google Play网页
     */
    private static boolean openInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        boolean result = true;

        if (!url.startsWith("http://play.google.com/store/apps/details?id=")
            && !url.startsWith("https://play.google.com/store/apps/details?id=")) {
            if (url.startsWith("market://details?id=") || (!url.startsWith("http://")
                && !url.startsWith("https://"))) {
                if (url.startsWith("market://details?id=")) {
                    url = url.replace("market://details?id=", "");
                }

                url = "https://play.google.com/store/apps/details?id=" + url;
            }
        }

        try {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (context instanceof Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Returns true unless startActivity throws, for example ActivityNotFoundException when
            // nothing can handle the URI.
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断包是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;

        if (context != null && packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // The returned info is not used; only whether the lookup throws matters.
                // NameNotFoundException or any other exception means not installed, and a null
                // context or name gives false without a lookup.
                pm.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);

                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
}
