package com.common.wangchong.commonutils.utils;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the views as pages and one dot per page in dotsParent: onRes for the current page, offRes
 * for the others. The pages do not wrap around; loop is accepted for the callers' signature.
 */
public class ViewPagerHelper {

	public ViewPagerHelper(boolean loop, ViewPager viewPager, final List<View> views, ViewGroup dotsParent, final int onRes, final int offRes) {
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		final List<ImageView> dots = new ArrayList<>();
		int padding = CommonUtils.dipToPx(dotsParent.getContext(), 4);
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(dotsParent.getContext());
			dot.setPadding(padding, 0, padding, 0);
			dot.setImageResource(i == viewPager.getCurrentItem() ? onRes : offRes);
			dotsParent.addView(dot);
			dots.add(dot);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? onRes : offRes);
				}
			}
		});
	}
}
