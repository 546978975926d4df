/*
 * Shows three image buttons for QQ, Sina Weibo and Douban, and each one starts OAuth verification
 * through the Umeng social controller obtained for "com.umeng.login". When QQ or Weibo
 * verification completes, a toast reports success if the returned bundle holds a non-empty "uid"
 * and failure otherwise. Douban completion gives no feedback. The QQ button also requests that
 * platform's user info and writes it to the debug log. Start, error and cancel callbacks are empty
 * on all three platforms.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnolio.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

public class RegisterSocialView extends LinearLayout implements View.OnClickListener {
	private ImageButton ivQQ;
	private ImageButton ivWeobo;
	private ImageButton ivDouban;
	private UMSocialService mController = null;
	private Context mContext = getContext();

	public RegisterSocialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// One controller is fetched per view instance and used by all three buttons.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		LayoutInflater.from(mContext).inflate(R.layout.social_register_layout,
				this, true);
		ivQQ = (ImageButton) findViewById(R.id.register_qq);
		ivWeobo = (ImageButton) findViewById(R.id.register_weibo);
		ivDouban = (ImageButton) findViewById(R.id.register_douban);
		ivQQ.setOnClickListener(this);
		ivWeobo.setOnClickListener(this);
		ivDouban.setOnClickListener(this);

	}

	public RegisterSocialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public RegisterSocialView(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.register_qq:
			mController.doOauthVerify(mContext, SHARE_MEDIA.QQ,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							// Delegates to getStatus, which applies the same uid check the Weibo
							// branch writes out inline.
							getStatus(value);
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});

			// This request is issued right after doOauthVerify returns, not from its onComplete
			// callback, so it does not wait for the verification result.
			mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ,
					new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status,
								Map<String, Object> info) {
							// Only status 200 with a non-null map is logged as data; any other
							// status is logged as an error with its code.
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for (String key : keys) {
									// Each entry becomes one "key=value" line ending in CRLF, so a
									// map holding a single "name" entry with value "a" logs
									// "name=a\r\n".
									sb.append(key
											+ "="
											+ info.get(key).toString()
											+ "\r\n");
								}
								Log.d("TestData", sb.toString());
							} else {
								Log.d("TestData", "发生错误：" + status);
							}
						}
					});
			break;
		case R.id.register_weibo:
			mController.doOauthVerify(mContext, SHARE_MEDIA.SINA,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							// A null bundle, or a missing or empty "uid", shows the failure toast.
							if (value != null
									&& !TextUtils.isEmpty(value
											.getString("uid"))) {
								Toast.makeText(mContext, "授权成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "授权失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
			break;

		case R.id.register_douban:
			mController.doOauthVerify(mContext, SHARE_MEDIA.DOUBAN,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						// Douban completion ignores the returned bundle, so the user sees no
						// toast.
						@Override
						public void onComplete(Bundle values,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the success toast only when the bundle is non-null and its "uid" string is non-empty;
	 * the QQ verification callback calls this method.
	 */
	private void getStatus(Bundle value){
		if (value != null
				&& !TextUtils.isEmpty(value
						.getString("uid"))) {
			Toast.makeText(mContext, "授权成功",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "授权失败",
					Toast.LENGTH_SHORT).show();
		}
	}
}
