/*
 * Link span that runs an optional click listener and then opens its url. It draws its text without
 * an underline, in a link or visited colour. While the span is pressed, its background is
 * highlighted. LinkTouchHandler sets the pressed flag from touch events, and a redraw reads it.
 */
package app.text.link;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ColorRes;

import app.util2.ProtocolUtils;

public class ClickableLinkSpan extends ClickableSpan {
    public boolean pressed;
    /**
     * Both colours are resource ids, which are turned into colour values through the context only
     * at draw time.
     */
    public int linkColor = ColorRes.emui_functional_blue;
    public int visitedColor = ColorRes.id_fa_color_warning;
    public Context context;
    public String url;
    public boolean visited;
    public View.OnClickListener clickListener;

    public ClickableLinkSpan(String url) {
        this.url = url;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View view) {
        // The listener runs first, and jumpToUrl runs afterwards in every case, so a listener does
        // not replace the url jump.
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
        ProtocolUtils.jumpToUrl(view.getContext(), this.url);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        // Without a context, as with the url-only constructor, the span keeps the superclass
        // colours and only loses the underline.
        if (this.context != null) {
            if (this.visited) {
                textPaint.setColor(this.context.getResources().getColor(this.visitedColor));
            } else {
                textPaint.setColor(this.context.getResources().getColor(this.linkColor));
            }
            // Pressed gives the emui_control_normal background, otherwise transparent.
            textPaint.bgColor = this.pressed ? this.context.getResources().getColor(ColorRes.emui_control_normal) : this.context.getResources().getColor(android.R.color.transparent);
        }
    }

    /**
     * The url field stays null with this constructor and the next one.
     */
    public ClickableLinkSpan(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        visited = false;
    }
    public ClickableLinkSpan(Context context, View.OnClickListener clickListener, boolean visited) {
        this.clickListener = clickListener;
        this.context = context;
        this.visited = visited;
    }
}
