/*
 * Touch surface laid over a feed item that turns gestures into InteractionCallback calls. A
 * full-size LikeView sits underneath and every touch goes through the GestureHandler: a single tap
 * spawns a heart at the touch point and reports onTapLike, a fling with horizontal velocity below
 * -50 reports onSwipeUp, and a long press shows a DislikeView overlay and reports onDislikeShown.
 * The overlay's answer hides it again and is forwarded as onDislikeChosen. The callback must be
 * set before the first gesture, and the four constructors do identical setup.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class InteractiveLayout extends FrameLayout implements DislikeView.DislikeCallback {

    public interface InteractionCallback {
        void onTapLike();
        void onDislikeChosen(boolean dislike);
        void onDislikeShown();
        void onSwipeUp();
    }

    /**
     * Fills the layout, so tap coordinates from this view are also valid coordinates for drawing
     * hearts.
     */
    private LikeView likeView;
    private GestureHandler gestureHandler;
    private InteractionCallback callback;
    /**
     * Created lazily by getDislikeView; null until the first long press.
     */
    private DislikeView dislikeView ;

    /**
     * The gesture listener below is the same in every constructor; only the superclass call
     * differs.
     */
    public InteractiveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Context mContext = getContext();

        likeView = new LikeView(mContext);
        likeView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(likeView);

        // The callback field is read at gesture time, so a callback set after construction is
        // still used.
        gestureHandler = new GestureHandler(mContext, new GestureHandler.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Coordinates are truncated to whole pixels before being passed to LikeView as
                // floats.
                int x = (int) e.getX(), y = (int) e.getY();
                likeView.addParticle(x, y);
                // Returning true after reporting reports the tap as handled.
                callback.onTapLike();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the horizontal velocity is tested: -80 triggers, while -30 or any positive
                // value does not, whatever the vertical velocity.
                if (velocityX < -50) {
                    callback.onSwipeUp();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showDislikeView();
            }
        });

        // Every touch is logged and handed to the gesture handler, whose result decides whether
        // this view consumes the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("InteractiveLayout", "onTouch: " + event.getAction());
                return gestureHandler.onTouchEvent(event);
            }
        });
    }

    /**
     * Same setup as the four-argument constructor.
     */
    public InteractiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context mContext = getContext();

        likeView = new LikeView(mContext);
        likeView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(likeView);

        gestureHandler = new GestureHandler(mContext, new GestureHandler.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX(), y = (int) e.getY();
                likeView.addParticle(x, y);
                callback.onTapLike();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityX < -50) {
                    callback.onSwipeUp();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showDislikeView();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("InteractiveLayout", "onTouch: " + event.getAction());
                return gestureHandler.onTouchEvent(event);
            }
        });
    }

    /**
     * Same setup as the four-argument constructor.
     */
    public InteractiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context mContext = getContext();

        likeView = new LikeView(mContext);
        likeView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(likeView);

        gestureHandler = new GestureHandler(mContext, new GestureHandler.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX(), y = (int) e.getY();
                likeView.addParticle(x, y);
                callback.onTapLike();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityX < -50) {
                    callback.onSwipeUp();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showDislikeView();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("InteractiveLayout", "onTouch: " + event.getAction());
                return gestureHandler.onTouchEvent(event);
            }
        });
    }

    /**
     * Same setup as the four-argument constructor.
     */
    public InteractiveLayout(Context context) {
        super(context);
        Context mContext = getContext();

        likeView = new LikeView(mContext);
        likeView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(likeView);

        gestureHandler = new GestureHandler(mContext, new GestureHandler.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX(), y = (int) e.getY();
                likeView.addParticle(x, y);
                callback.onTapLike();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityX < -50) {
                    callback.onSwipeUp();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showDislikeView();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("InteractiveLayout", "onTouch: " + event.getAction());
                return gestureHandler.onTouchEvent(event);
            }
        });
    }

    /**
     * Added after the LikeView, so the overlay is drawn above it and gets taps first; its callback
     * is this layout, which relays the answer outward.
     */
    private View getDislikeView() {
        if (null == dislikeView) {
            // created lazily on first use
            dislikeView = new DislikeView(getContext());
            FrameLayout.LayoutParams framelayoutparam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dislikeView.setLayoutParams(framelayoutparam);
            dislikeView.setDislikeCallback(this);
            addView(dislikeView);
        }
        return dislikeView;
    }

    /**
     * The overlay is created once and then only made visible again, so repeated long presses reuse
     * the same instance.
     */
    private void showDislikeView(){
        View itemView = getDislikeView();
        itemView.setVisibility(VISIBLE);
        callback.onDislikeShown();
    }

    /**
     * INVISIBLE keeps the overlay laid out but stops it drawing and taking touches, so gestures
     * reach this layout again.
     */
    private void hideDislikeView(boolean dislike){
        View itemView = getDislikeView();
        itemView.setVisibility(INVISIBLE);
        callback.onDislikeChosen(dislike);

    }


    /**
     * Every gesture path calls this callback without a null check.
     */
    public void setInteractiveCallback(InteractionCallback interactionCallback) {
        this.callback = interactionCallback;
    }

    /**
     * DislikeView reports true for a tap on its menu and false for a tap on the blank area; both
     * hide the overlay.
     */
    @Override
    public void onDislikeChosen(boolean dislike) {
        hideDislikeView(dislike);
    }
}
