// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() hands what was set to the
// system's share sheet (ACTION_SEND): the title as subject, the text, the picture file as stream and
// the link as "url".
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	private String title, text, imagePath, url;

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType(imagePath == null ? "text/plain" : "image/*")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text).putExtra("url", url);
		if (imagePath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
