package org.mimerel.ui.views.slidingTap;

/**
 * Supplies per-page tab icons for a view pager, one for the selected state and one for the
 * unselected state.
 */
public interface ISlidingTypeResource {

    /**
     * @param position view pager position
     * @return  image resource for position
     * */
     int getPageImageResource(int position);

    /**
     * @param position view pager position
     * @return  image resource for not selected page in position
     * */
     int getPageImageUnselectedResource(int position);
}
