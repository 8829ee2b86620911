/*
 * Triggers paging for a ViewPager: each time a page is selected it reports the position to the
 * subclass, then calls loadMoreItems when that page is the last known one, no load is running and
 * more data exists. Subclasses supply the page count and flags and perform the load.
 */
package com.galriren.listeners;

import androidx.viewpager.widget.ViewPager;

public abstract class EndlessPagerScrollListener implements ViewPager.OnPageChangeListener {
    private boolean isLoading = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // No implementation needed for scrolling state
    }

    @Override
    public void onPageSelected(int position) {
        setActualPos(position);
        int totalItemCount = getTotalPageCount();
        // With 10 pages, selecting position 9 meets 9 >= 10 - 1 and fires a load; the subclass's
        // isLoading() and isLastPage() must turn true to stop reselecting that page from firing
        // again.
        if (!isLoading() && !isLastPage() && position >= totalItemCount - 1) { // Verificar de la posición
            loadMoreItems();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // No implementation needed for state change
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract int getTotalPageCount();

    public abstract void setActualPos(int pos);
}
