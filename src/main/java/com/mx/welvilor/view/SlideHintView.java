/*
 * Builds a pill-shaped purple hint: a CardView holding one centered horizontal row, with an
 * UpAndDownView bouncing arrow on the left and the slide_to_next text on the right. Both
 * constructors build the identical tree and keep no other state, and the arrow and text views stay
 * reachable through two package-visible fields.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.utils.DensityUtils;

public class SlideHintView extends CardView {

    UpAndDownView arrowView;
    TextView hintText;

    /**
     * Takes a style attribute. The body matches the Context-only constructor line for line, so
     * edits belong in both.
     */
    public SlideHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Context ctx = this.getContext();
        this.setCardBackgroundColor(getResources().getColor(R.color.purple));
        // 27 / 2f keeps the half and gives a 13.5 dp radius; the integer division 27 / 2 would
        // give 13.
        this.setRadius(DensityUtils.dpToPx(27 / 2f));

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the row inside the card, so any extra card width or height is split evenly on
        // both sides.
        lp.gravity = Gravity.CENTER;
        content.setLayoutParams(lp);
        this.addView(content);

        // The arrow measures itself from its bitmap, so WRAP_CONTENT here takes that size.
        arrowView = new UpAndDownView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp from the card's left edge; the text mirrors this with 10 dp on the right, so the
        // row is padded evenly on both sides.
        lp2.leftMargin = DensityUtils.dpToPx(10);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        arrowView.setLayoutParams(lp2);
        content.addView(arrowView);

        hintText = new TextView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        // Only 3 dp separates the arrow from the text, keeping them close together.
        lp3.leftMargin = DensityUtils.dpToPx(3);
        lp3.rightMargin = DensityUtils.dpToPx(10);
        hintText.setLayoutParams(lp3);
        hintText.setText(R.string.slide_to_next);
        // One-argument setTextSize is in sp.
        hintText.setTextSize(14);
        hintText.setTextColor(getResources().getColor(android.R.color.white));
        content.addView(hintText);
    }

    /**
     * Constructor for code only; it builds the same tree as the three-argument one.
     */
    public SlideHintView(Context context) {
        super(context);

        Context ctx = this.getContext();
        this.setCardBackgroundColor(getResources().getColor(R.color.purple));
        this.setRadius(DensityUtils.dpToPx(27 / 2f));

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        content.setLayoutParams(lp);
        this.addView(content);

        arrowView = new UpAndDownView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = DensityUtils.dpToPx(10);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        arrowView.setLayoutParams(lp2);
        content.addView(arrowView);

        hintText = new TextView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.leftMargin = DensityUtils.dpToPx(3);
        lp3.rightMargin = DensityUtils.dpToPx(10);
        hintText.setLayoutParams(lp3);
        hintText.setText(R.string.slide_to_next);
        hintText.setTextSize(14);
        hintText.setTextColor(getResources().getColor(android.R.color.white));
        content.addView(hintText);
    }
}
