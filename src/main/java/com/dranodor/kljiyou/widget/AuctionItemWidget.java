/*
 * Renders one auction session card with a background image and up to three text rows: a title, a
 * date or countdown line, and a status or count line. setData finds the child views that init
 * inflated, loads the image, then calls one helper chosen by the display type. Each helper writes
 * the shared center and bottom fields, and setData reads them afterwards, so the helper must run
 * before the visibility checks. A row whose text is empty is hidden with GONE.
 */
package com.dranodor.kljiyou.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.TimeUnit;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

/**
 * 专场条目组件
 */
public class AuctionItemWidget extends RelativeLayout {
    /**
     * USER and USER_DETAIL render the same way through getUser, while SHOP and SHOP_DETAIL each
     * have their own helper.
     */
    public static final int USER=0;
    public static final int USER_DETAIL=1;
    public static final int SHOP=2;
    public static final int SHOP_DETAIL=3;
    private Context mContext;
    /**
     * These two fields are outputs written by the get* helpers during setData and read just after.
     * They persist between calls, so a type outside the four constants leaves the previous call's
     * text in place.
     */
    private String center;//日期或剩余时间
    private String bottom;//状态
    public AuctionItemWidget(Context context) {
        super(context);
        init(context);
    }

    public AuctionItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuctionItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AuctionItemWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflating with this view as the parent attaches the layout's children to this widget, which
     * is what lets setData find ivBg and the three text views by id.
     */
    private void init(Context context){
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_auction_item,this);
    }

    /**
     * 设置专场信息
     * @param markList 专场
     * @param type 显示类型
     */
    public void setData(Auction markList, int type){
        ImageView ivBg=findViewById(R.id.ivBg);
        TextView tvTop=findViewById(R.id.tvTop);
        TextView tvCenter=findViewById(R.id.tvCenter);
        TextView tvBottom=findViewById(R.id.tvBottom);
        // The auction's image path is appended to a fixed URL prefix to form the full image
        // address.
        GlideUtils.load(mContext, "http://cdn.auction.example/", markList.getImage(), ivBg);//背景
        String top=getTop(markList);
        // Only the four type constants are handled. Any other value skips every helper, and center
        // and bottom keep their last values.
        switch (type){
            case USER:
            case USER_DETAIL:
                getUser(markList);
                break;
            case SHOP:
                getShop(markList);
                break;
            case SHOP_DETAIL:
                getShopDetail(markList);
                break;
        }
        // GONE is used rather than INVISIBLE, so an empty row takes no space in the card.
        if (StringUtils.isEmpty(top)){
            tvTop.setVisibility(GONE);
        }else {
            tvTop.setVisibility(VISIBLE);
            tvTop.setText(top);
        }
        if (StringUtils.isEmpty(center)){
            tvCenter.setVisibility(GONE);
        }else {
            tvCenter.setVisibility(VISIBLE);
            tvCenter.setText(center);
        }
        if (StringUtils.isEmpty(bottom)){
            tvBottom.setVisibility(GONE);
        }else {
            tvBottom.setVisibility(VISIBLE);
            tvBottom.setText(bottom);
        }
    }

    private String getTop(Auction markList){
        return markList.getTitle();
    }

    /**
     * Sets the buyer-facing text: statuses 0 and 1 show the preview period, status 2 shows a live
     * countdown, and any other status shows only the lot count.
     */
    private void getUser(Auction markList){
        long startTimePre=markList.getPreviewBeginTime();
        long startTime=markList.getBeginTime();
        long endTime=markList.getEndTime();
        long realEndTime=markList.getRealEndTime();
        long nowTime=TimeUtils.getCurrentLong();
        int allNum=markList.getOnlineProductQuantity();
        int soldQuantity=markList.getSoldQuantity();
        switch (markList.getAuctionStatus()){
            case 0:
            case 1:
                // With allDay set to 1, the range shows dates only and ends one day before
                // startTime. For example, a preview from the 10th with a start at midnight on the
                // 15th displays as the 10th to the 14th. Otherwise the range shows exact times
                // from preview start to auction start.
                if (markList.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(startTime,1);//减一天
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm");
                }
                bottom="（本场共"+allNum+"件拍品）";
                break;
            case 2:
                // The countdown measures from the device's current time to realEndTime, not
                // endTime. The raw difference is handed to TimeUnit.getBetween, which produces the
                // displayed string.
                long progressBetween=realEndTime-nowTime;
                TimeUnit endBetween= TimeUnit.getBetween(progressBetween);
                center="剩余时间: "+endBetween.getStr2();
                // The sold count is appended only once at least one lot has sold, so a session
                // with zero sales shows only the total.
                if (soldQuantity>0){
                    bottom="（本场共"+allNum+"件拍品 | 已成交"+soldQuantity+"件）";
                }else {
                    bottom="（本场共"+allNum+"件拍品）";
                }
                break;
            default:
                // An empty center hides the time row for finished or unrecognised statuses.
                center="";
                bottom="（本场共"+allNum+"件拍品）";
                break;
        }
    }

    /**
     * Sets the seller list text, where every status gets a date row and a status label. Statuses 0
     * and 1 show the preview period, while status 2 and any other status show the auction's own
     * start-to-end period.
     */
    private void getShop(Auction markList){
        long startTimePre=markList.getPreviewBeginTime();
        long startTime=markList.getBeginTime();
        long endTime=markList.getEndTime();
        long realEndTime=markList.getRealEndTime();
        switch (markList.getAuctionStatus()){
            case 0:
                if (markList.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(startTime,1);//减一天
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm");
                }
                bottom="专场筹备中";
                break;
            case 1:
                if (markList.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(startTime,1);//减一天
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm");
                }
                bottom="预展中";
                break;
            case 2:
                if (markList.getAllDay()==1){
                    // For all-day auctions the shown end date is one day before endTime, in the
                    // same way the preview range ends one day before startTime.
                    Calendar endCalendar=TimeUtils.getCalendarBefore(endTime,1);//减一天
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(endTime,"yyyy-MM-dd HH:mm");
                }
                bottom="竞买中";
                break;
            default:
                if (markList.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(endTime,1);//减一天
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(endTime,"yyyy-MM-dd HH:mm");
                }
                bottom="竞买结束";
                break;
        }
    }

    /**
     * Sets the seller detail text. Statuses 0 to 2 match getShop but add the lot total to the
     * label. Any other status replaces the date row with money totals and lot counts.
     */
    private void getShopDetail(Auction auction){
        long startTimePre=auction.getPreviewBeginTime();
        long startTime=auction.getBeginTime();
        long endTime=auction.getEndTime();
        long realEndTime=auction.getRealEndTime();
        int allNum=auction.getTotalQty();
        // Lots counted as taken are those awaiting payment plus those paid. For example, 2 pending
        // and 3 paid give joinedNum 5 and dealNum 3.
        int joinedNum=auction.getPendingPaymentQty()+auction.getPaidQty();
        int dealNum=auction.getPaidQty();
        BigDecimal pay = auction.getPaidTotal();
        // A null total becomes zero, so the sum below never dereferences null.
        if (pay==null){
            pay=BigDecimal.ZERO;
        }
        BigDecimal notPay = auction.getNotPaidTotal();
        if (notPay==null){
            notPay=BigDecimal.ZERO;
        }
        // The gross amount is paid plus unpaid. For example, 120.00 paid and 30.50 unpaid give
        // 150.50, which is later formatted with two decimals.
        BigDecimal all=pay.add(notPay);
        switch (auction.getAuctionStatus()){
            case 0:
                if (auction.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(startTime,1);//减一天
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm");
                }
                // Locale.getDefault() controls how the numbers in these labels are formatted.
                bottom=String.format(Locale.getDefault(),"专场筹备中，已有%d件拍品",allNum);
                break;
            case 1:
                if (auction.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(startTime,1);//减一天
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="展期: "+TimeUtils.getString(startTimePre,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm");
                }
                bottom=String.format(Locale.getDefault(),"预展中，共%d件拍品",allNum);
                break;
            case 2:
                if (auction.getAllDay()==1){
                    Calendar endCalendar=TimeUtils.getCalendarBefore(endTime,1);//减一天
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd")+"至"+ TimeUtils.getString(endCalendar,"yyyy-MM-dd");
                }else {
                    center="日期: "+TimeUtils.getString(startTime,"yyyy-MM-dd HH:mm")+"至"+ TimeUtils.getString(endTime,"yyyy-MM-dd HH:mm");
                }
                bottom=String.format(Locale.getDefault(),"竞买中，共%d件拍品",allNum);
                break;
            default:
                // When no lot is sold, center holds the counts and bottom is left empty.
                if (joinedNum>0){
                    center=String.format(Locale.getDefault(),"拍卖结束，共拍到￥%.2f款项，已支付￥%.2f", all,pay);
                    bottom=String.format(Locale.getDefault(),"(共%d件拍品 | 拍出%d件 | 已成交%d件)",allNum,joinedNum,dealNum);
                }else {
                    center=String.format(Locale.getDefault(),"共%d件拍品，成交0件",allNum);
                    bottom="";
                }
                break;
        }
    }

}
