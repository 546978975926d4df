/*
 * Handles the answer to the user's radio request: success replaces the shown radio and its
 * programme list, and failure shows a toast chosen by the error code.
 */
package com.ralnolio.app;

import com.ralnolio.bean.MyRadioBean;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

/**
 * The user's radio (get_user_radio, key "radioinfo") for Fm_HomeActivity: it becomes radio and
 * application.myRadio, fills the header, and its programmes fill the list.
 */
class RadioInfoCallback implements RequestUtils.CallJsonObj<MyRadioBean> {
	final Fm_HomeActivity activity;

	RadioInfoCallback(Fm_HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onstart() {
	}

	@Override
	public void onSuceess(MyRadioBean radio, int total) {
		activity.radio = radio;
		activity.application.myRadio = radio;
		ImageLoaderUtils.displayPic(radio.radio_pic, activity.radioPic);
		ImageLoaderUtils.displayPic(radio.author_img, activity.authorAvatar);
		activity.authorName.setText(radio.author_name);
		activity.radioDesc.setText(radio.radio_desc);
		// The list is cleared first so that programmes from an earlier load don't remain, and a
		// null articles field leaves it empty.
		activity.articles.clear();
		if (radio.articles != null) {
			activity.articles.addAll(radio.articles);
		}
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(int code, String message) {
		// Code 0 shows the network error text and -20 the expired-login message; any other code
		// shows nothing.
		if (code == 0) {
			ToastUtils.showToast(activity.getApplicationContext(),
					activity.getResources().getString(R.string.error_NetErr));
		} else if (code == -20) {
			ToastUtils.showToast(activity.getApplicationContext(), "当前身份验证已过期,请重新登陆");
		}
	}
}
