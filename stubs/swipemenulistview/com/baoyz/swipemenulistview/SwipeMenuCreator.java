// A small working stand-in for the com.baoyz.swipemenulistview library, which no registry serves.
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of one list row with its items.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
