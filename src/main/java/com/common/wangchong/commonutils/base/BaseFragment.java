/*
 * Keeps the context given in onAttach. Each time the fragment's view is created, it inflates the
 * subclass's layout id, calls initView on the new view and then initData, and returns the view.
 * neadLoading builds its dialog from that kept context.
 */
package com.common.wangchong.commonutils.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.wangchong.commonutils.R;
import com.common.wangchong.commonutils.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;

/**
 * The view is inflated from attachLayoutId(); initView and then initData run on each new view.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected LoadingDialog loadingDialog;

    /**
     * Boxed, but unboxed when passed to inflate, so returning null throws.
     */
    protected abstract Integer attachLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(attachLayoutId(), container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * mContext is null until onAttach, so call this only once the fragment is attached.
     */
    public void neadLoading() {
        loadingDialog = new LoadingDialog(mContext, R.style.Dialog_Transparent);
    }

    public HashMap<String, String> getHashMap() {
        return new HashMap<>();
    }

    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }
}
