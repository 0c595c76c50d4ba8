/*
 * Relative layout that stretches an optional descendant with the ad_clicked_shadow id over its own
 * area. After the normal measure pass it remeasures that view to the layout's size minus the
 * view's margins. After the normal layout pass it repositions the view. Both hooks look the view
 * up by id on each pass and skip it when it is absent. The cast of its params assumes the view's
 * parent is a RelativeLayout.
 */
package com.mx.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AdRelativeLayout extends RelativeLayout {

    public AdRelativeLayout(Context context) {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Remeasuring after super.onMeasure replaces the size RelativeLayout gave the shadow; a
        // 300x200 layout with 10px margins on every side gives a 280x180 shadow.
        View shadow = findViewById(ResourceIds.Id.ad_clicked_shadow);
        if (shadow!=null){
            RelativeLayout.LayoutParams params = (LayoutParams) shadow.getLayoutParams();
            int w = getMeasuredWidth() - params.leftMargin - params.rightMargin;
            int h = getMeasuredHeight() - params.topMargin - params.bottomMargin;

            shadow.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so this placement replaces RelativeLayout's. Only the top
        // margin is used for the position here; l, t, r and b are in the parent's coordinates.
        super.onLayout(changed, l, t, r, b);
        View shadow = findViewById(ResourceIds.Id.ad_clicked_shadow);
        if (shadow!=null){
            RelativeLayout.LayoutParams params = (LayoutParams) shadow.getLayoutParams();
            // With l=0, t=0, r=300, b=200 and a top margin of 10, the shadow is placed at
            // (0,10)-(300,200), which is 300x190, though onMeasure sized it 280x180.
            shadow.layout(0,params.topMargin,r - l,b - t);
        }
    }

}
