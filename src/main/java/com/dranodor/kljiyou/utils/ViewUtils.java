/*
 * Static helpers that build and immediately show dialogs on a given Activity, plus one
 * drawable-loading helper. Most methods inflate a custom layout into a Dialog from
 * DialogUtils.createCustom, find its buttons by id and wire each to a caller listener, an Activity
 * launch, or a plain dismiss. The text-entry prompts use AlertDialog.Builder around an inflated
 * EditText and hand the trimmed text to a one-method callback interface declared beside the
 * method. No state is kept between calls: each call builds a new dialog, so the dialog methods
 * must run on the UI thread like any dialog show.
 */
package com.dranodor.kljiyou.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.DialogUtils;
import com.dranodor.base.utils.InputUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.other.MyPriceActivity;
import com.dranodor.kljiyou.activity.shop.AddProductActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.LoginActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtils {

    /**
     * Shows a camera-or-gallery chooser and returns the target File at once, before the user picks
     * anything. The caller must keep this File and match request code 191 (camera) or 192
     * (gallery) in its own onActivityResult. The File is created even when the user picks the
     * gallery or cancels, so callers should not assume it holds an image.
     */
    public static File showImgSelect(Activity activity) {
        // Created before the dialog so that the camera lambda and the return value refer to the
        // same File object.
        final File file = ResUtils.createJPGInFiles();
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_img_sele, null);
    	final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        TextView tvPicture = (TextView) view.findViewById(R.id.tvPicture);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCamera.setOnClickListener(v -> {
            Intent intent = IntentUtils.getCameraIntent(file);
            // startActivityForResult is called on the passed Activity, so the result comes back to
            // that Activity, not to this class.
            activity.startActivityForResult(intent, 191);
            dialog.dismiss();
        });
        tvPicture.setOnClickListener(v -> {
            Intent intent = IntentUtils.getPictureIntent();
            activity.startActivityForResult(intent, 192);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return file;
    }

    /**
     * Offers change, delete and cancel for an existing image. Either listener may be null; that
     * button then only dismisses.
     */
    public static void showImgChange(Activity activity, View.OnClickListener changeListener, View.OnClickListener delListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_img_change, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvChange = (TextView) view.findViewById(R.id.tvChange);
        TextView tvDel = (TextView) view.findViewById(R.id.tvDel);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvChange.setOnClickListener(v -> {
            // Here the dialog is dismissed before the listener runs, so a listener that opens
            // another dialog shows it over no leftover chooser.
            dialog.dismiss();
            if (changeListener != null) {
                changeListener.onClick(v);
            }
        });
        tvDel.setOnClickListener(v -> {
            dialog.dismiss();
            if (delListener != null) {
                delListener.onClick(v);
            }
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 出价
     */
    public static void showProductMyPrice(Activity activity, final String productId, final BigDecimal limitPrice) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_my_price, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvMyPrice = (TextView) view.findViewById(R.id.tvMyPrice);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        // Dismisses first, then opens MyPriceActivity with the product id and limit price passed
        // through unchanged.
        tvMyPrice.setOnClickListener(v -> {
            dialog.dismiss();
            MyPriceActivity.goActivity(activity, productId, limitPrice);
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public static void showShoppingCartSuccess(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_shopping_cart_success, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvGoShoppingCart = (TextView) view.findViewById(R.id.tvGoShoppingCart);
        TextView tvContinue = (TextView) view.findViewById(R.id.tvContinue);
        // Passes 3 to HomeActivity.goActivity; the meaning of that value lies with HomeActivity.
        tvGoShoppingCart.setOnClickListener(v -> {
            dialog.dismiss();
            HomeActivity.goActivity(activity, 3);
        });
        tvContinue.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Both choices open AddProductActivity with the same shop id and product id and differ only in
     * the third argument: 0 from tvMouth, 1 from tvAuction.
     */
    public static void showSendProduct(Activity activity, Shop shop, String productId) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_send_shop, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvMouth = (TextView) view.findViewById(R.id.tvMouth);
        TextView tvAuction = (TextView) view.findViewById(R.id.tvAuction);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvMouth.setOnClickListener(v -> {
            // shop.getId() is read at click time, not when the dialog is built, so shop must still
            // be non-null when the button is pressed.
            AddProductActivity.goActivity(activity, shop.getId(), productId, 0, null, false);
            dialog.dismiss();
        });
        tvAuction.setOnClickListener(v -> {
            AddProductActivity.goActivity(activity, shop.getId(), productId, 1, null, false);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Both listeners are called without a null check, so callers must pass non-null values for
     * close and cancel.
     */
    public static void closeDeviceLock(Activity activity, View.OnClickListener close, View.OnClickListener cancel) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_device_lock, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvClose = (TextView) view.findViewById(R.id.tvClose);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvClose.setOnClickListener(v -> {
            // The listener runs before dismiss, unlike showImgChange; a listener that throws
            // leaves the dialog open.
            close.onClick(v);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> {
            cancel.onClick(v);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * One-action confirmation: close runs only from tvClose and must be non-null; tvCancel just
     * dismisses.
     */
    public static void closeShop(Activity activity, View.OnClickListener close) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_close_shop, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvClose = (TextView) view.findViewById(R.id.tvClose);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvClose.setOnClickListener(v -> {
            close.onClick(v);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Same pattern as closeShop with another layout: down runs only from tvDown, then the dialog
     * is dismissed.
     */
    public static void showProductDown(Activity activity, View.OnClickListener down) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_selling_down, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvDown = (TextView) view.findViewById(R.id.tvDown);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvDown.setOnClickListener(v -> {
            down.onClick(v);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The listener parameter is named down but is wired to tvGo; it must be non-null.
     */
    public static void showBuyLimit(Activity activity, View.OnClickListener down) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_buy_limit, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvGo = (TextView) view.findViewById(R.id.tvGo);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvGo.setOnClickListener(v -> {
            down.onClick(v);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * bid runs only when tvBidPrice is pressed and must be non-null; cancel only dismisses.
     */
    public static void showBidPrice(Activity activity, View.OnClickListener bid) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_bid_price, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        TextView tvBidPrice = (TextView) view.findViewById(R.id.tvBidPrice);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvBidPrice.setOnClickListener(v -> {
            bid.onClick(v);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Delegates to DialogUtils.createAlert with fixed title and button labels; which buttons reach
     * listener is decided there.
     */
    public static void showDeposit(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = DialogUtils.createAlert(activity, "提示", msg, "缴纳", "否", listener);
        dialog.show();
    }

    /**
     * Same as showDeposit except for the two button labels.
     */
    public static void showDeleteAlert(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = DialogUtils.createAlert(activity, "提示", msg, "确定", "取消", listener);
        dialog.show();
    }

    /**
     * Information-only alert: the positive button has a null listener, so pressing it only closes
     * the dialog. The dialog stays cancelable, so back or an outside tap also closes it.
     */
    public static void showAlert(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    /**
     * setCancelable(false) means back and outside taps do nothing, so the positive button is the
     * only way out. listener is therefore the only exit path.
     */
    public static void showAlert(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", listener);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Only the positive button opens LoginActivity; the dialog stays cancelable, so dismissing it
     * another way skips the login screen.
     */
    public static void showLoginAlert(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            LoginActivity.goActivity(activity);
        });
        builder.create().show();
    }

    /**
     * Receives the trimmed postage text exactly as typed; it may be empty or not a number.
     */
    public interface UpdatePostageListener {
        void update(String postagePrice);
    }

    /**
     * The field is pre-filled with postagePrice so the user edits the current value. No validation
     * runs here: pressing the positive button always calls the listener, even with an empty
     * string, and the negative button calls nothing.
     */
    public static void showUpdatePostage(Activity activity, String postagePrice, UpdatePostageListener updatePostageListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("修改运费");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_update_postage, null);
        final EditText etPrice = (EditText) view.findViewById(R.id.etPrice);
        // postagePrice is shown as given; a null clears the field.
        etPrice.setText(postagePrice);
        builder.setView(view);
        builder.setPositiveButton("修改", (dialogInterface, i) -> {
            String price = etPrice.getText().toString().trim();
            updatePostageListener.update(price);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Receives the trimmed price text; no check is made that it parses as a number.
     */
    public interface UpdatePriceListener {
        void update(String price);
    }

    /**
     * Unlike showUpdatePostage, the field starts empty, so the listener gets only what the user
     * typed, possibly "".
     */
    public static void showUpdatePrice(Activity activity, UpdatePriceListener updatePriceListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("修改商品价格");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_update_price, null);
        final EditText etPrice = (EditText) view.findViewById(R.id.etPrice);
        builder.setView(view);
        builder.setPositiveButton("保存", (dialogInterface, i) -> {
            String price = etPrice.getText().toString().trim();
            updatePriceListener.update(price);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Receives the entered password after trim().
     */
    public interface PasswordListener {
        void password(String password);
    }

    public static void showPayPassword(Activity activity, PasswordListener passwordListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("支付密码");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_password, null);
        final EditText etPwd = (EditText) view.findViewById(R.id.etPassword);
        builder.setView(view);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            // trim() also strips spaces the user typed at either end of the password before it
            // reaches the callback.
            String password = etPwd.getText().toString().trim();
            passwordListener.password(password);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }


    /**
     * Receives the trimmed code text; empty input is passed on unchanged.
     */
    public interface RecommendListener {
        void recommend(String code);
    }

    /**
     * The positive button always calls recommendListener; the cancel button and back press never
     * do.
     */
    public static void showRecommend(Activity activity, RecommendListener recommendListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入推荐码");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_recommend, null);
        final EditText etRecommend = (EditText) view.findViewById(R.id.etRecommend);
        builder.setView(view);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            String recommend = etRecommend.getText().toString().trim();
            recommendListener.recommend(recommend);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Receives the trimmed reason text, which may be empty.
     */
    public interface RefundListener {
        void refund(String reason);
    }

    /**
     * No length or empty check is made before refundListener gets the reason.
     */
    public static void showRefund(Activity activity, RefundListener refundListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("拒绝理由");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_refund, null);
        final EditText etRefund = (EditText) view.findViewById(R.id.etRefund);
        builder.setView(view);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            String reason = etRefund.getText().toString().trim();
            refundListener.refund(reason);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Receives the trimmed name from the field in showLevel.
     */
    public interface LevelListener {
        void level(String level);
    }

    /**
     * The field is pre-filled with level, so the same dialog serves new entry (empty or null) and
     * renaming (current name). For example, level "Shoes " with no edits returns "Shoes".
     */
    public static void showLevel(Activity activity, String level, LevelListener levelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入分类名称");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_level, null);
        final EditText etLevel = (EditText) view.findViewById(R.id.etLevel);
        etLevel.setText(level);
        builder.setView(view);
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            String levelName = etLevel.getText().toString().trim();
            levelListener.level(levelName);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Receives comment text that is already trimmed and known to be non-empty.
     */
    public interface CommentListener {
        void comment(String text);
    }

    /**
     * Unlike the AlertDialog prompts, this dialog checks its own input: the send button closes it
     * only for non-blank text.
     */
    public static void showWriteComment(Activity activity, CommentListener commentListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_comment, null);
        final Dialog dialog = DialogUtils.createCustom(activity, R.style.DialogCustom, view, 1f, 1f);
        final EditText etComment = (EditText) view.findViewById(R.id.etComment);
        view.findViewById(R.id.tvSend).setOnClickListener(v -> {
            String comment = etComment.getText().toString().trim();
            // After trim, input of only spaces counts as empty, so "   " shows the toast and the
            // dialog stays open.
            if (TextUtils.isEmpty(comment)) {
                ToastUtils.toast("请输入评论内容");
            } else {
                // Dismiss runs before the callback, so the callback sees the dialog already
                // closed.
                dialog.dismiss();
                commentListener.comment(comment);
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        //延迟200毫秒后让输入框获取焦点并弹出软键盘
        Timer timer = new Timer();
        // TimerTask.run executes on the Timer's own background thread, so the focus and keyboard
        // calls are posted to the UI thread, where view methods must run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task still runs if the dialog was dismissed during the 200 ms, in which case
                // focus is requested on a view no longer shown.
                activity.runOnUiThread(() -> {
                    etComment.setFocusable(true);
                    etComment.requestFocus();
                    InputUtils.showSoftInput(etComment);
                });
                // Cancelling after the single run ends the Timer's thread; without it each call
                // would leave a thread alive.
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Loads a drawable and sets its bounds to its minimum width and height, since APIs such as
     * TextView.setCompoundDrawables draw using the bounds the caller set.
     */
    public static Drawable getDrawable(Context context, int drawabvleResId) {
        Drawable icon = ContextCompat.getDrawable(context, drawabvleResId);
        // getMinimumWidth and getMinimumHeight fall back to the intrinsic size, so a 24x24 icon
        // gets bounds (0, 0, 24, 24).
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        return icon;
    }

}
