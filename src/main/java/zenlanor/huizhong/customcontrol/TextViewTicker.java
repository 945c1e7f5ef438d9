/*
 * Single-line text view that scrolls overflowing text as a marquee without real focus, because it
 * reports itself as focused while the ticker flag is set.
 */
package zenlanor.huizhong.customcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTicker extends TextView {

    private boolean mbTicker = true;

    public TextViewTicker(Context context) {
        super(context);
        init();
    }

    public TextViewTicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewTicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only for a focused view, so returning the flag makes scrolling
        // follow setTicker rather than actual focus.
        return mbTicker;
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setFocusableInTouchMode(true);
    }

    public void setTicker(boolean bTicker) {
        mbTicker = bTicker;
    }
}
