/*
 * Settings screen with two toggles that mirror application-wide flags and persist them, a link to
 * the change-key screen, a cache-clearing dialog and a sleep-timer picker. A timer choice is sent
 * to TimeService as intent extras. A TimeReceiver registered for the "CAST_TIME" action is handed
 * the showTime label, and that receiver is unregistered in onDestroy. The cache dialog measures
 * the individual cache directory each time it is created and deletes its entries on confirmation.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnolio.broadcast.TimeReceiver;
import com.ralnolio.customView.LineTimeView;
import com.ralnolio.server.TimeService;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private ToggleButton netWork, bookMark;

	private SharePrefenceUtils share;
	private TextView changeKey, deleteCache;
	private LinearLayout linearTime;
	private TextView showTime;

	private LineTimeView timeLayout;
	private TimeReceiver receiver=null;
	
	private CacheManager cache;
	private File file;
	
	private AlertDialog  backDialog;
	private DecimalFormat format = new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_layout);
		cache = CacheManager.getManager();
		
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		timeLayout = (LineTimeView) findViewById(R.id.setting_time);
		
		deleteCache = (TextView) findViewById(R.id.setting_deleteDataId);
		deleteCache.setOnClickListener(this);
		head_left.setOnClickListener(this);
		changeKey = (TextView) findViewById(R.id.setting_changeKeyId);
		changeKey.setOnClickListener(this);
		
		head_text = (TextView) findViewById(R.id.title_Id);
		netWork = (ToggleButton) findViewById(R.id.setting_toggle_network);
		bookMark = (ToggleButton) findViewById(R.id.setting_toggle_bookMark);
		// The toggles are set from the application flags before their listeners are attached, so
		// this initial sync does not trigger onCheckedChanged or write back to preferences.
		netWork.setChecked(application.isLoading);
		bookMark.setChecked(application.isBookMark);
		netWork.setOnCheckedChangeListener(this);
		bookMark.setOnCheckedChangeListener(this);
		head_text.setText("设置");
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		init();

		// share is assigned before onCreate returns, so it is ready before any user toggle reaches
		// onCheckedChanged, which writes through it.
		share = SharePrefenceUtils.getUtils();

		showTime = (TextView) findViewById(R.id.showTimeId);

		linearTime = (LinearLayout) findViewById(R.id.setting_time_linearId);
		linearTime.setOnClickListener(this);
		// The directory is resolved once here; every MyDialog lists its current contents when it
		// is created.
		file = cache.getIndividualCacheDirectory();

		timeLayout.setClickListener(new LineTimeView.ClickListener() {
			
			@Override
			public void click(int time) {
				Intent mIntent = new Intent(getApplicationContext(),
						TimeService.class);
				mIntent.putExtra("type", 101);
				mIntent.putExtra("time", time);
				if(time<0){
					showTime.setText("--:--");
				}
				startService(mIntent);
				timeLayout.setVisibility(View.GONE);
			}
		});
		// The receiver is given the showTime view to update. It is paired with unregisterReceiver
		// in onDestroy, so it lives for the whole activity lifetime.
		receiver = new TimeReceiver(showTime);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CAST_TIME");
		registerReceiver(receiver, filter);
		
	}

	@Override
	public void onClick(View view) {
		int time = 0;
		switch (view.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.setting_time_linearId :
			// This only reveals the picker; the click callback set in onCreate hides it again
			// after a choice.
			timeLayout.setVisibility(View.VISIBLE);
			break;
		
		case R.id.setting_changeKeyId:
			Intent intent = new Intent(this, ChangeKeyActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_deleteDataId:
			// A new dialog is built on each click, so the cache size is recomputed every time the
			// dialog opens.
			MyDialog dialog = new MyDialog(this);
			dialog.show();
			break;
		}
		if (time != 0) {
			Intent mIntent = new Intent(this, TimeService.class);
			mIntent.putExtra("time", time);
			startService(mIntent);
		}
	}

	@Override
	protected void findUI() {

	}

	@Override
	protected void setUI() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A non-static inner class, so it reads the outer activity's file and format fields directly.
	 */
	class MyDialog extends AlertDialog {
		private TextView message;
		

		public MyDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.qingchudialog);
			message = (TextView) findViewById(R.id.messageId);
			
			// Lengths are summed in bytes across the directory's direct entries and then divided
			// by 1024*1024. For example, entries of 1048576 and 524288 bytes give 1.5, which
			// format shows as "1.50" MB.
			double size =0.0d;
			// The array is final and captured by the confirm listener, so confirming deletes
			// exactly the entries that were measured, not files added after the dialog opened.
			final File[] files = file.listFiles();
			for(File f : files){
				size += f.length();
			}
			size=size/(1024*1024);
			message.setText("当前缓存文件大小为 "+format.format(size)+" MB 是否清除？");
			TextView buttonXQ = (TextView) findViewById(R.id.qx_buttonId);
			buttonXQ.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			TextView buttonQD = (TextView) findViewById(R.id.qd_buttonId);
			buttonQD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for(File f : files){
						f.delete();
					}
					Toast.makeText(SettingActivity.this.getApplicationContext(), "清空成功", Toast.LENGTH_SHORT).show();
					dismiss();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// receiver is assigned in onCreate; the null check covers a destroy that happens before
		// that assignment.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle updates the in-memory flag on application and the stored preference under
		// the same name ("isLoading" or "isBookMark"), keeping the two in step.
		switch (buttonView.getId()) {
		case R.id.setting_toggle_network:
			application.isLoading = isChecked;
			share.write("isLoading", isChecked);
			break;
		case R.id.setting_toggle_bookMark:
			application.isBookMark = isChecked;
			share.write("isBookMark", isChecked);
			break;
		}

	}

}
