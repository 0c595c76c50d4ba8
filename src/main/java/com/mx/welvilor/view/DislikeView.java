/*
 * Full-size transparent overlay that shows the layout_dislike menu centred on top of whatever it
 * covers. The menu and the overlay itself share one click handler, which tells them apart by view
 * tag: tag 1 on the menu, tag 2 on the overlay. A menu tap reports true to the DislikeCallback and
 * a tap anywhere else reports false. Both constructors build the same children.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.welvilor.R;

public class DislikeView extends FrameLayout implements View.OnClickListener {

    public interface DislikeCallback {
        void onDislikeChosen(boolean chosen);
    }

    private DislikeCallback dislikeCallback;

    public DislikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        // Inflated without attaching, so the layout's own root parameters are replaced below by
        // wrap-content ones centred in the overlay.
        View popupMenu = LayoutInflater.from(getContext()).inflate(R.layout.layout_dislike, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        popupMenu.setLayoutParams(params);
        popupMenu.setTag(1);  // 1 值 为点击菜单选项
        addView(popupMenu);

        popupMenu.setOnClickListener(this);
        setTag(2); // 值为点击空白区域
        setOnClickListener(this);

    }

    public DislikeView(Context context) {
        super(context);
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        View popupMenu = LayoutInflater.from(getContext()).inflate(R.layout.layout_dislike, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        popupMenu.setLayoutParams(params);
        popupMenu.setTag(1);  // 值为点击菜单选项
        addView(popupMenu);

        popupMenu.setOnClickListener(this);
        setTag(2);//值为点击空白区域
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is stored as an Integer and unboxed here; any tag other than 1 counts as a tap
        // on the blank area.
        switch ((int) v.getTag()) {
            case 1: // 点击 dislike
                dislikeCallback.onDislikeChosen(true);
                break;
            default: // 点击空白
                dislikeCallback.onDislikeChosen(false);
                break;
        }

    }

    /**
     * The callback is invoked on every click without a null check, so it has to be set before the
     * overlay can receive taps.
     */
    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

}
