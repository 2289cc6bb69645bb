/*
 * Shows the user's invitation code and bound referrer, lets them share an invite link, and lets a
 * user with no referrer enter one. initData fills the fixed description texts and then calls
 * getInvitation, which fetches the invitation with the token header and writes the code and
 * referrer name into the views. When no referrer nickname comes back, the referrer row becomes
 * clickable and opens recommend. Its dialog posts the entered code, and a reply that names a
 * referrer removes that click listener. The share button builds its link from whatever code
 * tvRecommend currently shows.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Invitation;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import retrofit2.Call;

public class RecommendActivity extends BaseActivity<RecommendActivity>
{
	/**
	 * Holds the invitation code from getInvitation; the share link reads its text at click time.
	 */
	@BindView(R.id.tvRecommend) TextView tvRecommend;
	/**
	 * Shows the referrer line and, while no referrer is bound, acts as the button that opens
	 * recommend.
	 */
	@BindView(R.id.tvRecommendPeople) TextView tvRecommendPeople;
	@BindView(R.id.tvDescription) TextView tvDescription;
	@BindView(R.id.tvDescription2) TextView tvDescription2;

	public static void goActivity(Activity from)
	{
		Intent intent = new Intent(from,RecommendActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected int initLayout(Bundle savedInstanceState)
	{
		return R.layout.activity_recommend;
	}

	@Override
	protected void initView()
	{
		initTopBackMessage("推荐有礼");
	}

	@Override
	protected void initData()
	{
		tvDescription.setText("分享“快乐集邮”APP给好友，好友注册并在此页绑定推荐人后，推荐人和好友可同时获得30元竞买服务抵用券。");
		tvDescription2.setText("推荐越多，优惠越多，上不封顶哦！");
		getInvitation();
	}

	private void getInvitation()
	{
		Call<Invitation> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).invitation();
		HttpUtils.enqueue(call,new HttpUtils.CallBack<Invitation>()
		{
			@Override
			public void onSuccess(Invitation result)
			{
				// When tvRecommend is null on arrival the whole reply is ignored, so no view is
				// touched.
				if(tvRecommend != null)
				{
					tvRecommend.setText(result.getCode());
					String recommendPeople;
					// A referrer counts as bound only if introducer exists and has a non-empty
					// nickname; otherwise the "未绑定" text is shown and the row stays clickable.
					if(result.getIntroducer() != null && !TextUtils.isEmpty(result.getIntroducer().getNickName()))
					{
						recommendPeople = result.getIntroducer().getNickName();
						// Removing the listener keeps a user who already has a referrer from
						// starting the binding dialog again.
						tvRecommendPeople.setOnClickListener(null);
					}
					else
					{
						recommendPeople = "未绑定";
						tvRecommendPeople.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								recommend();
							}
						});
					}
					// For a nickname "Ann" this yields "我的推荐人：Ann".
					tvRecommendPeople.setText(String.format("我的推荐人：%s",recommendPeople));
				}
			}

			@Override
			public void onFailure(int httpCode,String errorMessage)
			{
				MyUtils.httpFailure(mActivity,httpCode,errorMessage);
			}
		});
	}

	@OnClick({R.id.btnShare})
	public void onViewClicked(View view)
	{
		switch(view.getId())
		{
			case R.id.btnShare:
				// The code is trimmed before it goes into the link; a click before getInvitation
				// succeeds uses whatever text the view held then.
				ShareUtils.showShareUI(mActivity,"快乐集邮”推荐赢好礼","畅游网络海洋，享受快乐集邮！快和小伙伴们一起盘活隐性财富吧！",String.format("https://www.stamp-club.example/web/share?invitationCode=%s",tvRecommend.getText().toString().trim()),null,null,0,null);
				break;
		}
	}

	/**
	 * Shows the referrer input dialog and wraps the entered string in an Invitation, posted
	 * through the invitation(invitation) overload.
	 */
	private void recommend()
	{
		ViewUtils.showRecommend(mActivity,new ViewUtils.RecommendListener()
		{
			@Override
			public void recommend(String recommend)
			{
				Invitation invitation = new Invitation(recommend);
				Call<Invitation> call = HttpUtils.call(HttpUtils.Head.token,HttpUtils.Factory.gson).invitation(invitation);
				HttpUtils.enqueue(call,new HttpUtils.CallBack<Invitation>()
				{
					@Override
					public void onSuccess(Invitation result)
					{
						// Starts from the unbound text, so a reply without a nickname leaves the
						// row clickable for another try.
						String recommendPeople ="未绑定";
						if(result.getIntroducer() != null && !TextUtils.isEmpty(result.getIntroducer().getNickName()))
						{
							recommendPeople = result.getIntroducer().getNickName();
							tvRecommendPeople.setOnClickListener(null);
						}
						tvRecommendPeople.setText(String.format("我的推荐人：%s",recommendPeople));
					}

					@Override
					public void onFailure(int httpCode,String errorMessage)
					{
						MyUtils.httpFailure(mActivity,httpCode,errorMessage);
					}
				});
			}
		});
	}
}
