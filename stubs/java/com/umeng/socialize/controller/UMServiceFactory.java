// Stand-in for Umeng social's com.umeng.socialize.controller.UMServiceFactory: there is no social
// sign-in, so the service refuses (UMAuthListener.onComplete with a bundle holding no "uid", as the
// library reports a failed authorisation; UMDataListener status -1) unless a test has set a result
// with setResult beforehand. Listeners are called at once.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

public class UMServiceFactory {
	private static Bundle authValue;
	private static Map<String, Object> platformInfo;

	/** For tests: what sign-in (authValue) and user info (info, status 200) answer; null refuses. */
	public static void setResult(Bundle authValue, Map<String, Object> info) {
		UMServiceFactory.authValue = authValue;
		UMServiceFactory.platformInfo = info;
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			@Override
			public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
				listener.onStart(platform);
				listener.onComplete(authValue != null ? authValue : new Bundle(), platform);
			}

			@Override
			public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
				listener.onStart();
				listener.onComplete(platformInfo != null ? 200 : -1, platformInfo);
			}
		};
	}
}
