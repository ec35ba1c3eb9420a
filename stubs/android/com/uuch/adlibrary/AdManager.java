// Stand-in for the ad dialog library's AdManager: a dialog paging the ads' images; a tap reports the ad and closes the dialog.
package com.uuch.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.uuch.adlibrary.bean.AdInfo;

import java.util.List;

/**
 * The builder-style setters store options that showAdDialog reads once, when it builds the dialog,
 * so changes made after showing do not affect it. The pager is as wide as the screen minus twice
 * the padding, converted from dp by density, and as tall as that width divided by widthPerHeight.
 * For example, a 1080 px screen at density 3 with padding 40 gives 1080 − 240 = 840 px wide and
 * 840 / 0.75 = 1120 px tall.
 */
public class AdManager {

    private Activity context;
    private List<AdInfo> adInfos;
    private boolean overScreen;
    private ViewPager.PageTransformer pageTransformer;
    private int padding;
    private float widthPerHeight = 0.75f;
    private OnImageClickListener onImageClickListener;

    public AdManager(Activity context, List<AdInfo> adInfos) {
        this.context = context;
        this.adInfos = adInfos;
    }

    /**
     * Lets the dialog window cover the status bar.
     */
    public AdManager setOverScreen(boolean overScreen) {
        this.overScreen = overScreen;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    /**
     * Horizontal space in dp between the screen edges and the ad.
     */
    public AdManager setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public AdManager setWidthPerHeight(float widthPerHeight) {
        this.widthPerHeight = widthPerHeight;
        return this;
    }

    public AdManager setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
        return this;
    }

    /**
     * animType picks an entry animation in the library; this stand-in shows the dialog without one.
     */
    public void showAdDialog(int animType) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * (int) (padding * density);
        int height = (int) (width / widthPerHeight);

        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adInfos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final AdInfo info = adInfos.get(position);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(context).load(info.getActivityImg()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClickListener != null) {
                            onImageClickListener.onImageClick(v, info);
                        }
                        dialog.dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (pageTransformer != null) {
            viewPager.setPageTransformer(false, pageTransformer);
        }

        FrameLayout root = new FrameLayout(context);
        root.addView(viewPager, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (overScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        dialog.show();
    }

    public interface OnImageClickListener {
        void onImageClick(View view, AdInfo info);
    }
}
