package com.galvotec.ztube.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that fires ClickableSpans on tap without allowing free text selection; one
 * shared instance.
 */
public class ClickableMovementMethod extends BaseMovementMethod {
    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance()
    {
        if (sInstance == null)
            sInstance = new ClickableMovementMethod();
        return sInstance;
    }

    @Override
    public boolean canSelectArbitrarily()
    {
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text)
    {
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();

        // DOWN highlights the span under the finger and UP fires it, so both actions must reach
        // the span lookup.
        if (action == MotionEvent.ACTION_UP||action==MotionEvent.ACTION_DOWN) {
            // Grab the coordinates of the event
            int x = (int) event.getX();
            int y = (int) event.getY();


            // Remove padding and scrolling
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            // Get the text in it's current layout, as displayed on screen
            Layout layout = widget.getLayout();

            // Use the current layout to determine what line the text is on
            int line = layout.getLineForVertical(y);

            // Use the current layout and the line to determine where the cursor is in the text
            int offset = layout.getOffsetForHorizontal(line, x);

            // Get all objects which extend ClickableSpan and exist in the [offset, offset] range.
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // Only the first span at the offset is used when several overlap.
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When something is clicked, we call it's callback
                    links[0].onClick(widget);
                }else
                {
                    // And when something is touched, we select the text of the TextView
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }

                // But we return true to say that we handled the event; if set to override onTouchEvent(),
                // returning true means that the event does not continue down the View hierarchy
                return true;
            }else
            {
                // This line simply removes the selection of the TextView if the tap does not hit
                // text. You can remove this line for testing if you don't understand precisely what
                // it does; the purpose of it is to remove the ugly background colour that represents
                // selected text from the TextView.
                Selection.removeSelection(buffer);
            }
        }
        // We return false here to say that we did not handle the event, and thus it should continue
        // down the View hierarchy
        return false;
    }
}
