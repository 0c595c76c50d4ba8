package com.facebook.ads;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.internal.m.s;

/**
 * Shows the ad's choices label, optionally behind an icon. A tap on the icon widens the view to
 * reveal the label, and a tap while the label shows opens the link.
 */
public class b extends RelativeLayout {
    private final Context a;
    private final m b_3;
    private final DisplayMetrics c;
    private String f;
    private TextView e;
    /**
     * True while the label is shown. It decides whether a tap opens the link or expands first.
     */
    private boolean d = false;

    public b(Context context, m adData, boolean iconOnly) {
        super(context);
        
        this.a = context;
        this.b_3 = adData;
        this.c = this.a.getResources().getDisplayMetrics();

        // Under these adData checks the view stays empty and hidden, with no touch listener.
        if (this.b_3.d() && !this.b_3.a().h()) {
            this.setVisibility(View.GONE);
        } else {
            // Get relevant data from the ad
            this.f = this.b_3.q();
            if (TextUtils.isEmpty(this.f)) {
                this.f = "AdChoices";
            }
            final m.a_2 adChoicesIcon = this.b_3.o();

            // Add an onclick listener to this view
            LayoutParams layout = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean consumeEvent = false;
                    // Only ACTION_DOWN acts and is consumed. Other events return false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        consumeEvent = true;

                        if (b.this.d) {
                            // Tapping on the link will open its URL
                            if (!TextUtils.isEmpty(b.this.b_3.p())) {
                                s.a(b.this.a, Uri.parse(b.this.b_3.p()), adData.w());
                            }
                        } else {
                            // Tapping on the icon will expand into the link
                            b.this.a();
                        }
                    }

                    return consumeEvent;
                }
            });

            // Add the label view
            this.e = new TextView(this.a);
            this.addView(this.e);
            RelativeLayout.LayoutParams labelLayout =
                    new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

            // Show icon if image was loaded from the ad
            if (iconOnly && adChoicesIcon != null) {
                // Add the icon view
                ImageView icon = this.a(adChoicesIcon);
                labelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, icon.getId());
                // Zero width hides the label until the expand animation widens it.
                labelLayout.width = 0;

                // The box is the icon size plus 4 dp across and 2 dp down, converted to pixels.
                // Example: a 16 by 16 icon at density 2 gives 40 by 36.
                layout.width =
                        Math.round((adChoicesIcon.b() + 4) * this.c.density);
                layout.height =
                        Math.round((adChoicesIcon.c() + 2) * this.c.density);

                this.d = false;
            } else {
                this.d = true;
            }
            this.setLayoutParams(layout);

            // -1 is RelativeLayout.TRUE for verb-only rules.
            labelLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            this.e.setLayoutParams(labelLayout);
            this.e.setSingleLine();
            this.e.setText(this.f);
            this.e.setTextSize(10f);
            this.e.setTextColor(0xFFBDC1C9);
        }
    }

    private ImageView a(m.a_2 adChoicesIcon) {
        ImageView icon = new ImageView(this.a);

        this.addView(icon);
        RelativeLayout.LayoutParams iconLayout =
                new RelativeLayout.LayoutParams(
                        Math.round(adChoicesIcon.b() * this.c.density),
                        Math.round(adChoicesIcon.c() * this.c.density));

        // Add Margins so label can be aligned
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        iconLayout.setMargins(
                Math.round(4 * this.c.density),
                Math.round(2 * this.c.density),
                Math.round(2 * this.c.density),
                Math.round(2 * this.c.density));

        icon.setLayoutParams(iconLayout);

        m.a(adChoicesIcon, icon);
        return icon;
    }

    /**
     * Widens the view by the label's measured width plus 4 dp over 300 ms. After 3 s it shrinks
     * back if still expanded. Example: start 40 px, text 100 px and density 2 give an end width of
     * 148.
     */
    private void a() {
        Paint paint = new Paint();
        paint.setTextSize(this.e.getTextSize());
        int expandedLabelWidth = Math.round(
                paint.measureText(this.f) + 4 * this.c.density);
        final int startWidth = this.getWidth();
        final int endWidth = startWidth + expandedLabelWidth;

        // Set before animating, so a tap during or after the expansion opens the link.
        this.d = true;
        Animation widthAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newWidth = (int) (startWidth +
                        (endWidth - startWidth) * interpolatedTime);
                ViewGroup.LayoutParams layout =
                        b.this.getLayoutParams();
                layout.width = newWidth;
                b.this.requestLayout();

                layout = b.this.e.getLayoutParams();
                // The label gets exactly the width added beyond the start width.
                layout.width = newWidth - startWidth;
                b.this.e.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        widthAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the looper of the thread ending the animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (b.this.d) {
                            // Cleared before collapsing, so the next tap expands again.
                            b.this.d = false;
                            Animation anim = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    int newWidth = (int) (endWidth +
                                            (startWidth - endWidth) * interpolatedTime);
                                    ViewGroup.LayoutParams layout =
                                            b.this.getLayoutParams();
                                    layout.width = newWidth;
                                    b.this.requestLayout();

                                    layout = b.this.e.getLayoutParams();
                                    layout.width = newWidth - startWidth;
                                    b.this.e.requestLayout();
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };

                            anim.setDuration(300);
                            anim.setFillAfter(true);
                            b.this.startAnimation(anim);
                        }
                    }
                }, 3000);
            }
        });
        widthAnimation.setDuration(300);
        // Fill-after keeps the last frame instead of snapping back when the animation ends.
        widthAnimation.setFillAfter(true);

        this.startAnimation(widthAnimation);
    }
}
