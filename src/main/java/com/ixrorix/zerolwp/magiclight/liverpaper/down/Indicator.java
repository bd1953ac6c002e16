/*
 * Draws a centered row of page dots, one ImageView per page, and marks the current page by
 * swapping that dot's image to the selected drawable. Horizontal layout is done by hand: after the
 * normal LinearLayout pass, each dot is moved so the row is centered with a fixed 20-pixel gap.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.down;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorix.zerolwp.magiclight.R;

public class Indicator extends LinearLayout{
     private Context context;
     private int count;

    public Indicator(Context context, AttributeSet attrs) {
        // When inflated from XML, count stays 0, so initIndicators returns before adding any dot.
        super(context, attrs);
        initIndicators(context);
    }

    public Indicator(Context context, int count) {
        super(context);
        this.count = count;
        initIndicators(context);
    }

    private void initIndicators(Context context) {
        this.context = context;

        if(count < 1) return;
        setGravity(Gravity.CENTER);
        for(int i =0;i<count;i++){
            ImageView imageView = new ImageView(this.context);
            imageView.setTag(i);
            imageView.setImageResource(R.drawable.indicator);
            addView(imageView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        if(count == 0) return;
        // Assumes every dot is as wide as the first one. Only x positions change below; each dot
        // keeps the top and bottom from the parent layout pass.
        int width = getChildAt(0).getWidth() * count;
        // Worked example: width 400 with 3 dots of 10px gives (400 - 30 - 2*20) / 2 = 165. The
        // dots are then placed at 165, 195 and 225, with a 30px step (dot width plus 20).
        int leftParent = (getWidth() - width - (count - 1) * 20) / 2;
        int step = getChildAt(0).getWidth() + 20;

        for(int i = 0;i<count;i++){
            ImageView child = (ImageView) getChildAt(i);
            child.layout(leftParent+i*step,child.getTop(),leftParent+i*step + child.getWidth(),child.getBottom());
        }

    }

    /**
     * Gives dot i the selected image and every other dot the normal one; an i outside 0..count-1
     * leaves all dots normal.
     */
    public void setPosition(int i){
        int count = getChildCount();
        for(int k=0;k<count;k++){
            ImageView child = (ImageView) getChildAt(k);
            if(k == i){
                child.setImageResource(R.drawable.indicator_select);
            }else{
             child.setImageResource(R.drawable.indicator);
            }
        }
    }

}
