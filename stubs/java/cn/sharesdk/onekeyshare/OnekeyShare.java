// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: sharing is not available; the
// setters are accepted and show() shows nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String path) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void show(Context context) {
	}
}
