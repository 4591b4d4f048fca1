/*
 * A frame layout that behaves as a round bubble. onSizeChanged stores the new size and rebuilds a
 * circular touch region from mBubblePath, so mBubblePath must be set before the first size change.
 * onTouchEvent uses that region to drop presses outside the circle. When attached, it turns off
 * clipping on its parent.
 */
package com.huawei.uikit.hwrecyclerview.layoutmanager;

import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * HwFloatingBubbleLayout
 *
 */
public class HwFloatingBubbleLayout extends FrameLayout {

    public float mRandomFactor;
    public int mWidth;
    public int mHeight;
    public Region mTouchRegion;
    public Path mBubblePath;
    public boolean mSelected;

    protected HwFloatingBubbleLayout() {
        super(null);
    }

    /**
     * OnSelectedListener
     */
    public interface OnSelectedListener {
    }

    public final void disableParentClipping(ViewParent vp) {
        if (vp == null) {
            return;
        }
        // Only a ViewGroup parent has clipping switched off, so bubble content drawn past the
        // view's bounds can still show.
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).setClipChildren(false);
            ((ViewGroup) vp).setClipToPadding(false);
        }
    }

    public final void updateTouchRegion() {
        mTouchRegion = new Region();
        mBubblePath.reset();
        // The circle is centred in the view with radius half the width. For example, 200 by 100
        // gives centre (100, 50) and radius 100, and the region below cuts it to the view's
        // bounds.
        mBubblePath.addCircle(mWidth / 2.0f, mHeight / 2.0f, mWidth / 2.0f, Path.Direction.CW);
        Region clip = new Region(0, 0, mWidth, mHeight);
        mTouchRegion.setPath(mBubblePath, clip);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        disableParentClipping(getParent());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mWidth = w;
        mHeight = h;
        updateTouchRegion();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        // Only the down event is tested. Refusing it outside the circle keeps the rest of that
        // gesture away from this view, while later events go straight to the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mTouchRegion.contains((int) ev.getX(), (int) ev.getY())) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * setOnSelectedListener
     * @param listener listener
     */
    public void setOnSelectedListener(OnSelectedListener listener) {

    }

    public OnSelectedListener getOnSelectedListener() {
        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The superclass is updated first, even when mSelected already matches.
        if (selected == mSelected) {
            return;
        }
        mSelected = selected;
    }

    /**
     * getRandomFactor
     * @return factor
     */
    public float getRandomFactor() {
        return mRandomFactor;
    }
}
