/*
 * Footer for a paged list that moves between four states: LOADED (idle), LOADING (spinner), RELOAD
 * (tap-to-retry text) and NO_MORE (end text). startLoading moves LOADED to LOADING, handleResult
 * turns a ResultCode into LOADED, NO_MORE or RELOAD, and a tap while in RELOAD returns to LOADING.
 * The state field changes at once, but the view updates for the three result states are posted to
 * run later, while showLoading changes the views directly. Both constructors do the same setup and
 * start in LOADED.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.data.ResultCode;
import com.mx.welvilor.view.circularprogress.CircularProgressBar;

public class HomeFooterView extends FrameLayout implements View.OnClickListener {

    public enum State {
        LOADED, LOADING, RELOAD, NO_MORE
    }

    /**
     * Guards every transition: startLoading and clicks check it before acting, so it must always
     * match the last show or hide call.
     */
    private State state;

    private CircularProgressBar progressBar;
    private TextView descriptionView;

    public HomeFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context mContext = getContext();

        LayoutInflater.from(mContext).inflate(R.layout.home_footer, this, true);
        setBackgroundColor(mContext.getResources().getColor(R.color.gray_f1));

        progressBar = findViewById(R.id.progress_bar);
        descriptionView = findViewById(R.id.desc);

        // The whole footer is clickable, but onClick does something only in RELOAD.
        setOnClickListener(this);

        state = State.LOADED;
    }

    public HomeFooterView(Context context) {
        super(context);
        Context mContext = getContext();

        LayoutInflater.from(mContext).inflate(R.layout.home_footer, this, true);
        setBackgroundColor(mContext.getResources().getColor(R.color.gray_f1));

        progressBar = findViewById(R.id.progress_bar);
        descriptionView = findViewById(R.id.desc);

        setOnClickListener(this);

        state = State.LOADED;
    }

    @Override
    public void onClick(View v) {
        if (state == State.RELOAD) {
            showLoading();
        }
    }

    public void startLoading() {
        // Calls while already LOADING, RELOAD or NO_MORE are ignored, so repeated load triggers do
        // not restart the spinner; only handleResult or a retry tap leaves those states.
        if (state == State.LOADED) {
            showLoading();
        }
    }

    public void handleResult(ResultCode code) {
        // Every code other than RET_OK and RET_NO_MORE is treated as a failure and shows the retry
        // text.
        switch (code) {
            case RET_OK:
                // 成功加载下一页也算加载完成
                hideLoading();
                break;
            case RET_NO_MORE:
                showNoMore();
                break;
            default:
                showReload();
                break;
        }
    }

    private void setState(State state) {
        this.state = state;
    }

    private void hideLoading() {
        setState(State.LOADED);
        // The state is set before the post, so a startLoading call arriving before the runnable
        // runs already sees LOADED.
        this.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(INVISIBLE);
                descriptionView.setVisibility(INVISIBLE);
            }
        });
    }

    private void showLoading() {
        setState(State.LOADING);
        progressBar.setVisibility(VISIBLE);
        descriptionView.setVisibility(INVISIBLE);
    }

    private void showReload() {
        setState(State.RELOAD);
        this.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(INVISIBLE);
                descriptionView.setVisibility(VISIBLE);

                // The retry text and the end text share one TextView, so colour and text are set
                // each time rather than once.
                descriptionView.setTextColor(getContext().getResources().getColor(R.color.black_3a));
                descriptionView.setText(R.string.tap_reload);
            }
        });
    }

    private void showNoMore() {
        setState(State.NO_MORE);
        this.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(INVISIBLE);
                descriptionView.setVisibility(VISIBLE);

                descriptionView.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
                descriptionView.setText(R.string.no_more_video);
            }
        });
    }
}
