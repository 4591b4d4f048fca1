/*
 * Touch handling that tracks which ClickableLinkSpan the finger went down on. It marks that span
 * pressed and selects its text, and drops both if the finger moves off it. activeSpan carries this
 * state across successive onTouchEvent calls. Apart from the early return paths, events are passed
 * on to LinkMovementMethod.
 */
package app.text.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchHandler extends LinkMovementMethod {
    public ClickableLinkSpan activeSpan;

    /**
     * Converts the touch point into layout coordinates by removing padding and adding scroll. For
     * example, x 50 with left padding 10 and scrollX 0 gives 40. It then finds the line and the
     * character offset there, and returns the first span covering that offset, or null.
     */
    public final ClickableLinkSpan findClickableSpan(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        int x = (((int) motionEvent.getX()) - textView.getTotalPaddingLeft()) + textView.getScrollX();
        Layout layout = textView.getLayout();
        int lineForVertical = layout.getLineForVertical((((int) motionEvent.getY()) - textView.getTotalPaddingTop()) + textView.getScrollY());
        int offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, (float) x);
        ClickableLinkSpan[] clickableLinkSpanArr = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableLinkSpan.class);
        if (clickableLinkSpanArr.length > 0) {
            return clickableLinkSpanArr[0];
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Null arguments return false without calling super, so the event is not consumed.
        if (textView == null || spannable == null || motionEvent == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.activeSpan = findClickableSpan(textView, spannable, motionEvent);
            if (this.activeSpan != null) {
                this.activeSpan.setPressed(true);
                // Selecting the whole link text highlights it while it is held.
                Selection.setSelection(spannable, spannable.getSpanStart(this.activeSpan), spannable.getSpanEnd(this.activeSpan));
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableLinkSpan findClickableSpan = findClickableSpan(textView, spannable, motionEvent);
            // State is cleared only when a span is active and the finger is now over a different
            // span or over none. Moving within the same span keeps it pressed.
            if (!(this.activeSpan == null || findClickableSpan == this.activeSpan)) {
                this.activeSpan.setPressed(false);
                this.activeSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // Any other action, such as up or cancel, clears the selection. If no span was active,
            // it returns true without calling super.
            Selection.removeSelection(spannable);
            if (this.activeSpan == null) {
                return true;
            }
            // The span is unpressed and forgotten before super runs, and super is where
            // LinkMovementMethod calls onClick on ACTION_UP.
            this.activeSpan.setPressed(false);
            this.activeSpan = null;
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }
}
