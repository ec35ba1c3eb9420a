/*
 * A loading dialog that shows an AVLoadingIndicatorView. Only the themed constructor stretches the
 * window to the display width, sets the fullscreen flag, clears the decor padding and inflates the
 * layout that holds the indicator. Because that constructor is the only place avi is assigned,
 * startAnim and stopAnim need a dialog built with it.
 */
package com.common.wangchong.commonutils.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.wangchong.commonutils.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 功能： 通用加载动画
 */
public class LoadingDialog extends Dialog {
    private AVLoadingIndicatorView avi;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        final Window window = getWindow();
        // The width comes from the default display in pixels, so the dialog spans the whole screen
        // width.
        final int wd = window.getWindowManager().getDefaultDisplay().getWidth();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = wd;
        params.horizontalWeight = 1.0f;
        window.setAttributes(params);
        // 去掉窗口内边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 填充布局并且获取引用
        View view = View.inflate(context, R.layout.loading_dialog, null);
        avi = view.findViewById(R.id.avi);
        setContentView(view);
        // 设置可取消
        setCancelable(true);
    }

    /**
     * Shows the dialog window first, then starts the indicator inside it.
     */
    public void startAnim() {
        this.show();
        avi.show();
    }

    /**
     * Hides the indicator before dismissing, the reverse order of startAnim.
     */
    public void stopAnim() {
        avi.hide();
        this.dismiss();
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
