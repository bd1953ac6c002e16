/*
 * Turns the SnapLayout hooks into ScrollListener calls, passing along the page that is current
 * when each hook runs. Every listener call is skipped while no listener is set. In cycle mode
 * snapToScreen wraps the chosen page by the child count before the base class clamps it.
 */
package com.ixrorix.zerolwp.magiclight.scroller;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrorix.zerolwp.magiclight.liverpaper.down.SnapLayout;

/**
 * SnapLayout that reports its scrolling to a ScrollListener and can wrap around from the last
 * page to the first.
 */
public class WeatherDetailScrollGroup extends SnapLayout {

    public interface ScrollListener {
        void onPageSelected(WeatherDetailScrollGroup group, int page);

        void onScrollStarted(WeatherDetailScrollGroup group, int page);

        void onScrollEnded(WeatherDetailScrollGroup group, int page);

        void onScrollFinished();

        void onScrolled(int distanceX, int distanceY);
    }

    private boolean cycleMode = false;
    private ScrollListener scrollListener;

    public WeatherDetailScrollGroup(Context context) {
        super(context);
    }

    public WeatherDetailScrollGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycleMode(boolean cycleMode) {
        this.cycleMode = cycleMode;
    }

    public void setEventListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Jumps back to the first page with no animation and without telling either listener.
     */
    public void refresh() {
        currentScreen = 0;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    protected void snapToScreen(int page) {
        int count = getChildCount();
        if (cycleMode && count > 0) {
            // The double modulo keeps negative pages in range: with 3 children, page -1 gives 2
            // and page 3 gives 0, so a fling past either end wraps.
            page = ((page % count) + count) % count;
        }
        super.snapToScreen(page);
        if (scrollListener != null) {
            // This reads currentScreen after the base class has clamped it, so the page matches
            // the one given to ScreenChangeListener.
            scrollListener.onPageSelected(this, currentScreen);
        }
    }

    @Override
    protected void onDragStart() {
        if (scrollListener != null) {
            scrollListener.onScrollStarted(this, currentScreen);
        }
    }

    @Override
    protected void onDragMove(int distanceX, int distanceY) {
        if (scrollListener != null) {
            scrollListener.onScrolled(distanceX, distanceY);
        }
    }

    @Override
    protected void onDragEnd() {
        // SnapLayout calls this before choosing the settle page, so the page here is still the one
        // the drag started from.
        if (scrollListener != null) {
            scrollListener.onScrollEnded(this, currentScreen);
        }
    }

    @Override
    protected void onSettleFinished() {
        if (scrollListener != null) {
            scrollListener.onScrollFinished();
        }
    }
}
