/*
 * Hosts the promotion pages in a cycling WeatherDetailScrollGroup and closes the hosting
 * SalesPromotionActivity on a strong horizontal swipe. onScrolled records whether the current drag
 * is mainly in the positive x direction, and finishes at once past half the view width.
 * onScrollFinished finishes if the last recorded drag was forward. Both casts require the context
 * to be a SalesPromotionActivity.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrorix.zerolwp.magiclight.R;
import com.ixrorix.zerolwp.magiclight.scroller.WeatherDetailScrollGroup;

public class SalesPromotionView extends LinearLayout implements WeatherDetailScrollGroup.ScrollListener {

  private WeatherDetailScrollGroup scrollGroup;
  private Context context;
  private int currentPage = 0;

  /**
   * Written by onScrolled and read by onScrollFinished; it stays false until the first scroll.
   */
  public boolean swipingForward;

  public SalesPromotionView(Context context) {
    super(context);
    initView(context);
  }

  public SalesPromotionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    View view = LayoutInflater.from(context).inflate(R.layout.salepromotion, null);
    // The layout's root must itself be a WeatherDetailScrollGroup, or this cast throws.
    scrollGroup = (WeatherDetailScrollGroup) view;
    scrollGroup.setCycleMode(true);
    scrollGroup.refresh();
    scrollGroup.setEventListener(this);
    addView(scrollGroup);
  }

  @Override
  public void onPageSelected(WeatherDetailScrollGroup weatherDetailScrollGroup, int page) {

  }

  @Override
  public void onScrollStarted(WeatherDetailScrollGroup weatherDetailScrollGroup, int page) {

  }

  @Override
  public void onScrollEnded(WeatherDetailScrollGroup weatherDetailScrollGroup, int page) {

  }

  @Override
  public void onScrollFinished() {
    if (swipingForward) {
      ((SalesPromotionActivity) SalesPromotionView.this.context).finish();
    }
  }

  @Override
  public void onScrolled(int distanceX, int distanceY) {
    // Example: with width 1080, distanceX 600 and distanceY 40 give 600 > 40, so the drag is
    // forward, and 600 > 540 finishes now. A distanceX of 300 only marks the drag as forward and
    // leaves finishing to onScrollFinished. Any negative distanceX clears the flag.
    if (distanceX > Math.abs(distanceY)) {
      swipingForward = true;
      if (distanceX > this.getWidth() / 2) {
        ((SalesPromotionActivity) SalesPromotionView.this.context).finish();
      }
    } else {
      swipingForward = false;
    }
  }
}
