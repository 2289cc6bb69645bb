/*
 * Shows one text line that counts down to an auction's start and then to its end, driven by
 * Android CountDownTimer. initBeginDown measures the time left until the begin time and picks a
 * one-minute tick when more than an hour remains, otherwise a one-second tick. Once a minute-tick
 * timer reaches the last hour, it restarts itself so the finer tick takes over. When the begin
 * timer finishes it notifies the begin listener and chains straight into initEndDown, which
 * repeats the same scheme against the end time and then notifies the end listener. initNew writes
 * a one-off preview text without any timer, and clear cancels both timers.
 */
package com.dranodor.kljiyou.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.TimeUnit;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;

public class CountDownWidget extends LinearLayout {
    private Context mContext;
    private TextView tvTime;
    private CountDownTimer beginDownTimer, endDownTimer;
    private BeginDownListener beginDownListener;
    private EndDownListener endDownListener;

    public interface BeginDownListener {
        void beginDownFinish();
    }

    public interface EndDownListener {
        void endDownFinish();
    }

    public CountDownWidget(Context context) {
        super(context);
        init(context);
    }

    public CountDownWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountDownWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_count_down_widget, this);

        tvTime = (TextView)findViewById(R.id.tvTime);
    }

    public void initBeginDown(final Auction auction) {
        tvTime.setVisibility(View.VISIBLE);
        // 获取倒计时
        long between = auction.getBeginTime() - TimeUtils.getCurrentLong();
        // The tick length follows the time left, measured in milliseconds. For example, 2 hours
        // (7,200,000 ms) exceeds 3,600,000, so the tick is 60,000 ms, while 30 minutes gives a
        // 1,000 ms tick.
        final long interval = between > 1*60*60*1000
                ?60*1000   // 超过1个小时间隔1分钟
                :1000;   // 少于1个小时1秒
        TimeUnit tu = TimeUnit.getBetween(between);
        // getStr1 is used only with the one-second tick and getStr2 only with the one-minute tick,
        // in this initial text and in every later tick.
        String time = interval == 1000
                ?"距开始剩余" + tu.getStr1()
                :"距开始剩余" + tu.getStr2();

        tvTime.setText(time);

        // Cancelling any earlier begin timer keeps a repeated call from leaving two timers writing
        // to tvTime and firing onFinish twice.
        if(beginDownTimer != null){
            beginDownTimer.cancel();
            beginDownTimer = null;
        }
        beginDownTimer = new CountDownTimer(between, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 少于一个小时，间隔变了，刷新一次
                if(interval != 1000 && millisUntilFinished <= 1*60*60*1000){
                    // Here a minute-tick timer has reached one hour or less, so it is dropped and
                    // initBeginDown recomputes from the clock. That picks the 1,000 ms tick, so
                    // the new timer never re-enters this branch. For example, a start 61 minutes
                    // away ticks at 61 and then at 60 minutes, where 3,600,000 <= 3,600,000
                    // triggers the switch.
                    beginDownTimer.cancel();
                    beginDownTimer = null;
                    initBeginDown(auction);
                }else {
                    TimeUnit unit = TimeUnit.getBetween(millisUntilFinished);
                    String time = interval == 1000
                            ?"距开始剩余"+unit.getStr1()
                            :"距开始剩余"+unit.getStr2();
                    if(tvTime != null){
                        tvTime.setText(time);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The listener is told first, and only then does the end countdown start, so the
                // text switches to the end phase right after the begin reaches zero.
                if(beginDownListener != null) {
                    beginDownListener.beginDownFinish();
                }

                // 进入结束倒计时
                initEndDown(auction);
            }
        };
        beginDownTimer.start();
    }

    public void setBeginDownListener(BeginDownListener beginDownListener) {
        this.beginDownListener = beginDownListener;
    }

    public void initEndDown(final Auction auction){
        tvTime.setVisibility(View.VISIBLE);

        // 获取倒计时
        long between = auction.getEndTime() - TimeUtils.getCurrentLong();
        // Same interval rule as the begin phase, but measured against getEndTime.
        final long interval = between > 1*60*60*1000
                ?60*1000   // 超过1个小时间隔1分钟
                :1000;   // 少于1个小时1秒
        TimeUnit tu = TimeUnit.getBetween(between);
        String time = interval == 1000
                ?"距结束剩余" + tu.getStr1()
                :"距结束剩余" + tu.getStr2();

        tvTime.setText(time);

        if(endDownTimer != null){
            endDownTimer.cancel();
            endDownTimer = null;
        }
        endDownTimer = new CountDownTimer(between, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 少于一个小时，间隔变了，刷新一次
                if(interval != 1000 && millisUntilFinished <= 1*60*60*1000){
                    endDownTimer.cancel();
                    endDownTimer = null;
                    initEndDown(auction);
                }else {
                    TimeUnit unit = TimeUnit.getBetween(millisUntilFinished);
                    String time = interval == 1000
                            ?"距结束剩余"+unit.getStr1()
                            :"距结束剩余"+unit.getStr2();
                    if(tvTime != null){
                        tvTime.setText(time);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Nothing follows the end phase: no further timer is started, and the text keeps
                // its last tick value.
                if(endDownListener != null) {
                    endDownListener.endDownFinish();
                }
            }
        };
        endDownTimer.start();
    }

    public void setEndDownListener(EndDownListener endDownListener) {
        this.endDownListener = endDownListener;
    }

    /**
     * No timer is started and the visibility is left unchanged, so this text stays fixed at the
     * value computed at call time, always formatted with getStr2.
     */
    public void initNew(Auction auction){
        // 获取倒计时
        long between = auction.getPreviewBeginTime() - TimeUtils.getCurrentLong();
        TimeUnit tu = TimeUnit.getBetween(between);
        String time = "距预展剩余" + tu.getStr2();

        tvTime.setText(time);
    }

    /**
     * Cancelling stops further onTick and onFinish calls, so neither listener fires and the
     * begin-to-end chain does not continue after this.
     */
    public void clear(){
        if(beginDownTimer != null){
            beginDownTimer.cancel();
            beginDownTimer = null;
        }
        if(endDownTimer != null){
            endDownTimer.cancel();
            endDownTimer = null;
        }
    }
}
