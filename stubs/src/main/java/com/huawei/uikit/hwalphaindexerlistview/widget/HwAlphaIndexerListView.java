package com.huawei.uikit.hwalphaindexerlistview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;

/**
 * Stand-in for the UI kit's alphabet index bar: the letters "#A..Z" down the side of a list;
 * touching a letter moves the attached list to the first item of that section, where the list's
 * adapter is a SectionIndexer.
 */
public class HwAlphaIndexerListView extends View {
    static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbsListView listView;
    private boolean showPopup;
    private boolean overlay;
    private boolean landscape;

    public HwAlphaIndexerListView(Context context) {
        this(context, null);
    }

    public HwAlphaIndexerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwAlphaIndexerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListViewAttachTo(AbsListView list) {
        listView = list;
    }

    public void setShowPopup(boolean show) {
        showPopup = show;
    }

    /** Sets whether the bar lies over the list and whether the landscape layout is used. */
    public void y(boolean overlay, boolean landscape) {
        this.overlay = overlay;
        this.landscape = landscape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getHeight() / (float) LETTERS.length();
        textPaint.setTextSize(Math.min(step, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 0.8f), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getHeight() == 0) {
            return false;
        }
        int index = (int) (event.getY() * LETTERS.length() / getHeight());
        scrollToLetter(LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index))));
        return true;
    }

    /** Moves the attached list to the section whose name starts with the letter. */
    public void scrollToLetter(char letter) {
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            String name = String.valueOf(sections[i]);
            if (!name.isEmpty() && Character.toUpperCase(name.charAt(0)) == letter) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
