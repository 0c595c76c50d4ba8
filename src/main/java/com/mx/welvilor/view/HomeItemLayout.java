/*
 * Feed card: a full-width RatioImageView with a semi-transparent title bar overlaid on its bottom
 * edge. setFeed resets the card for a new item, gives the image the next palette colour to show
 * until the picture arrives, passes the feed's size ratio to the image view, hides the title and
 * starts the image load with this card as listener. The title becomes visible only when the load
 * completes. The four constructors build identical children.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.data.Feed;
import com.mx.welvilor.utils.DensityUtils;
import com.mx.welvilor.utils.ImageLoadHelper;

public class HomeItemLayout extends FrameLayout implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * Colours handed out in turn as the placeholder and flash colour of each card, via nextColor.
     */
    private static final String[] PALETTE = new String[]{  // 轮播颜色数组
            "#87807F", "#BEDAED", "#EAD8B5", "#D2C0BF", "#E8B4BB",
            "#C0B6DC", "#A3B9D9", "#B2C899", "#DED9D9", "#B6765A"};

    /**
     * Static, so one counter is shared by every card: consecutive setFeed calls on any cards step
     * through the palette in order, and nothing resets it.
     */
    private static int colorIndex = 0;

    private static final int nextColor() {
        // The counter is post-incremented and wrapped by the array length; for example the twelfth
        // call reads index 11 and picks 11 % 10 = 1, the second entry.
        return Color.parseColor(PALETTE[(colorIndex++) % PALETTE.length]);
    }

    private RatioImageView imageView;
    private TextView titleView;

    public HomeItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Context mContext = getContext();

        imageView = new RatioImageView(mContext);
        // Full width, with height decided by RatioImageView's own measuring.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView);

        titleView = new TextView(mContext);
        // Pinned to the bottom and added after the image, so FrameLayout draws it above the lower
        // part of the picture.
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.BOTTOM;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setBackgroundColor(getResources().getColor(R.color.black_transparent));
        // Padding is given in dp and converted to pixels: 8 dp left and right, 5 dp top and
        // bottom.
        int paddingH = DensityUtils.dpToPx(8);
        int paddingV = DensityUtils.dpToPx(5);
        titleView.setPadding(paddingH, paddingV, paddingH, paddingV);
        // The single-argument setTextSize is in scaled pixels.
        titleView.setTextSize(15);
        titleView.setTextColor(getResources().getColor(android.R.color.white));
        // Long descriptions stop at two lines and end in an ellipsis.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    /**
     * Same child setup as the four-argument constructor.
     */
    public HomeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context mContext = getContext();

        imageView = new RatioImageView(mContext);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView);

        titleView = new TextView(mContext);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.BOTTOM;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setBackgroundColor(getResources().getColor(R.color.black_transparent));
        int paddingH = DensityUtils.dpToPx(8);
        int paddingV = DensityUtils.dpToPx(5);
        titleView.setPadding(paddingH, paddingV, paddingH, paddingV);
        titleView.setTextSize(15);
        titleView.setTextColor(getResources().getColor(android.R.color.white));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    /**
     * Same child setup as the four-argument constructor.
     */
    public HomeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context mContext = getContext();

        imageView = new RatioImageView(mContext);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView);

        titleView = new TextView(mContext);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.BOTTOM;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setBackgroundColor(getResources().getColor(R.color.black_transparent));
        int paddingH = DensityUtils.dpToPx(8);
        int paddingV = DensityUtils.dpToPx(5);
        titleView.setPadding(paddingH, paddingV, paddingH, paddingV);
        titleView.setTextSize(15);
        titleView.setTextColor(getResources().getColor(android.R.color.white));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    /**
     * Same child setup as the four-argument constructor.
     */
    public HomeItemLayout(Context context) {
        super(context);
        Context mContext = getContext();

        imageView = new RatioImageView(mContext);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView);

        titleView = new TextView(mContext);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.BOTTOM;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setBackgroundColor(getResources().getColor(R.color.black_transparent));
        int paddingH = DensityUtils.dpToPx(8);
        int paddingV = DensityUtils.dpToPx(5);
        titleView.setPadding(paddingH, paddingV, paddingH, paddingV);
        titleView.setTextSize(15);
        titleView.setTextColor(getResources().getColor(android.R.color.white));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    public void setFeed(Feed feed) {
        // setLoadingInfo has to run before the bitmap arrives, because it sets the ratio and the
        // crop flag that RatioImageView reads when measuring and when the bitmap is set.
        imageView.setAnimColor(nextColor());
        imageView.setLoadingInfo(feed);
        titleView.setText(feed.getDescription());
        titleView.setVisibility(INVISIBLE);
        // Resource id 0 clears the previous picture, so a reused card shows its colour rather than
        // the old image while loading.
        imageView.setImageResource(0);
        // This card is the load listener, and of its callbacks only onLoadingComplete acts.
        ImageLoadHelper.loadImage(imageView, feed, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Only a successful load reveals the title; failed or cancelled loads leave it hidden.
        titleView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
