package com.ralnolio.fragment;

import com.ralnolio.app.R;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

/**
 * Answer to PC_Fragment's bookmark (add_common_marks): the server's msg, or why it failed.
 */
class MarkCallback implements RequestUtils.CallMessage {
	final PC_Fragment fragment;

	MarkCallback(PC_Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onstart() {
	}

	@Override
	public void onSuceess(int code, String msg) {
		ToastUtils.showToast(fragment.activity.getApplicationContext(), msg);
	}

	@Override
	public void onError(int code, String message) {
		if (code == 0) {
			ToastUtils.showToast(fragment.activity.getApplicationContext(),
					fragment.activity.getResources().getString(R.string.error_NetErr));
		} else if (code == -20) {
			ToastUtils.showToast(fragment.activity.getApplicationContext(), "当前身份验证已过期,请重新登陆");
		}
	}
}
