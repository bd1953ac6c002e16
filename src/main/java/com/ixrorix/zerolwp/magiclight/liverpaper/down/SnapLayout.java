/*
 * Lays child views out as full-size pages in a row and moves between them by scrolling its own
 * content. Touches flow from onInterceptTouchEvent into onTouchEvent: a horizontal move past the
 * touch slop starts a drag, each later move scrolls by the finger's step, and release picks a page
 * from the fling speed or the nearest page. snapToScreen then starts the Scroller, and
 * computeScroll steps it on each redraw until it finishes. Subclasses follow a gesture through the
 * four empty hooks, which are called in the order start, move, end, settle finished.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid out side by side, each as wide as this layout. A horizontal drag scrolls them and the
 * release settles on a page.
 */
public class SnapLayout extends ViewGroup {

    public interface ScreenChangeListener {
        void onScreenChanged(int screen);
    }

    /**
     * Index of the page settled on or being settled on; snapToScreen sets it when the animation
     * starts, not when it ends.
     */
    protected int currentScreen = 0;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging = false;
    /**
     * True from snapToScreen until computeScroll finds the Scroller done, so onSettleFinished is
     * called once per settle; a touch that stops the animation clears it and that settle reports
     * nothing.
     */
    private boolean settling = false;
    private ScreenChangeListener screenChangeListener;

    public SnapLayout(Context context) {
        super(context);
        init(context);
    }

    public SnapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnScreenChangingListener(ScreenChangeListener listener) {
        this.screenChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The mode of the incoming spec is ignored, so every child is forced to the full size
        // given, even under AT_MOST or UNSPECIFIED.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child i spans x from i * width; with a width of 1080, page 2 covers 2160 to 3240 and
            // shows when scrollX is 2160.
            child.layout(i * width, 0, i * width + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts, so vertical moves stay with the child.
                // Returning true from here sends the rest of the gesture to onTouchEvent.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    startDrag(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already handled this down.
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    startDrag(x);
                }
                if (dragging) {
                    // A finger moving left raises scrollX; from lastX 500 to x 480 scrolls by 20,
                    // bringing later pages into view.
                    scrollBy((int) (lastX - x), 0);
                    lastX = x;
                    // Both distances are measured from the down point, positive when the finger
                    // has moved left or up.
                    onDragMove((int) (downX - x), (int) (downY - y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Velocity in pixels per second; a positive X velocity means the finger moved
                    // right.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    onDragEnd();
                    settle(velocityX);
                }
                // The tracker is recycled at the end of every gesture, dragged or not, and
                // trackMovement obtains a fresh one at the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void trackMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Clearing at each down keeps samples from an earlier gesture out of the velocity.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
        // A touch during the settle animation stops it and grabs the pages where they are.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            settling = false;
            // Setting dragging here makes onInterceptTouchEvent return true on the down itself, so
            // the children never see this gesture.
            dragging = true;
            onDragStart();
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        onDragStart();
    }

    private void settle(float velocityX) {
        int width = getWidth();
        int page;
        // A fling past the minimum speed moves one page, whatever the drag distance, and rightward
        // goes back a page. A slower release rounds to the nearest page: width 1080 and scrollX
        // 1700 gives 1.57, so page 2.
        if (velocityX > minimumFlingVelocity) {
            page = currentScreen - 1;
        } else if (velocityX < -minimumFlingVelocity) {
            page = currentScreen + 1;
        } else if (width > 0) {
            page = Math.round((float) getScrollX() / width);
        } else {
            page = currentScreen;
        }
        snapToScreen(page);
    }

    /**
     * Chooses the page to settle on, tells the listener, and starts the settle animation.
     */
    protected void snapToScreen(int page) {
        // With no children the upper bound is -1, and the max then makes the page 0. A page below
        // 0 or past the last child is clamped here.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        currentScreen = page;
        if (screenChangeListener != null) {
            screenChangeListener.onScreenChanged(page);
        }
        int startX = getScrollX();
        // Scroller takes a distance, not a target; from scrollX 1700 to page 2 at width 1080 the
        // distance is 460. The default duration applies.
        scroller.startScroll(startX, 0, page * getWidth() - startX, 0);
        settling = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs; postInvalidate brings
        // computeScroll back for the next step.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (settling) {
            settling = false;
            onSettleFinished();
        }
    }

    /** Called when a drag starts. */
    protected void onDragStart() {
    }

    /** Called on each drag move with the total distances from the down point. */
    protected void onDragMove(int distanceX, int distanceY) {
    }

    /** Called on release of a drag, before the settle page is chosen. */
    protected void onDragEnd() {
    }

    /** Called when the settle animation ends. */
    protected void onSettleFinished() {
    }
}
