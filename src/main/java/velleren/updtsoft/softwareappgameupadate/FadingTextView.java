/*
 * Rotates the shown text on a timer while the view is attached: the fadeToNext runnable fades out,
 * moves to the next text and fades back in, then reposts itself. Every change of texts, timeout or
 * attachment goes through restart, which first drops any pending run, so at most one run is queued
 * at a time; detaching removes it.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * A TextView that shows its texts in turn. After each timeout it fades out, takes the next text
 * and fades back in; after the last text it starts again with the first.
 */
public class FadingTextView extends TextView {

    private static final long FADE_MILLIS = 300;

    private String[] texts = new String[0];
    private int position;
    private long timeoutmillis = TimeUnit.SECONDS.toMillis(15);
    private final Handler handler = new Handler();

    private final Runnable fadeToNext = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Modulo wraps the index: with three texts, position 2 moves back to 0.
                    position = (position + 1) % texts.length;
                    setText(texts[position]);
                    animate().alpha(1f).setDuration(FADE_MILLIS);
                }
            });
            // Reposted as the fade-out begins, so fade-outs start timeoutmillis apart no matter
            // how long the two 300 ms fades take.
            handler.postDelayed(this, timeoutmillis);
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        position = 0;
        setText(texts.length > 0 ? texts[0] : null);
        restart();
    }

    public void setTimeout(long timeout, TimeUnit unit) {
        timeoutmillis = unit.toMillis(timeout);
        restart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(fadeToNext);
        super.onDetachedFromWindow();
    }

    private void restart() {
        handler.removeCallbacks(fadeToNext);
        // Before attachment nothing is posted; onAttachedToWindow calls restart again to start the
        // cycle.
        if (texts.length > 0 && isAttachedToWindow()) {
            handler.postDelayed(fadeToNext, timeoutmillis);
        }
    }
}
