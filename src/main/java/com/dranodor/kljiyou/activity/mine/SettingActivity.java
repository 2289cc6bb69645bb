/*
 * Settings screen that shows the app version and the combined cache size. It offers actions to
 * clear the cache, check for an update, open help and legal pages in WebActivity, and log out
 * through a bottom popup. The cache size is the sum of the app cache directory and the GlideUtils
 * cache folder, recomputed after clearing. Clearing runs on an io thread through an Observable,
 * and the size label is refreshed on the main thread once it emits. The log-out popup is built on
 * first use and reused afterwards.
 */
package com.dranodor.kljiyou.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.FileUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.PopUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.func.UpdateApp;
import com.dranodor.kljiyou.utils.ViewUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity<SettingActivity>
{
	private PopupWindow popLogOut;
	/**
	 * A separate inflation of the settings layout, used only as the anchor passed to
	 * PopUtils.show.
	 */
	private View parent;
	/**
	 * Keeps the UpdateApp created by the version click; onDestroy drops it.
	 */
	private UpdateApp updateApp;
	@BindView(R.id.tvVersion) TextView tvVersion;
	@BindView(R.id.tvClearCache) TextView tvClearCache;
	@BindView(R.id.tvMessagePush) TextView tvMessagePush;

	public static void goActivity(Fragment from)
	{
		Intent intent = new Intent(from.getActivity(),SettingActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected int initLayout(Bundle savedInstanceState)
	{
		return R.layout.activity_setting;
	}

	@Override
	protected void initView()
	{
		parent = LayoutInflater.from(mActivity).inflate(R.layout.activity_setting,
				null);
		initTopBackMessage(getString(R.string.setting));
	}

	@Override
	protected void initData()
	{
		tvVersion.setText(String.format("%s",AppUtils.getVersionName()));
		tvClearCache.setText(cacheSize());
	}

	private String cacheSize()
	{
		// Both sizes are in bytes and summed before formatting, e.g. 1048576 + 2097152 = 3145728
		// bytes passed to byte2FitSize.
		long customSize = FileUtils.getDicByte(AppUtils.getCacheDir());
		long glideSize = FileUtils.getDicByte(GlideUtils.getCacheFile(mActivity).getAbsolutePath());
		return ConvertUtils.byte2FitSize(customSize + glideSize);
	}

	@OnClick({R.id.llClearCache,R.id.tvMessagePush,R.id.llVersion,R.id.tvHelp,
			R.id.tvLaw,R.id.tvLogOut})
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.llClearCache:
				clearCache();
				break;
			case R.id.llVersion:
				// Each click builds a new UpdateApp and replaces the one held before.
				updateApp = new UpdateApp(mActivity,true);
				break;
			case R.id.tvHelp:
				WebActivity.goActivity(mActivity,getString(R.string.help_center),"https://www.stamp-club.example/web/faq/list?lang=zh-CN");
				break;
			case R.id.tvLaw:
				WebActivity.goActivity(mActivity,getString(R.string.law),"https://www.stamp-club.example/web/faq/tag/terms");
				break;
			case R.id.tvLogOut:
				createPopLogOut();
				break;
		}
	}

	private void clearCache()
	{
		ViewUtils.showDeleteAlert(mActivity,"确定清除缓存？",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				// The deletion runs on the io scheduler; the empty string emitted is only a signal
				// and its value is ignored.
				Observable.create(new Observable.OnSubscribe<String>()
				{
					@Override
					public void call(Subscriber<? super String> subscriber)
					{
						AppUtils.clearCacheDir();
						GlideUtils.clearCache(mActivity);
						subscriber.onNext("");
						subscriber.onCompleted();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>()
				{
					@Override
					public void call(String s)
					{
						// The size is measured again rather than set to zero, so the label shows
						// whatever remains on disk.
						tvClearCache.setText(cacheSize());
					}
				});
			}
		});
	}

	private void createPopLogOut()
	{
		// Only the first call inflates the popup and wires its buttons; later calls show the
		// stored window.
		if(popLogOut != null)
		{
			PopUtils.show(popLogOut,parent,Gravity.BOTTOM);
		}
		else
		{
			View view = LayoutInflater.from(mActivity).inflate(R.layout.view_log_out,
					null);
			view.findViewById(R.id.tvLogOut).setOnClickListener(new View.OnClickListener()
			{ // 退出登录
				@Override
				public void onClick(View v)
				{
					// The popup is dismissed before logOut runs, so it is not left showing while
					// the next screen opens.
					PopUtils.dismiss(popLogOut);
					logOut();
				}
			});
			view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
			{ // 取消
				@Override
				public void onClick(View v)
				{
					PopUtils.dismiss(popLogOut);
				}
			});
			popLogOut = PopUtils.createWindow(view,-1,-1);
			PopUtils.show(popLogOut,parent,Gravity.BOTTOM);
		}
	}

	private void logOut()
	{
		// Log-out consists only of this navigation with the argument 1.
		HomeActivity.goActivity(mActivity,1);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the reference is cleared; nothing else is stopped or cancelled here.
		if(updateApp != null)
		{
			updateApp = null;
		}
	}
}
