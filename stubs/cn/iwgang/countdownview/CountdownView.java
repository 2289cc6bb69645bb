// Stand-in for CountdownView (com.github.iwgang:countdownview): a view showing the time left.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the remaining time as HH:mm:ss, refreshed every second, and calls the end listener when
 * it reaches zero. Custom attributes of the library are not read.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private CountDownTimer timer;
    /** elapsedRealtime at which the countdown ends; 0 when none is running. */
    private long endTime;
    private OnCountdownEndListener onCountdownEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    /** Counts down from millis, replacing any countdown already running. */
    public void start(long millis) {
        stop();
        updateShow(millis);
        if (millis <= 0) return;
        endTime = SystemClock.elapsedRealtime() + millis;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                endTime = 0;
                updateShow(0);
                if (onCountdownEndListener != null) onCountdownEndListener.onEnd(CountdownView.this);
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) timer.cancel();
        timer = null;
        endTime = 0;
    }

    /** Seconds round up, so 1 ms left still shows 00:00:01. */
    private void updateShow(long millis) {
        long s = (Math.max(millis, 0) + 999) / 1000;
        setText(String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a countdown paused by a detach; one that ended meanwhile ends now.
        if (endTime != 0 && timer == null) start(Math.max(endTime - SystemClock.elapsedRealtime(), 1));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off screen the timer pauses, but endTime is kept.
        if (timer != null) timer.cancel();
        timer = null;
        super.onDetachedFromWindow();
    }
}
