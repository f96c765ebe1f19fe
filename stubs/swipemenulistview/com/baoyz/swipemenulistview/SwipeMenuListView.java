// A small working stand-in for the com.baoyz.swipemenulistview library, which no registry serves.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show their swipe menu when dragged sideways: to the left opens it, to the
 * right closes it. Without a menu creator it is a plain ListView and the adapter is not wrapped.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        // Returning false closes the menu, true keeps it open.
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private ListAdapter adapter;
    private float downX, downY;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
        // An adapter set before the creator is set again, now wrapped.
        if (adapter != null) setAdapter(adapter);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(creator == null || adapter == null ? adapter : new MenuAdapter(adapter));
    }

    // The app's own adapter, as a plain ListView would return it.
    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (creator != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (!swiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                        // The menu strip appears or disappears at once and the row content does
                        // not move, unlike the library, which slides the row with the finger and
                        // animates the menu open or shut.
                        if (row instanceof Row) ((Row) row).strip.setVisibility(dx < 0 ? VISIBLE : GONE);
                        // The list drops the press, so the swipe is no item click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    break;
            }
            if (swiping) return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The app's row followed by a hidden strip with one view per menu item.
     */
    private class Row extends LinearLayout {

        final LinearLayout strip;
        SwipeMenu menu;

        Row(Context context, View content) {
            super(context);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            strip = new LinearLayout(context);
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        // Makes the row's menu afresh, closed.
        void build() {
            menu = new SwipeMenu();
            creator.create(menu);
            strip.removeAllViews();
            strip.setVisibility(GONE);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setBackground(item.background);
                view.setText(item.title);
                view.setTextColor(item.titleColor);
                view.setTextSize(item.titleSize);
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuListener == null || !menuListener.onMenuItemClick(getPositionForView(Row.this), menu, index)) {
                            strip.setVisibility(GONE);
                        }
                    }
                });
                strip.addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Passes everything to the app's adapter, and puts each of its row views into a Row.
     */
    private class MenuAdapter implements ListAdapter {

        final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null || row.getChildAt(0) != content) row = new Row(getContext(), content);
            row.build();
            return row;
        }

        @Override public void registerDataSetObserver(DataSetObserver observer) { inner.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { inner.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
    }
}
