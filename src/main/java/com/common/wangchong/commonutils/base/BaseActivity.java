package com.common.wangchong.commonutils.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.wangchong.commonutils.R;
import com.common.wangchong.commonutils.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;

/**
 * Subclasses set their layout in onCreate; initView and then initData run once, right after the
 * first setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected LoadingDialog loadingDialog;
    private boolean initialized;

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        init();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        init();
    }

    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        initView();
        initData();
    }

    public void neadLoading() {
        loadingDialog = new LoadingDialog(this, R.style.Dialog_Transparent);
    }

    public HashMap<String, String> getHashMap() {
        return new HashMap<>();
    }

    /**
     * For Observable.as(...): the subscription is disposed at the lifecycle event matching the one
     * it was made in (onCreate - onDestroy, onResume - onPause, ...).
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    /**
     * Sets the toolbar title; with showBack the left button shows the back arrow and finishes the
     * activity. Without it the left button is left as it is.
     */
    public void initToolBar(Toolbar toolbar, boolean showBack, String title) {
        TextView titleView = toolbar.findViewById(R.id.title);
        titleView.setText(title);
        if (showBack) {
            ImageView back = toolbar.findViewById(R.id.leftNavImg);
            back.setImageResource(R.mipmap.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> finish());
        }
    }
}
