/*
 * Sets the account's security phone number: the user enters a number, asks for a verification code
 * for it, then submits number and code together. checkVerify requests the code with type 33 and,
 * on success, starts the MyCount countdown on tvGetVerify. commit checks both fields, posts them
 * through User.getSecurityPhone, posts an RxEvent carrying the new number and closes the screen.
 * The loading dialog is shown before each request and dismissed in both the success and the
 * failure callback. onDestroy stops the countdown and drops it.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SecurityPhoneActivity extends BaseActivity<SecurityPhoneActivity>
{
	@BindView(R.id.etUsername) EditText etUsername;
	@BindView(R.id.etVerify) EditText etVerify;
	@BindView(R.id.tvGetVerify) TextView tvGetVerify;
	/**
	 * Created in initView on tvGetVerify, reused for every code request and released in onDestroy.
	 */
	private MyCount myCount;

	public static void goActivity(Activity from)
	{
		Intent intent = new Intent(from,SecurityPhoneActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected int initLayout(Bundle savedInstanceState)
	{
		return R.layout.activity_security_phone;
	}

	@Override
	protected void initView()
	{
		initTopBack("设置密保手机号");
		myCount = new MyCount(mActivity,tvGetVerify);
	}

	@Override
	protected void initData()
	{
	}

	@OnClick({R.id.btnCommit,R.id.tvGetVerify})
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.btnCommit:
				commit();
				break;
			case R.id.tvGetVerify:
				checkVerify();
				break;
		}
	}

	private void checkVerify()
	{
		String username = etUsername.getText().toString().trim();
		// An empty number only marks the field with its hint as the error; no request is sent.
		if(TextUtils.isEmpty(username))
		{
			etUsername.requestFocus();
			etUsername.setError(etUsername.getHint());
		}
		else
		{
			Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).getVerify(username,33);
			loading.show();
			HttpUtils.enqueue(call,new HttpUtils.CallBack<ResponseBody>()
			{
				@Override
				public void onSuccess(ResponseBody result)
				{
					loading.dismiss();
					// The countdown starts only if the view is still bound when the reply arrives.
					if(tvGetVerify != null)
					{
						myCount.start();
						ToastUtils.toast(R.string.watch_verify);
					}
				}

				@Override
				public void onFailure(int httpCode,String errorMessage)
				{
					loading.dismiss();
					MyUtils.httpFailure(mActivity,httpCode,errorMessage);
				}
			});
		}
	}

	private void commit()
	{
		// Final because the success callback puts this number into the RxEvent.
		final String username = etUsername.getText().toString().trim();
		String verify = etVerify.getText().toString().trim();
		// The number is checked before the code, so only the first empty field gets an error.
		if(TextUtils.isEmpty(username))
		{
			etUsername.requestFocus();
			etUsername.setError(etUsername.getHint());
		}
		else if(StringUtils.isEmpty(verify))
		{
			etVerify.requestFocus();
			etVerify.setError(etVerify.getHint());
		}
		else
		{
			loading.show();
			Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).updateSecurityPhone(User.getSecurityPhone(username,verify));
			HttpUtils.enqueue(call,new HttpUtils.CallBack<ResponseBody>()
			{
				@Override
				public void onSuccess(ResponseBody result)
				{
					loading.dismiss();
					ToastUtils.toast("设置密保手机号成功");
					// Posted before finish so subscribers to RxEvent.ID.securityPhone receive the
					// new number.
					RxUtils.get().post(new RxEvent(RxEvent.ID.securityPhone,username));
					finish();
				}

				@Override
				public void onFailure(int httpCode,String errorMessage)
				{
					loading.dismiss();
					MyUtils.httpFailure(mActivity,httpCode,errorMessage);
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check and the reset to null make a second pass through here do nothing.
		if(myCount != null)
		{
			myCount.onFinish();
			myCount.cancel();
			myCount = null;
		}
	}
}
