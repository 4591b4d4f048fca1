package com.huawei.uikit.hwrecyclerview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import reflection.ReflectionUtil;

/**
 * Linear layout manager that reaches the superclass bounds-check helpers through reflection.
 */
public class HwLinearLayoutManagerEx extends RecyclerView.LayoutManager {
    /**
     * Holds temporary layout state.
     */
    public static class LayoutState {

        public boolean recycleEnabled = true;

        public int offset = 0;

        public int available = 0;

        public boolean infinite = false;

        public List<RecyclerView.ViewHolder> scrapList = null;

    }

    public LayoutState layoutState;

    public final AnchorInfo anchorInfo = new AnchorInfo();

    public boolean forceFullLayout;

    public final LayoutResult layoutResult = new LayoutResult();

    public int orientation = 1;

    public OrientationHelper orientationHelper;

    public boolean reverseLayout = false;

    public int pendingPosition = -1;

    /**
     * scrollToPosition resets this to Integer.MIN_VALUE whenever it sets a new pendingPosition.
     */
    public int pendingOffset = Integer.MIN_VALUE;

    public SavedState pendingSavedState = null;

    public boolean useFocusAnchor = false;

    public boolean stackFromEnd = false;

    public boolean smoothScrollbarEnabled = true;

    public boolean shouldReverseLayout;

    public int prefetchCount = 2;

    public int[] childDimensions = new int[2];

    /**
     * These three are resolved by reflection on first use and then cached; null means not yet
     * resolved. Both orientations share the method.
     */
    public Method findOneViewMethod = null;

    public Object horizontalBoundsCheck = null;

    public Object verticalBoundsCheck = null;

    public int lastWidth = 0;

    public int lastHeight = 0;

    /**
     * @param context Current context, will be used to access resources.
     * @param attrs Attribute set from the layout.
     * @param defStyleAttr The default style attribute for this view.
     * @param defStyleRes The default style resource for this view.
     */
    public HwLinearLayoutManagerEx(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // applyOrientation throws IllegalArgumentException for any value other than 0 or 1.
        // Because orientationHelper starts null, this first call always creates the helper, even
        // for the default of 1.
        RecyclerView.LayoutManager.Properties properties =
                RecyclerView.LayoutManager.getProperties(context, attrs, defStyleAttr, defStyleRes);
        applyOrientation(properties.orientation);
        reverseLayout = properties.reverseLayout;
        applyStackFromEnd(properties.stackFromEnd);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler state) {
        super.onDetachedFromWindow(recyclerView, state);
        if (forceFullLayout) {
            removeAndRecycleAllViews(state);
        }
    }

    /**
     * A pending saved state is returned as a copy, so later changes to it do not reach the
     * returned object. Otherwise the anchor is the child at the end the layout was filled from.
     * With no children, the position is set to -1.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        if (pendingSavedState != null) {
            return new SavedState(pendingSavedState);
        }
        SavedState state = new SavedState();
        if (getChildCount() > 0) {
            ensureLayoutState();
            // True when exactly one of shouldReverseLayout and reverseLayout is set.
            boolean didLayoutFromEnd = shouldReverseLayout ^ reverseLayout;
            state.fromEnd = didLayoutFromEnd;
            if (didLayoutFromEnd) {
                final View refChild = getChildClosestToEnd();
                // The offset is measured back from the end after padding. For example, an end of
                // 1000 and a decorated end of 950 store 50.
                state.offset = orientationHelper.getEndAfterPadding()
                        - orientationHelper.getDecoratedEnd(refChild);
                state.position = getPosition(refChild);
            } else {
                final View refChild = getChildClosestToStart();
                state.position = getPosition(refChild);
                state.offset = orientationHelper.getDecoratedStart(refChild)
                        - orientationHelper.getStartAfterPadding();
            }
        } else {
            state.invalidateAnchor();
        }
        return state;
    }

    @Override
    public void assertNotInLayoutOrScroll(String message) {
        // The superclass call is skipped while a saved state is pending.
        if (pendingSavedState == null) {
            super.assertNotInLayoutOrScroll(message);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // applyOrientation admits only 0 or 1, so the two are never both true after it runs.
        return orientation == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == 1;
    }

    /**
     * The horizontal and the vertical trio return the same values, so both axes report identical
     * scroll metrics.
     */
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return computeScrollOffset(state);
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return computeScrollExtent(state);
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return computeScrollRange(state);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return computeScrollOffset(state);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return computeScrollExtent(state);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return computeScrollRange(state);
    }

    @Override
    public void scrollToPosition(int position) {
        // A new position discards any pending offset and invalidates the saved anchor, so the
        // explicit position takes precedence over restored state.
        pendingPosition = position;
        pendingOffset = Integer.MIN_VALUE;
        if (pendingSavedState != null) {
            pendingSavedState.invalidateAnchor();
        }
        requestLayout();
    }

    /**
     * Sets the <code>orientation</code> of the layout.
     *
     * @param orientation 0 for horizontal or 1 for vertical
     */
    private void applyOrientation(int orientation) {
        // Validation runs before assertNotInLayoutOrScroll(null) and before any field changes.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        assertNotInLayoutOrScroll(null);
        // This is a no-op only when the orientation is unchanged and a helper already exists.
        if (orientation == this.orientation && orientationHelper != null) {
            return;
        }
        orientationHelper = OrientationHelper.createOrientationHelper(this, orientation);
        // anchorInfo holds the same helper, so both must be replaced together.
        anchorInfo.orientationHelper = orientationHelper;
        this.orientation = orientation;
        requestLayout();
    }

    /**
     * Sets the focus anchor flag and requests a new layout when it changes.
     *
     * @param useFocusAnchor the new flag value
     */
    public final void applyFocusAnchor(boolean useFocusAnchor) {
        // The assert runs even when the value is unchanged. requestLayout() runs only on an actual
        // change.
        assertNotInLayoutOrScroll(null);
        if (this.useFocusAnchor == useFocusAnchor) {
            return;
        }
        this.useFocusAnchor = useFocusAnchor;
        requestLayout();
    }

    /**
     * Indicates whether or not the HwLinearLayoutManagerEx should stack items from the end of
     * the UI to the beginning. Defaults to false.
     *
     * @param stackFromEnd If true, items are stack from the end of the UI, otherwise items
     *                     are stacked from the start of the UI.
     */
    private void applyStackFromEnd(boolean stackFromEnd) {
        // The assert runs even when the value is unchanged. requestLayout() runs only on an actual
        // change.
        assertNotInLayoutOrScroll(null);
        if (this.stackFromEnd == stackFromEnd) {
            return;
        }
        this.stackFromEnd = stackFromEnd;
        requestLayout();
    }

    public LayoutState createLayoutState() {
        return new LayoutState();
    }

    /**
     * Ensures that the LayoutState is initialized.
     */
    public void ensureLayoutState() {
        if (layoutState == null) {
            layoutState = createLayoutState();
        }
    }

    /**
     * With no children this returns 0, as do computeScrollExtent and computeScrollRange.
     * completelyVisible is the inverse of smoothScrollbarEnabled, so with the smooth scrollbar on,
     * partially visible children are preferred too.
     */
    public final int computeScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureLayoutState();
        final ChildRange range = new ChildRange();
        range.startChild = findLastChild(!smoothScrollbarEnabled, true);
        range.endChild = findFirstChild(!smoothScrollbarEnabled, true);
        range.reversed = smoothScrollbarEnabled;
        return ScrollOffsetCalculator.computeScrollOffset(state, orientationHelper, range, this,
                reverseLayout);
    }

    public final int computeScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureLayoutState();
        final ChildRange range = new ChildRange();
        range.startChild = findLastChild(!smoothScrollbarEnabled, true);
        range.endChild = findFirstChild(!smoothScrollbarEnabled, true);
        range.reversed = smoothScrollbarEnabled;
        return ScrollOffsetCalculator.computeScrollExtent(state, orientationHelper, range, this);
    }

    public final int computeScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        ensureLayoutState();
        final ChildRange range = new ChildRange();
        range.startChild = findLastChild(!smoothScrollbarEnabled, true);
        range.endChild = findFirstChild(!smoothScrollbarEnabled, true);
        range.reversed = smoothScrollbarEnabled;
        return ScrollOffsetCalculator.computeScrollRange(state, orientationHelper, range, this);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * With reverseLayout, the last index is the start and index 0 is the end.
     */
    public final View getChildClosestToStart() {
        return getChildAt(reverseLayout ? getChildCount() - 1 : 0);
    }

    public final View getChildClosestToEnd() {
        return getChildAt(reverseLayout ? 0 : getChildCount() - 1);
    }

    /**
     * Without reverseLayout this scans from the last index down toward -1. findLastChild scans in
     * the opposite direction.
     */
    public View findFirstChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
        if (reverseLayout) {
            return findOneViewWithinBounds(0, getChildCount(),
                    completelyVisible, acceptPartiallyVisible);
        } else {
            return findOneViewWithinBounds(getChildCount() - 1, -1,
                    completelyVisible, acceptPartiallyVisible);
        }
    }

    public View findLastChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
        if (reverseLayout) {
            return findOneViewWithinBounds(getChildCount() - 1, -1,
                    completelyVisible, acceptPartiallyVisible);
        } else {
            return findOneViewWithinBounds(0, getChildCount(),
                    completelyVisible, acceptPartiallyVisible);
        }
    }

    public View findOneViewWithinBounds(int start, int end, boolean completelyVisible,
            boolean acceptPartiallyVisible) {
        ensureLayoutState();
        // Bound flag masks passed to ViewBoundsCheck.findOneViewWithinBoundFlags
        int preferredBoundFlags = completelyVisible ? 24579 : 320;
        // Without acceptPartiallyVisible, the acceptable mask is 0.
        int acceptableBoundFlags = acceptPartiallyVisible ? 320 : 0;
        if (orientation == 0) {
            return findOneViewHorizontal(start, end, preferredBoundFlags, acceptableBoundFlags);
        } else {
            return findOneViewVertical(start, end, preferredBoundFlags, acceptableBoundFlags);
        }
    }

    /**
     * Reads the superclass field mHorizontalBoundCheck and the ViewBoundsCheck method once and
     * caches both. The three caught reflection exceptions are logged and yield null, and a non-View
     * result also yields null.
     */
    public final View findOneViewHorizontal(int start, int end, int preferredBoundFlags, int acceptableBoundFlags) {
        try {
            if (horizontalBoundsCheck == null) {
                final Field boundsCheck = RecyclerView.LayoutManager.class.
                        getDeclaredField("mHorizontalBoundCheck");
                boundsCheck.setAccessible(true);
                horizontalBoundsCheck = boundsCheck.get(this);
            }
            if (findOneViewMethod == null) {
                final Class<?>[] paramTypes = new Class<?>[]{int.class, int.class, int.class, int.class};
                findOneViewMethod = ReflectionUtil.getMethod("findOneViewWithinBoundFlags", paramTypes,
                        "androidx.recyclerview.widget.ViewBoundsCheck");
            }
            final Object viewObj = ReflectionUtil.invokeMethod(horizontalBoundsCheck, findOneViewMethod,
                    new Object[]{start, end, preferredBoundFlags, acceptableBoundFlags});
            return viewObj instanceof View ? (View) viewObj : null;
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            Log.e("LinearLayoutManager", "Reflect findHorizontalOneViewWithinBoundFlags failed!");
        }
        return null;
    }

    /**
     * Mirrors the horizontal lookup but reads mVerticalBoundCheck into its own cache.
     * findOneViewMethod is shared with the horizontal path.
     */
    public final View findOneViewVertical(int start, int end, int preferredBoundFlags, int acceptableBoundFlags) {
        try {
            if (verticalBoundsCheck == null) {
                final Field boundsCheck = RecyclerView.LayoutManager.class.
                        getDeclaredField("mVerticalBoundCheck");
                boundsCheck.setAccessible(true);
                verticalBoundsCheck = boundsCheck.get(this);
            }
            if (findOneViewMethod == null) {
                final Class<?>[] paramTypes = new Class<?>[]{int.class, int.class, int.class, int.class};
                findOneViewMethod = ReflectionUtil.getMethod("findOneViewWithinBoundFlags", paramTypes,
                        "androidx.recyclerview.widget.ViewBoundsCheck");
            }
            final Object viewObj = ReflectionUtil.invokeMethod(verticalBoundsCheck, findOneViewMethod,
                    new Object[]{start, end, preferredBoundFlags, acceptableBoundFlags});
            return viewObj instanceof View ? (View) viewObj : null;
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            Log.e("LinearLayoutManager", "Reflect findVerticalOneViewWithinBoundFlags failed!");
        }
        return null;
    }

    /**
     * Children and flag handed to the scroll computations.
     */
    public static class ChildRange {
        public View startChild;
        public View endChild;
        public boolean reversed;
    }

    /**
     * Write somethings to a Parcel.
     *
     */
    @SuppressLint("BanParcelableUsage")
    public static class SavedState implements Parcelable {

        public int position;

        /**
         * If true, the offset is measured from the end edge,
         * otherwise it is measured from the start edge.
         *
         */
        public boolean fromEnd;

        public int offset;

        public SavedState() {
        }

        /**
         * Initializes this state based on another SavedState.
         *
         * @param savedState The SavedState that holds the anchor information.
         */
        public SavedState(SavedState savedState) {
            position = savedState.position;
            offset = savedState.offset;
            fromEnd = savedState.fromEnd;
        }

        /**
         * Only position is reset to -1; offset and fromEnd keep their values.
         */
        public void invalidateAnchor() {
            position = -1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order of position, offset and fromEnd must match the read order in the
            // Parcel constructor.
            dest.writeInt(position);
            dest.writeInt(offset);
            dest.writeInt(fromEnd ? 1 : 0);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(Parcel in) {
            position = in.readInt();
            offset = in.readInt();
            // Any stored value other than 1 reads as false.
            fromEnd = in.readInt() == 1;
        }
    }

    public static class AnchorInfo {
        public OrientationHelper orientationHelper;

        public int position;

        public int coordinate;

        public boolean layoutFromEnd;

        public boolean valid;

        public AnchorInfo() {
            // Starts with position -1, coordinate Integer.MIN_VALUE, layoutFromEnd false and valid
            // false.
            reset();
        }

        public final void reset() {
            position = -1;
            coordinate = Integer.MIN_VALUE;
            layoutFromEnd = false;
            valid = false;
        }

        @Override
        public String toString() {
            return "AnchorInfo{"
                    + "mPosition=" + position
                    + ", mCoordinate=" + coordinate
                    + ", mLayoutFromEnd=" + layoutFromEnd
                    + ", mValid=" + valid
                    + '}';
        }
    }

    public static class LayoutResult {
    }
}
