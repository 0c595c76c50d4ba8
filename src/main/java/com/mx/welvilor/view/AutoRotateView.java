/*
 * Keeps an image spinning with the loading_rotate animation while it is shown, and stops it when
 * it is not. Visibility changes, whether set on this view or reported for an ancestor, are the
 * only triggers and route into startRotationIfIdle or stopRotation. The animation field doubles as
 * the running flag: the end listener restarts only while it is non-null, and stopRotation clears
 * it.
 */
package com.mx.welvilor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mx.welvilor.R;

@SuppressLint("AppCompatCustomView")
public class AutoRotateView extends ImageView {

    private Animation animation;

    public AutoRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged also fires when an ancestor changes, and visibility then belongs to
        // that ancestor, so this view's own visibility is checked too; a visible parent around a
        // hidden child must not start spinning.
        if (visibility == View.VISIBLE && this.getVisibility() == View.VISIBLE) {
            startRotationIfIdle();
        } else {
            stopRotation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopRotation();
        } else {
            startRotationIfIdle();
        }
    }

    private void startRotationIfIdle() {
        // A non-null attached animation means a rotation is already running, so showing the view
        // twice does not stack a second animation.
        if (getAnimation() == null) {
            startRotation();
        }
    }

    private void startRotation() {
        // Each round loads a new Animation and stores it in the field, which is what the end
        // listener tests before starting the next round.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // restart while rotation has not been stopped
                if (AutoRotateView.this.animation != null)
                    startRotation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void stopRotation() {
        // The field is cleared first, so any later onAnimationEnd sees null and does not start
        // another round.
        animation = null;
        clearAnimation();
    }
}
