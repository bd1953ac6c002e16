/*
 * A full-screen promotion page built from SalesPromotionView, with a download button that opens a
 * store details page in the Google Play app. Displaying the page once stores false under
 * "sales_promotion", so DownLoadActivity stops opening it automatically. finish clears
 * DownLoadActivity.salesPromotionShown. The view can also close the activity itself when the user
 * swipes far enough.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ixrorix.zerolwp.magiclight.R;

import java.util.List;

public class SalesPromotionActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SalesPromotionView salesPromotionView = new SalesPromotionView(this);
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    salesPromotionView.setLayoutParams(layoutParams);
    setContentView(salesPromotionView);

    Button downloadBtn = (Button) salesPromotionView.findViewById(R.id.download_button);
    bindDownloadButton(downloadBtn);

    // Stored in onCreate rather than on a button press, so merely displaying the page counts as
    // shown.
    DownLoadActivity.saveSalesPromotionFlag("sales_promotion", false, this.getApplicationContext());

  }

  private void bindDownloadButton (Button downloadBtn) {
    downloadBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without the Play app the button only shows a toast. Unlike MarketUtils, there is no
        // browser fallback here.
        if (isAppInstalled("com.android.vending")){
          openUri("market://details?id=com.gtp.zerolwp",
                  "com.android.vending");
        }else {
          Toast.makeText(SalesPromotionActivity.this,getResources().getString(R.string.install_google_play), Toast.LENGTH_SHORT).show();
        }
      }

    });
  }

  /**
   * Resolves a market search intent restricted to the given package. The package counts as
   * installed only if it has an activity handling that VIEW intent with CATEGORY_DEFAULT; a null
   * or empty result means false.
   */
  private boolean isAppInstalled(String packagename) {
    Uri uri = Uri.parse("market://search?q=" + getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setPackage(packagename);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    PackageManager pm = getPackageManager();
    List<ResolveInfo> resolveinfo = pm.queryIntentActivities(intent, 0);
    if (resolveinfo != null && resolveinfo.size() != 0) {
      return true;
    }
    return false;
  }

  public void openUri(String uriLink, String packageName) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriLink));
      intent.setPackage(packageName);
      // NEW_TASK puts the store page in its own task. A missing handler shows the mark_cannot_use
      // toast; any other failure is only logged.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getApplicationContext(), R.string.mark_cannot_use, Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Reset after super.finish so DownLoadActivity may show the promotion again in this process,
    // although the stored false flag already blocks its automatic launch.
    DownLoadActivity.salesPromotionShown = false;
  }

}
