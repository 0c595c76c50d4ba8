/*
 * Base screen that inflates the subclass's layout. If that layout has a view with id toolbar, it
 * is installed as the action bar with an empty title and a back arrow that acts like the Back key.
 */
package com.mx.welvilor.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mx.welvilor.R;
import com.mx.welvilor.utils.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected ActionBar actionBar;

    private boolean transparentStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Must follow setContentView, since the toolbar is looked up in the inflated layout.
        setupToolbar();

    }

    private void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Removes the extra start inset between the back arrow and the toolbar's content.
            toolbar.setContentInsetStartWithNavigation(0);

            if (transparentStatusBar) {
                applyTransparentStatusBar();
            }
        }
    }

    private void applyTransparentStatusBar() {
        // Only applies on API 19 and 20, where the status bar is made transparent through
        // StatusBarUtils; other versions are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up press as handled, so the superclass never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract int getLayoutId();

}
