package com.bramerel.artbackground.effect;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps PGraduate's position on the page shown, so that share sends that page's file.
 */
class PagePositionListener implements ViewPager.OnPageChangeListener {
    final PGraduate pGraduate;

    PagePositionListener(PGraduate pGraduate) {
        this.pGraduate = pGraduate;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updated only when a page is selected; scrolling alone leaves the position as it was.
        pGraduate.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
