/*
 * Builds the preview screen. It inflates the launcher layout, takes that layout's SnapLayout of
 * pages, and adds an Indicator row beneath it with one dot per page. It listens for SnapLayout
 * screen changes and passes each new screen index to the Indicator, which highlights that dot; the
 * first dot is highlighted at start.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.ixrorix.zerolwp.magiclight.R;

public class DownloadShowView extends LinearLayout implements SnapLayout.ScreenChangeListener {
    private Context context;
    private SnapLayout snapLayout;
    private LinearLayout indicatorContainer;
    private Indicator indicator;

    public DownloadShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DownloadShowView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated with a null parent and then added to this LinearLayout, so no parent-based
        // layout params are applied to the root during inflation.
        View inflateView = LayoutInflater.from(context).inflate(R.layout.launcher, null);
        snapLayout = (SnapLayout) inflateView.findViewById(R.id.download_show_image);
        indicatorContainer = (LinearLayout) inflateView.findViewById(R.id.indicator_container);
        // The dot count is fixed here from the pages present right after inflation; any page added
        // to the SnapLayout later gets no dot.
        indicator = new Indicator(context, snapLayout.getChildCount());
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.topMargin = DrawUtils.dip2px(20);
        indicator.setLayoutParams(indicatorParams);
        indicator.setGravity(Gravity.CENTER);
        indicatorContainer.addView(indicator);
        this.addView(inflateView);
        snapLayout.setOnScreenChangingListener(this);

        indicator.setPosition(0);

    }

    @Override
    public void onScreenChanged(int screen) {
        // An index with no matching dot leaves every dot unselected.
        indicator.setPosition(screen);
    }
}
