/*
 * Each freshly inflated row's SwipeLayout reports to one shared listener. That listener and
 * getView cooperate through openedLayout: opening a row closes the one open before it, and a
 * reused row that is open is closed before it is bound again.
 */
package app.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.huawei.android.backup.base.widget.swipe.SwipeLayout;

/**
 * List adapter whose rows are SwipeLayouts. Subclasses create and bind the rows; this class keeps
 * at most one row open: when a row opens, the row opened before it closes.
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {
    private SwipeLayout openedLayout;

    private final SwipeLayout.SwipeListener singleOpenListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            // A repeated open of the same row closes nothing; any other row that is open is closed
            // first.
            if (openedLayout != null && openedLayout != layout) {
                openedLayout.close();
            }
            openedLayout = layout;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            // A late close from an older row must not clear the record of the row that is open
            // now.
            if (openedLayout == layout) {
                openedLayout = null;
            }
        }
    };

    /**
     * Id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutId(int position);

    public abstract View newView(int position, ViewGroup parent);

    public abstract void bindView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The listener is attached only when a row is inflated, so recycled rows keep it and never
        // get it twice.
        if (view == null) {
            view = newView(position, parent);
            View swipe = view.findViewById(getSwipeLayoutId(position));
            if (swipe instanceof SwipeLayout) {
                ((SwipeLayout) swipe).addSwipeListener(singleOpenListener);
            }
        } else {
            // A recycled row shows another item, so it starts closed.
            View swipe = view.findViewById(getSwipeLayoutId(position));
            if (swipe instanceof SwipeLayout && swipe == openedLayout) {
                ((SwipeLayout) swipe).close();
            }
        }
        bindView(position, view);
        return view;
    }
}
