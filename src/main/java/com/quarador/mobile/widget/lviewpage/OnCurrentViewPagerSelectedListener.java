package com.quarador.mobile.widget.lviewpage;

/**
 * These callbacks are forwarded from the pager. onViewPageSelected is called before the indicator
 * and button states move to the new page.
 */
public interface OnCurrentViewPagerSelectedListener
{
    /**
     * <pre>This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.</pre>
     * @param position Position index of the new selected page.
     */
    public void onViewPageSelected(int position);
    
    /**
	 * <pre>This method will be invoked when the current page is scrolled.</pre>
	 */
    public void onViewPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    
    /**
	 * <pre>Called when the scroll state changes. Useful for discovering when the user
	 * begins dragging, when the pager is automatically settling to the current page, or
	 * when it is fully stopped/idle.</pre>
	 * @param state The new scroll state.
	 */
    public void onViewPageScrollStateChanged(int state);
    
}
