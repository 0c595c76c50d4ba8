/*
 * Overlays a load-failure panel and a loading spinner, switching between the two. Every
 * constructor builds the same tree: a centered vertical column holding a message and a rounded
 * purple card with tap-to-reload text, plus a 25 dp indeterminate CircularProgressBar centered on
 * top. Each then starts in the light theme and the loading state. showLoading hides the column and
 * clears the background; showContent and showFailure reveal it and apply the theme, which for DARK
 * also tints the background. Tapping the card returns to loading before the ReloadListener is
 * called.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.utils.DensityUtils;
import com.mx.welvilor.view.circularprogress.CircularProgressBar;

public class ReloadLayout extends FrameLayout implements View.OnClickListener {

    private CircularProgressBar progressBar;
    private LinearLayout contentLayout;
    private TextView descText;
    private ReloadListener reloadListener;
    /**
     * Read only by applyTheme when content is shown; the theme setters change the spinner color at
     * once but the background only on the next showContent.
     */
    private Theme theme;

    private enum Theme {
        LIGHT, DARK
    }

    /**
     * Callback set through setReloadCallback and invoked on each tap of the reload card.
     */
    public  interface ReloadListener {
        void onReload();
    }

    /**
     * Four-argument variant, which FrameLayout offers from API level 21. The other three
     * constructors repeat this body step for step, so any change to the tree has to be made in all
     * four.
     */
    public ReloadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Context ctx = this.getContext();

        contentLayout = new LinearLayout(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity.CENTER on FrameLayout.LayoutParams centers the whole column in this frame,
        // whatever size the frame ends up with.
        lp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        descText = new TextView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        descText.setLayoutParams(lp2);
        // Default message until showFailure or setDesc replaces it.
        descText.setText(R.string.fail_to_load_video);
        descText.setTextColor(getResources().getColor(R.color.gray_b4));
        // One-argument setTextSize is in sp, so the message scales with the user's font setting.
        descText.setTextSize(15);
        contentLayout.addView(descText);

        // The card is the tap target; its child TextView has no click listener, so taps on the
        // text fall through to the card.
        CardView reloadBtn = new CardView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A 20 dp gap separates the card from the message above it in the column.
        lp3.topMargin = DensityUtils.dpToPx(20);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        reloadBtn.setLayoutParams(lp3);
        reloadBtn.setOnClickListener(this);
        reloadBtn.setRadius(DensityUtils.dpToPx(16));
        reloadBtn.setCardBackgroundColor(getResources().getColor(R.color.purple));
        contentLayout.addView(reloadBtn);

        TextView reloadText = new TextView(ctx);
        // Unqualified LayoutParams resolves to FrameLayout.LayoutParams here, which suits CardView
        // because it is a FrameLayout. The margins act as the button's 16 dp side padding and 7 dp
        // vertical padding.
        LayoutParams lp4 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp4.rightMargin = lp4.leftMargin = DensityUtils.dpToPx(16);
        lp4.topMargin = lp4.bottomMargin = DensityUtils.dpToPx(7);
        reloadText.setLayoutParams(lp4);
        reloadText.setText(R.string.tap_reload);
        reloadText.setTextColor(getResources().getColor(android.R.color.white));
        reloadText.setTextSize(16);
        reloadBtn.addView(reloadText);

        // Added after the column, so it draws above it. Both are centered and overlap, and their
        // visibility decides which one is seen.
        progressBar = new CircularProgressBar(ctx);
        LayoutParams lp5 = new LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
        lp5.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp5);
        progressBar.setColor(getResources().getColor(R.color.gray_c6));
        progressBar.setIndeterminate(true);
        this.addView(progressBar);

        // Must run after progressBar is created, because setLightTheme sets the spinner color.
        setLightTheme();
        // Every new layout starts in the loading state with the column hidden.
        showLoading();

        theme = Theme.LIGHT;
    }

    /**
     * Same tree and starting state as the four-argument constructor.
     */
    public ReloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Context ctx = this.getContext();

        contentLayout = new LinearLayout(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        descText = new TextView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        descText.setLayoutParams(lp2);
        descText.setText(R.string.fail_to_load_video);
        descText.setTextColor(getResources().getColor(R.color.gray_b4));
        descText.setTextSize(15);
        contentLayout.addView(descText);

        CardView reloadBtn = new CardView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.topMargin = DensityUtils.dpToPx(20);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        reloadBtn.setLayoutParams(lp3);
        reloadBtn.setOnClickListener(this);
        reloadBtn.setRadius(DensityUtils.dpToPx(16));
        reloadBtn.setCardBackgroundColor(getResources().getColor(R.color.purple));
        contentLayout.addView(reloadBtn);

        TextView reloadText = new TextView(ctx);
        LayoutParams lp4 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp4.rightMargin = lp4.leftMargin = DensityUtils.dpToPx(16);
        lp4.topMargin = lp4.bottomMargin = DensityUtils.dpToPx(7);
        reloadText.setLayoutParams(lp4);
        reloadText.setText(R.string.tap_reload);
        reloadText.setTextColor(getResources().getColor(android.R.color.white));
        reloadText.setTextSize(16);
        reloadBtn.addView(reloadText);

        progressBar = new CircularProgressBar(ctx);
        LayoutParams lp5 = new LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
        lp5.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp5);
        progressBar.setColor(getResources().getColor(R.color.gray_c6));
        progressBar.setIndeterminate(true);
        this.addView(progressBar);

        setLightTheme();
        showLoading();

        theme = Theme.LIGHT;
    }

    /**
     * Inflation from XML uses this constructor; it builds the same tree as the others.
     */
    public ReloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Context ctx = this.getContext();

        contentLayout = new LinearLayout(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        descText = new TextView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        descText.setLayoutParams(lp2);
        descText.setText(R.string.fail_to_load_video);
        descText.setTextColor(getResources().getColor(R.color.gray_b4));
        descText.setTextSize(15);
        contentLayout.addView(descText);

        CardView reloadBtn = new CardView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.topMargin = DensityUtils.dpToPx(20);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        reloadBtn.setLayoutParams(lp3);
        reloadBtn.setOnClickListener(this);
        reloadBtn.setRadius(DensityUtils.dpToPx(16));
        reloadBtn.setCardBackgroundColor(getResources().getColor(R.color.purple));
        contentLayout.addView(reloadBtn);

        TextView reloadText = new TextView(ctx);
        LayoutParams lp4 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp4.rightMargin = lp4.leftMargin = DensityUtils.dpToPx(16);
        lp4.topMargin = lp4.bottomMargin = DensityUtils.dpToPx(7);
        reloadText.setLayoutParams(lp4);
        reloadText.setText(R.string.tap_reload);
        reloadText.setTextColor(getResources().getColor(android.R.color.white));
        reloadText.setTextSize(16);
        reloadBtn.addView(reloadText);

        progressBar = new CircularProgressBar(ctx);
        LayoutParams lp5 = new LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
        lp5.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp5);
        progressBar.setColor(getResources().getColor(R.color.gray_c6));
        progressBar.setIndeterminate(true);
        this.addView(progressBar);

        setLightTheme();
        showLoading();

        theme = Theme.LIGHT;
    }

    /**
     * Constructor for instances created in code; it builds the same tree as the others.
     */
    public ReloadLayout(Context context) {
        super(context);

        Context ctx = this.getContext();

        contentLayout = new LinearLayout(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        descText = new TextView(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        descText.setLayoutParams(lp2);
        descText.setText(R.string.fail_to_load_video);
        descText.setTextColor(getResources().getColor(R.color.gray_b4));
        descText.setTextSize(15);
        contentLayout.addView(descText);

        CardView reloadBtn = new CardView(ctx);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.topMargin = DensityUtils.dpToPx(20);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        reloadBtn.setLayoutParams(lp3);
        reloadBtn.setOnClickListener(this);
        reloadBtn.setRadius(DensityUtils.dpToPx(16));
        reloadBtn.setCardBackgroundColor(getResources().getColor(R.color.purple));
        contentLayout.addView(reloadBtn);

        TextView reloadText = new TextView(ctx);
        LayoutParams lp4 = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp4.rightMargin = lp4.leftMargin = DensityUtils.dpToPx(16);
        lp4.topMargin = lp4.bottomMargin = DensityUtils.dpToPx(7);
        reloadText.setLayoutParams(lp4);
        reloadText.setText(R.string.tap_reload);
        reloadText.setTextColor(getResources().getColor(android.R.color.white));
        reloadText.setTextSize(16);
        reloadBtn.addView(reloadText);

        progressBar = new CircularProgressBar(ctx);
        LayoutParams lp5 = new LayoutParams(DensityUtils.dpToPx(25), DensityUtils.dpToPx(25));
        lp5.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp5);
        progressBar.setColor(getResources().getColor(R.color.gray_c6));
        progressBar.setIndeterminate(true);
        this.addView(progressBar);

        setLightTheme();
        showLoading();

        theme = Theme.LIGHT;
    }

    /**
     * Sets the message and then reveals the column. The new text stays for later showContent
     * calls, because nothing restores the default.
     */
    public void showFailure(String desc) {

        setDesc(desc);
        showContent();
    }

    /**
     * Reveals the column with whatever message is current. INVISIBLE rather than GONE keeps the
     * spinner counted when FrameLayout measures, so a wrap_content frame keeps the same size in
     * both states.
     */
    public void showContent() {
        applyTheme();
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the background to transparent, undoing any DARK tint from applyTheme, then hides the
     * column and shows the spinner. The column stays INVISIBLE, not GONE, so it still takes part
     * in measuring.
     */
    public void showLoading() {

        setBackgroundColor(getResources()
                .getColor(android.R.color.transparent));

        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to loading before onReload runs. If the callback calls showFailure synchronously,
     * the failure panel is the final state and is not hidden by a later showLoading.
     */
    @Override
    public void onClick(View v) {
        showLoading();
        reloadListener.onReload();
    }

    /**
     * Replaces any earlier callback; only one listener is held.
     */
    public void setReloadCallback(ReloadListener callback) {
        reloadListener = callback;
    }

    /**
     * Changes only the text, not visibility; follow it with showContent, or call showFailure
     * instead, to show the message.
     */
    public void setDesc(String desc) {
        descText.setText(desc);
    }

    /**
     * LIGHT leaves the background untouched, so it stays whatever was last set, which is
     * transparent after showLoading. DARK covers the frame with black_a60; e.g. setDarkTheme()
     * followed by showFailure(msg) puts the panel on a dimmed backdrop.
     */
    private void applyTheme() {
        switch (theme) {
            case LIGHT:
                break;
            case DARK:
                setBackgroundColor(getResources().getColor(R.color.black_a60));
                break;
        }
    }

    /**
     * Recolors the spinner at once. A dark background already applied stays until showLoading
     * clears it, because the LIGHT branch of applyTheme sets no color.
     */
    public void setLightTheme() {
        theme = Theme.LIGHT;
        progressBar.setColor(getResources().getColor(R.color.gray_c6));
    }

    /**
     * Recolors the spinner at once; the dark background appears only at the next showContent or
     * showFailure.
     */
    public void setDarkTheme() {
        theme = Theme.DARK;
        progressBar.setColor(getResources().getColor(R.color.white_a80));
    }
}
