/*
 * Confirms the user through their current security phone before they may bind an emergency phone.
 * The number arrives as an intent extra, is shown masked in the hint and is the target of the code
 * request of type 34. commit sends the entered code with the same type 34 to codeVerify; on
 * success it opens EmergencyPhoneActivity and finishes. A MyCount countdown on tvGetVerify starts
 * after each successful code request and is stopped in onDestroy.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SecurityVerifyActivity extends BaseActivity<SecurityVerifyActivity>
{
	/**
	 * Read from the "securityPhone" extra that goActivity sets; it must be non-null because
	 * initView calls replaceAll on it.
	 */
	private String securityPhone;
	@BindView(R.id.tvSecurityHint) TextView tvSecurityHint;
	@BindView(R.id.etVerify) EditText etVerify;
	@BindView(R.id.tvGetVerify) TextView tvGetVerify;
	private MyCount myCount;

	public static void goActivity(Activity from,String securityPhone)
	{
		Intent intent = new Intent(from,SecurityVerifyActivity.class);
		intent.putExtra("securityPhone",securityPhone);
		from.startActivity(intent);
	}

	@Override
	protected int initLayout(Bundle savedInstanceState)
	{
		securityPhone = mIntent.getStringExtra("securityPhone");
		return R.layout.activity_security_verify;
	}

	@Override
	protected void initView()
	{
		initTopBack("密保手机验证");
		myCount = new MyCount(mActivity,tvGetVerify);
		// The pattern keeps the first three and last four digits, e.g. "12345678901" becomes
		// "123****8901".
		tvSecurityHint.setText(String.format("为了保障您的账号安全，需要通过密保手机进行身份验证，通过后才能绑定应急手机号。密保手机号是：%s",securityPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2")));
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
		// No input is checked here; the code always goes to the stored security phone.
		Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).getVerify(securityPhone,34);
		loading.show();
		HttpUtils.enqueue(call,new HttpUtils.CallBack<ResponseBody>()
		{
			@Override
			public void onSuccess(ResponseBody result)
			{
				loading.dismiss();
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

	private void commit()
	{
		final String verify = etVerify.getText().toString().trim();
		if(StringUtils.isEmpty(verify))
		{
			etVerify.requestFocus();
			etVerify.setError(etVerify.getHint());
		}
		else
		{
			// codeType must match the 34 used in checkVerify for the entered code to be checked
			// against the one that was sent.
			Map<String,Object> body = new HashMap<>();
			body.put("codeType",34);
			body.put("code",verify);
			loading.show();
			Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).codeVerify(body);
			HttpUtils.enqueue(call,new HttpUtils.CallBack<ResponseBody>()
			{
				@Override
				public void onSuccess(ResponseBody result)
				{
					loading.dismiss();
					// Finishing after starting the next screen takes this one off the back stack,
					// so going back skips it.
					EmergencyPhoneActivity.goActivity(mActivity);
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
		if(myCount != null)
		{
			myCount.onFinish();
			myCount.cancel();
			myCount = null;
		}
	}
}
