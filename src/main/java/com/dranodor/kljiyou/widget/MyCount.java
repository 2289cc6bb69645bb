/*
 * A verification-code button countdown: a CountDownTimer of 120,000 ms ticking every 1,000 ms,
 * started by the caller. On each tick it disables the given TextView, greys it and shows the
 * seconds left. On finish it re-enables the view with the primary color and the "获取验证码" text. The
 * VERIFY_* ints are codes for callers and are not read inside this class.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dranodor.kljiyou.R;

public class MyCount extends CountDownTimer {
    public static final long VerifyIntervalTime = 1000;
    public static final long VerifyFinishTime = 120000;
    // 注册
    public static final int VERIFY_SIGN = 0;
    // 找回密码
    public static final int VERIFY_RESET = 11;
    public static final int VERIFY_FORGET = 12;
    public static final int VERIFY_PWD_PAY = 13;
    // 倒计时取消
    public static final int VERIFY_CANCEL = -1;
    // 绑定邮箱
    public static final int VERIFY_EMAIL = 61;
    // 绑定手机号
    public static final int VERIFY_PHONE = 31;
    public static final int VERIFY_PHONE_PWD = 33;
    public static final int VERIFY_PHONE_PWD_CHECK = 34;
    public static final int VERIFY_PHONE_WARN = 35;
    public static final int VERIFY_PHONE_WARN_CHECK = 36;
    // 绑定银行卡
    public static final int VERIFY_BANK = 200;
    private TextView tvGetVerify;
    private Context context;

    public MyCount(Context context, TextView tvGetVerify) {
        super(VerifyFinishTime, VerifyIntervalTime);
        this.context = context;
        this.tvGetVerify = tvGetVerify;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so for example 119,400 ms shows as "119秒后".
        String text = millisUntilFinished/1000 + "秒后\n重新获取";

        int color = ContextCompat.getColor(context, R.color.font_gray);
        // With a null TextView the timer still runs, but the ticks change nothing.
        if(tvGetVerify != null){
            tvGetVerify.setTextColor(color);
            tvGetVerify.setText(text);
            tvGetVerify.setEnabled(false);
        }
    }

    @Override
    public void onFinish() {
        String text = "获取验证码";
        int color = ContextCompat.getColor(context, R.color.font_primary);
        if(tvGetVerify != null){
            tvGetVerify.setTextColor(color);
            tvGetVerify.setText(text);
            // Re-enabling here is what lets the user request a new code, and it happens only after
            // the full 120 seconds unless the caller cancels the timer first.
            tvGetVerify.setEnabled(true);
        }
    }
}
