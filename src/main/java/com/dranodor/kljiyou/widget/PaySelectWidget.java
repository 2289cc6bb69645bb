/*
 * A payment-method chooser with four rows (Alipay, WeChat, balance, remittance), each with a
 * radio-style image. A row tap or setSelect first reports the type code to PaySelectListener;
 * resetPay then marks every image unselected and the chosen one selected, so one row at most shows
 * as selected. The visibility setters hide rows together with divider views, and setBalance shows
 * an amount with two decimals. The listener is called without a null check, so
 * setPaySelectListener must come before any tap or setSelect.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodor.kljiyou.R;

import java.math.BigDecimal;

public class PaySelectWidget extends LinearLayout implements View.OnClickListener {
    // 100为支付宝支付，101为微信支付，102为余额，103为汇款支付
    public static final int PAY_ALIPAY = 100;
    public static final int PAY_WECHAT = 101;
    public static final int PAY_BALANCE = 102;
    public static final int PAY_REMITTANCE = 103;

    private Context mContext;

    private LinearLayout llAlipay;
    private LinearLayout llWechat;
    private LinearLayout llBalance;
    private LinearLayout llRemittance;
    private ImageView ivAlipay;
    private ImageView ivWechat;
    private ImageView ivBalance;
    private ImageView ivRemittance;
    private TextView tvBalance;

    private View vAlipay;
    private View vWechat;
    private View vBalance;

    /**
     * Only written by setBalance; inside this class it is used for display alone.
     */
    private BigDecimal balance;

    private PaySelectListener paySelectListener;

    public interface PaySelectListener{
        public void paySelect(int payType);
    }

    public PaySelectWidget(Context context) {
        super(context);
        init(context);
    }

    public PaySelectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaySelectWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PaySelectWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_pay_select, this);
        llAlipay = (LinearLayout)findViewById(R.id.llAlipay);
        llAlipay.setOnClickListener(this);
        llWechat = (LinearLayout)findViewById(R.id.llWechat);
        llWechat.setOnClickListener(this);
        llBalance = (LinearLayout)findViewById(R.id.llBalance);
        llBalance.setOnClickListener(this);
        llRemittance = (LinearLayout)findViewById(R.id.llRemittance);
        llRemittance.setOnClickListener(this);

        ivAlipay = (ImageView)findViewById(R.id.ivAlipay);
        ivWechat = (ImageView)findViewById(R.id.ivWechat);
        ivBalance = (ImageView)findViewById(R.id.ivBalance);
        ivRemittance = (ImageView)findViewById(R.id.ivRemittance);

        vAlipay = (View)findViewById(R.id.vAlipay);
        vWechat = (View)findViewById(R.id.vWechat);
        vBalance = (View)findViewById(R.id.vBalance);

        tvBalance = (TextView) findViewById(R.id.tvBalance);
    }

    @Override
    public void onClick(View v) {
        // The tapped view's id is matched against the four row ids; any other id does nothing.
        switch (v.getId()){
            case R.id.llAlipay:
                paySelectListener.paySelect(PAY_ALIPAY);
                resetPay(PAY_ALIPAY);
                break;
            case R.id.llWechat:
                paySelectListener.paySelect(PAY_WECHAT);
                resetPay(PAY_WECHAT);
                break;
            case R.id.llBalance:
                paySelectListener.paySelect(PAY_BALANCE);
                resetPay(PAY_BALANCE);
                break;
            case R.id.llRemittance:
                paySelectListener.paySelect(PAY_REMITTANCE);
                resetPay(PAY_REMITTANCE);
                break;
        }
    }

    /**
     * All four images are reset before one is marked, so switching from one method to another
     * never leaves two marked. A type outside the four codes leaves all four unmarked.
     */
    private void resetPay(int type){
        ivAlipay.setImageResource(R.mipmap.btn_rb);
        ivWechat.setImageResource(R.mipmap.btn_rb);
        ivBalance.setImageResource(R.mipmap.btn_rb);
        ivRemittance.setImageResource(R.mipmap.btn_rb);

        switch (type){
            case PAY_ALIPAY:
                ivAlipay.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_WECHAT:
                ivWechat.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_BALANCE:
                ivBalance.setImageResource(R.mipmap.btn_rb_pre);
                break;
            case PAY_REMITTANCE:
                ivRemittance.setImageResource(R.mipmap.btn_rb_pre);
                break;
        }
    }

    /**
     * Unlike a plain visual preset, this also calls the listener, so a programmatic selection is
     * reported the same way as a tap.
     */
    public void setSelect(int payType){
        paySelectListener.paySelect(payType);
        resetPay(payType);
    }

    public void setAlipayVisible(boolean bool){
        llAlipay.setVisibility(bool?VISIBLE:GONE);
    }

    /**
     * Each visibility setter after the Alipay one also toggles the divider named after the
     * preceding row: vAlipay here, vWechat for balance, vBalance for remittance. setAlipayVisible
     * touches no divider.
     */
    public void setWechatVisible(boolean bool){
        llWechat.setVisibility(bool?VISIBLE:GONE);

        vAlipay.setVisibility(bool?VISIBLE:GONE);
    }

    public void setBalanceVisible(boolean bool){
        llBalance.setVisibility(bool?VISIBLE:GONE);

        vWechat.setVisibility(bool?VISIBLE:GONE);
    }

    public void setRemittanceVisible(boolean bool){
        llRemittance.setVisibility(bool?VISIBLE:GONE);

        vBalance.setVisibility(bool?VISIBLE:GONE);
    }

    public void setBalance(BigDecimal balance){
        this.balance = balance;

        // The Formatter rounds the BigDecimal to two decimals, so for example 12.345 is shown as
        // "￥12.35".
        tvBalance.setText(String.format("￥%.2f", balance));
    }

    public void setPaySelectListener(PaySelectListener paySelectListener) {
        this.paySelectListener = paySelectListener;
    }
}
