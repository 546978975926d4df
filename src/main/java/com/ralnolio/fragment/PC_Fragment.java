/*
 * Drives the player page's cover and action buttons inside NewPlayControalActivity. onCreateView
 * routes every button's clicks to onClick. onActivityCreated then captures the activity,
 * initialises ShareSDK, registers a CastReceiver for "CAST_TAG" and "CAST_TIME", and loads the
 * cover from the "pic" argument. onClick shares the current item from app.tb, sends comment and
 * mark actions only for logged-in users, and opens a timing popup that is built on first use.
 * onDestroy cancels the last mark request and unregisters the receiver.
 */
package com.ralnolio.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.app.NewPlayControalActivity;
import com.ralnolio.app.PublishCommentActivity;
import com.ralnolio.app.R;
import com.ralnolio.customView.LineTimeView;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;

import java.io.File;

public class PC_Fragment extends Fragment implements View.OnClickListener {

	private ImageView coverView, commentButton, markButton, shareButton;
	TextView moreView;
	/**
	 * Built lazily by initPopup on the first list or more click, then reused.
	 */
	PopupWindow popupWindow;
	private OnekeyShare shareMenu;
	private CastReceiver castReceiver;

	NewPlayControalActivity activity;
	private RequestUtils networkManager;
	private AudioApplication app;
	ImageView listButton;
	/**
	 * Holds only the latest mark request, so onDestroy can cancel it.
	 */
	private HttpHandler<String> request;
	
	private View rootView;

	/**
	 * The content view and the submit button get separate listeners, and the button's listener is
	 * given the LineTimeView picker.
	 */
	private void initPopup() {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_timing_layout, null);
		contentView.setOnClickListener(new PopupClickListener(this));
		Button submitButton = (Button) contentView.findViewById(R.id.timing_layout_submit);
		LineTimeView timeView = (LineTimeView) contentView.findViewById(R.id.timing_layout_picker);
		submitButton.setOnClickListener(new PopupButtonClickListener(this, timeView));
		// Both dimensions are MATCH_PARENT and focus is requested, so the popup covers the screen
		// and takes input until it is dismissed.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView is kept in a field because the popup is shown anchored to it.
		rootView = inflater.inflate(R.layout.fragment_pc, null);
		coverView = (ImageView) rootView.findViewById(R.id.pc_cover);
		shareButton = (ImageView) rootView.findViewById(R.id.pc_share);
		commentButton = (ImageView) rootView.findViewById(R.id.pc_comment);
		listButton = (ImageView) rootView.findViewById(R.id.pc_list);
		markButton = (ImageView) rootView.findViewById(R.id.pc_mark);
		moreView = (TextView) rootView.findViewById(R.id.pc_more);
		moreView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		markButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkManager = RequestUtils.getRequestUtils();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity is first set here, and onClick, initPopup and onDestroy all rely on it.
		activity = (NewPlayControalActivity) getActivity();
		ShareSDK.initSDK(activity);
		app = (AudioApplication) activity.getApplication();
		castReceiver = new CastReceiver(this);
		IntentFilter Filter = new IntentFilter();
		Filter.addAction("CAST_TAG");
		Filter.addAction("CAST_TIME");
		// The receiver is registered on the activity, not a LocalBroadcastManager, and onDestroy
		// unregisters it through that same activity.
		activity.registerReceiver(castReceiver, Filter);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String coverPic = bundle.getString("pic");
			ImageLoaderUtils.displayPic(coverPic, coverView);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null) {
			request.cancel();
		}
		// The null check covers a fragment destroyed before onActivityCreated created the
		// receiver.
		if (castReceiver != null) {
			activity.unregisterReceiver(castReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pc_share:
			shareMenu = new OnekeyShare();
			shareMenu.setTheme(OnekeyShareTheme.CLASSIC);
			shareMenu.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			shareMenu.setTitle(getString(R.string.notification_title));
			shareMenu.setTitleUrl("http://www.listening.example/");
			// Type 1 gets the audiobook wording; every other type gets the radio wording.
			if (app.tb.type == 1) {
				shareMenu.setText("我在@示例有声站发现了一本很好听的有声书《" + app.tb.name + "》快和小伙伴一起来收听吧！http://www.listening.example");
			} else {
				shareMenu.setText("我在@示例有声站发现了一本很好听的电台《" + app.tb.name + "》快和小伙伴一起来收听吧！http://www.listening.example");
			}

			String pic = app.tb.pic;
			// The cover's cache file is looked up by its generated name and renamed with a .jpg
			// suffix. Example: a cache file "abc" becomes "abc.jpg". On a later click "abc" no
			// longer exists, so the rename is skipped, but the path still points at "abc.jpg".
			File file = new File(CacheManager.getManager().getIndividualCacheDirectory().getPath(), CacheManager.getDefaultFileNameGenerator().generate(pic));
			if (file.exists()) {
				file.renameTo(new File(file.getAbsolutePath() + ".jpg"));
			}
			shareMenu.setImagePath(file.getAbsolutePath() + ".jpg");
			shareMenu.setUrl("http://www.listening.example/");
			shareMenu.setComment("分享");
			shareMenu.setSite(getString(R.string.app_name));
			shareMenu.setSiteUrl("http://www.listening.example/");
			shareMenu.show(activity);
			break;
		case R.id.pc_comment:
			// Users who are not logged in go to the login screen with type 1 instead of the
			// comment page.
			if (isLoggedOut()) {
				openLogin(1);
			} else {
				Intent intentCommon = new Intent(activity, PublishCommentActivity.class);
				intentCommon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentCommon.putExtra("type", app.tb.type);
				intentCommon.putExtra("id", app.tb.id);
				startActivity(intentCommon);
			}
			break;
		// The list and more buttons fall through to the same timing popup.
		case R.id.pc_list: // 定时
		case R.id.pc_more:
			if (popupWindow == null) {
				initPopup();
			}
			popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			break;
		case R.id.pc_mark:
			if (isLoggedOut()) {
				openLogin(1);
			} else {
				// An articId of 0 means no chapter is playing; the toast says so, and no request
				// is sent.
				if (app.articId == 0) {
					ToastUtils.showToast(activity, "当前没有播放章节");
				} else {
					// jp_current_time is getPlayIndex() divided by 1000. If getPlayIndex returns
					// an integer type, this truncates, so 83500 becomes 83.
					String url = "https://api.listening.example/api.php?act=common_detail&agent=v2&oprate=add_common_marks&id="
							+ app.tb.id + "&article_id=" + app.articId + "&type="
							+ app.tb.type + "&jp_current_time=" + activity.getPlayIndex() / 1000 + "&token="
							+ app.token;
					// The handler is stored so onDestroy can cancel it. Each new mark click
					// replaces the previous handler.
					request = networkManager.RequestMsg(url, new MarkCallback(PC_Fragment.this));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null or empty token both count as logged out.
	 */
	private boolean isLoggedOut() {
		return TextUtils.isEmpty(app.token);
	}

	/**
	 * Starts LoginActivity from the host activity, passing type as an extra.
	 */
	private void openLogin(int type) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
}
