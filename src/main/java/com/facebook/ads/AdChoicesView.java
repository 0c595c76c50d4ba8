/*
 * Builds the ad's choices badge, either as a plain label or as an icon that widens on a tap to
 * reveal the label. The constructor reads the ad's text, icon and settings, lays out the children,
 * and installs a touch listener whose action depends on the expanded flag. expand() animates the
 * view's width and the label's width together, then after 3 s animates both back and clears the
 * flag. That flag is the only state that the constructor, the listener and the animations share.
 */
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

import com.facebook.ads.internal.LinkOpener;

/**
 * Shows the ad's choices label, optionally behind an icon. A tap on the icon widens the view to
 * reveal the label, and a tap while the label shows opens the link.
 */
public class AdChoicesView extends RelativeLayout {
    /**
     * Kept so the child views can be created and the touch listener can open the link.
     */
    private final Context context;
    private final NativeAd nativeAd;
    /**
     * Supplies the density that turns the icon size, margins and padding from dp into pixels.
     */
    private final DisplayMetrics displayMetrics;
    /**
     * expand() measures this exact string, so it must stay equal to the label's text or the widths
     * will not match.
     */
    private String adChoicesText;
    private TextView label;
    /**
     * True while the label is shown. It decides whether a tap opens the link or expands first.
     */
    private boolean expanded = false;

    /**
     * iconOnly asks for the collapsed icon form. It takes effect only when the ad supplies an
     * icon; otherwise the label shows at once and the view starts expanded.
     */
    public AdChoicesView(Context context, NativeAd adData, boolean iconOnly) {
        super(context);
        
        this.context = context;
        this.nativeAd = adData;
        this.displayMetrics = this.context.getResources().getDisplayMetrics();

        // Under these adData checks the view stays empty and hidden, with no touch listener.
        if (this.nativeAd.isAdLoaded() && !this.nativeAd.getSettings().showsAdChoices()) {
            // GONE also removes the view from layout, so it takes no space in its parent.
            this.setVisibility(View.GONE);
        } else {
            // Get relevant data from the ad
            this.adChoicesText = this.nativeAd.getAdChoicesText();
            // isEmpty treats both null and "" as missing, so either one falls back to the default
            // text.
            if (TextUtils.isEmpty(this.adChoicesText)) {
                this.adChoicesText = "AdChoices";
            }
            // A null icon sends the layout to the label-only branch below, even when iconOnly is
            // true.
            final NativeAd.Image adChoicesIcon = this.nativeAd.getAdChoicesIcon();

            // Add an onclick listener to this view
            LayoutParams layout = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The listener covers the whole view, so a tap on the icon and a tap on the label act
            // the same way.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean consumeEvent = false;
                    // Only ACTION_DOWN acts and is consumed. Other events return false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        consumeEvent = true;

                        // The flag is read at tap time, so a tap during the expand animation or
                        // during its 3 s hold opens the link.
                        if (AdChoicesView.this.expanded) {
                            // Tapping on the link will open its URL
                            if (!TextUtils.isEmpty(AdChoicesView.this.nativeAd.getAdChoicesLinkUrl())) {
                                // The placement id comes from adData, the same object that is held
                                // in nativeAd.
                                LinkOpener.open(AdChoicesView.this.context,
                                        Uri.parse(AdChoicesView.this.nativeAd.getAdChoicesLinkUrl()), adData.getPlacementId());
                            }
                        } else {
                            // Tapping on the icon will expand into the link
                            AdChoicesView.this.expand();
                        }
                    }

                    return consumeEvent;
                }
            });

            // Add the label view
            this.label = new TextView(this.context);
            // The label is added first, so the icon added later is drawn above it where the two
            // overlap.
            this.addView(this.label);
            RelativeLayout.LayoutParams labelLayout =
                    new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

            // Show icon if image was loaded from the ad
            if (iconOnly && adChoicesIcon != null) {
                // Add the icon view
                ImageView icon = this.addIcon(adChoicesIcon);
                // Pins the label to the view's right edge, so as the view widens, the label's
                // growing width opens out leftward from that edge.
                labelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, icon.getId());
                // Zero width hides the label until the expand animation widens it.
                labelLayout.width = 0;

                // The box is the icon size plus 4 dp across and 2 dp down, converted to pixels.
                // Example: a 16 by 16 icon at density 2 gives 40 by 36.
                layout.width =
                        Math.round((adChoicesIcon.getWidth() + 4) * this.displayMetrics.density);
                layout.height =
                        Math.round((adChoicesIcon.getHeight() + 2) * this.displayMetrics.density);

                // Starts collapsed, so the first tap expands the view instead of opening the link.
                this.expanded = false;
            } else {
                // The label is already visible, so the first tap opens the link.
                this.expanded = true;
            }
            // In the label-only branch the size stays WRAP_CONTENT and follows the label text.
            this.setLayoutParams(layout);

            // Centres the label vertically in the fixed-height box of the icon form.
            labelLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            this.label.setLayoutParams(labelLayout);
            this.label.setSingleLine();
            this.label.setText(this.adChoicesText);
            // The one-argument setTextSize takes sp. expand() reads the size back with
            // getTextSize, which returns pixels, so its measurement matches the drawn size.
            this.label.setTextSize(10f);
            // An opaque grey, given as ARGB with alpha FF.
            this.label.setTextColor(0xFFBDC1C9);
        }
    }

    /**
     * Adds the icon at its dp size converted to pixels, pinned left and centred vertically, with a
     * 4 dp margin on the left and 2 dp on the other sides. A 16 by 16 icon at density 2 becomes 32
     * by 32 pixels, with margins of 8, 4, 4 and 4.
     */
    private ImageView addIcon(NativeAd.Image adChoicesIcon) {
        ImageView icon = new ImageView(this.context);

        this.addView(icon);
        RelativeLayout.LayoutParams iconLayout =
                new RelativeLayout.LayoutParams(
                        Math.round(adChoicesIcon.getWidth() * this.displayMetrics.density),
                        Math.round(adChoicesIcon.getHeight() * this.displayMetrics.density));

        // Add Margins so label can be aligned
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        iconLayout.setMargins(
                Math.round(4 * this.displayMetrics.density),
                Math.round(2 * this.displayMetrics.density),
                Math.round(2 * this.displayMetrics.density),
                Math.round(2 * this.displayMetrics.density));

        icon.setLayoutParams(iconLayout);

        // The icon view is laid out and attached before its image is requested, and it is returned
        // for the label's layout rule.
        NativeAd.downloadAndDisplayImage(adChoicesIcon, icon);
        return icon;
    }

    /**
     * Widens the view by the label's measured width plus 4 dp over 300 ms. After 3 s it shrinks
     * back if still expanded. Example: start 40 px, text 100 px and density 2 give an end width of
     * 148.
     */
    private void expand() {
        // A fresh Paint set to the label's pixel size measures the text at the size the label
        // draws it.
        Paint paint = new Paint();
        paint.setTextSize(this.label.getTextSize());
        int expandedLabelWidth = Math.round(
                paint.measureText(this.adChoicesText) + 4 * this.displayMetrics.density);
        // startWidth is captured once. Both animations interpolate from it, and the collapse
        // returns the view to exactly this width.
        final int startWidth = this.getWidth();
        final int endWidth = startWidth + expandedLabelWidth;

        // Set before animating, so a tap during or after the expansion opens the link.
        this.expanded = true;
        Animation widthAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1. Halfway through the 40 to 148 example, the
                // view is 40 + 108 × 0.5 = 94 px wide and the label is 54 px.
                int newWidth = (int) (startWidth +
                        (endWidth - startWidth) * interpolatedTime);
                ViewGroup.LayoutParams layout =
                        AdChoicesView.this.getLayoutParams();
                layout.width = newWidth;
                AdChoicesView.this.requestLayout();

                layout = AdChoicesView.this.label.getLayoutParams();
                // The label gets exactly the width added beyond the start width.
                layout.width = newWidth - startWidth;
                AdChoicesView.this.label.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the animation changes the view's bounds,
                // not only how it is drawn.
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
                        // expanded is cleared only here, so the collapse runs once per expansion.
                        if (AdChoicesView.this.expanded) {
                            // Cleared before collapsing, so the next tap expands again.
                            AdChoicesView.this.expanded = false;
                            Animation anim = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    // The reverse run: halfway it gives 148 + (40 - 148) × 0.5 =
                                    // 94 px, and at the end the label is back to 0 width.
                                    int newWidth = (int) (endWidth +
                                            (startWidth - endWidth) * interpolatedTime);
                                    ViewGroup.LayoutParams layout =
                                            AdChoicesView.this.getLayoutParams();
                                    layout.width = newWidth;
                                    AdChoicesView.this.requestLayout();

                                    layout = AdChoicesView.this.label.getLayoutParams();
                                    layout.width = newWidth - startWidth;
                                    AdChoicesView.this.label.requestLayout();
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };

                            anim.setDuration(300);
                            // Holds the collapsed last frame, as the expansion's fill-after held
                            // the widened one.
                            anim.setFillAfter(true);
                            AdChoicesView.this.startAnimation(anim);
                        }
                    }
                }, 3000);
            }
        });
        // The widen and the collapse both last 300 ms.
        widthAnimation.setDuration(300);
        // Fill-after keeps the last frame instead of snapping back when the animation ends.
        widthAnimation.setFillAfter(true);

        this.startAnimation(widthAnimation);
    }
}
