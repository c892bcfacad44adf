/*
 * Primary's pager calls all three callbacks, but only onPageSelected acts, and only for one index;
 * scrolling, and moving to any other page, leaves the fragments untouched.
 */
package com.bramerel.artbackground.effect;

import androidx.viewpager.widget.ViewPager;

/**
 * Primary's pager listener: showing the Recent tab (position 1) reloads its photos.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final Primary primary;

	PageChangeListener(Primary primary) {
		this.primary = primary;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 1) {
			primary.recentFragment.reload();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
