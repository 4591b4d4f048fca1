/*
 * An AlertDialog whose custom content, including the setItems list, replaces the children of the
 * one FrameLayout set as its view at construction. Each button listener is also kept in an array
 * at index -which - 1, so BUTTON_POSITIVE (-1) uses slot 0 and BUTTON_NEUTRAL (-3) uses slot 2.
 * After show, when setShowingOnClick(true) was called beforehand, the buttons get handlers that
 * run the stored listener without closing the dialog.
 */
package com.huawei.cp3.widget.custom.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

/**
 * Stand-in for the cp3 widget kit's custom dialog: a real AlertDialog whose custom content sits
 * in one content view.
 */
public class HwDialogCustom extends AlertDialog implements HwDialogInterface {
    private final FrameLayout contentView;
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
    private boolean showingOnClick;

    public HwDialogCustom(Context context) {
        this(context, 0);
    }

    public HwDialogCustom(Context context, int theme) {
        super(context, theme);
        contentView = new FrameLayout(getContext());
        setView(contentView);
    }

    /** The view that holds the custom content. */
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    @Override
    public void setCustomContentView(View view) {
        contentView.removeAllViews();
        if (view != null) {
            contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** A list of items; a click hands its position to the listener and closes the dialog. */
    public void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(HwDialogCustom.this, position);
                }
                dismiss();
            }
        });
        setCustomContentView(list);
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_POSITIVE, text, listener);
    }

    @Override
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_NEGATIVE, text, listener);
    }

    @Override
    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_NEUTRAL, text, listener);
    }

    @Override
    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        putButton(BUTTON_NEUTRAL, getContext().getText(textId), listener);
    }

    private void putButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        listeners[-which - 1] = listener;
        setButton(which, text, listener);
    }

    @Override
    public void setShowingOnClick(boolean showingOnClick) {
        this.showingOnClick = showingOnClick;
    }

    @Override
    public void show() {
        super.show();
        if (!showingOnClick) {
            return;
        }
        // AlertDialog closes itself after a button click; these handlers run the listener only.
        for (int which = BUTTON_NEUTRAL; which <= BUTTON_POSITIVE; which++) {
            final int button = which;
            Button view = getButton(button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener listener = listeners[-button - 1];
                        if (listener != null) {
                            listener.onClick(HwDialogCustom.this, button);
                        }
                    }
                });
            }
        }
    }
}
