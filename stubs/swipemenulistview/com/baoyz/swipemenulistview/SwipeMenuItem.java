// A small working stand-in for the com.baoyz.swipemenulistview library, which no registry serves.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, with a width in pixels.
 */
public class SwipeMenuItem {

    Drawable background;
    int width;
    String title;
    int titleColor;
    int titleSize;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    // In sp, as TextView.setTextSize takes it.
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
