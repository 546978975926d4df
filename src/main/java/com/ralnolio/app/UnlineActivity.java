/*
 * Screen with two tabs that switch one container between a LoadFragment and a LoadingFragment.
 * onCreate shows a LoadFragment first. Clicking a tab resets both tabs to the unused colour
 * through initColor, highlights the chosen label and underline, then replaces the container's
 * content with a new fragment instance. The title's left button closes the screen.
 */
package com.ralnolio.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolio.fragment.LoadFragment;
import com.ralnolio.fragment.LoadingFragment;
import com.umeng.analytics.MobclickAgent;

public class UnlineActivity extends BaseActivity implements View.OnClickListener {

	private TextView loadText, unLoadText, loadLine, unLoadLine;

	private LoadFragment loadFragment;
	private LoadingFragment loadingFragment;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unline_chapter_layout);

		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_left.setOnClickListener(this);
		head_text = (TextView) findViewById(R.id.title_Id);
		head_text.setText("离线章节");
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		init();

		loadText = (TextView) findViewById(R.id.yiLoadId);
		unLoadText = (TextView) findViewById(R.id.LoadId);
		loadText.setOnClickListener(this);
		unLoadText.setOnClickListener(this);
		loadLine = (TextView) findViewById(R.id.load_lineId);
		unLoadLine = (TextView) findViewById(R.id.unload_lineId);
		// The LoadFragment is the default content shown before any tab is clicked.
		loadFragment = new LoadFragment();
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.unline_fragmentId, loadFragment);
		ft.commit();
		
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

	@Override
	protected void findUI() {

	}

	@Override
	protected void setUI() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.yiLoadId:
			// initColor must run before the chosen tab is coloured; otherwise the previously
			// selected tab would stay highlighted.
			initColor();
			loadText.setTextColor(getResources().getColor(R.color.modle_sel_color));
			loadLine.setBackgroundColor(getResources().getColor(R.color.modle_sel_color));
			// A new instance is created on every click, so clicking the current tab again rebuilds
			// it and drops the previous fragment's state. replace removes whatever fragment the
			// container held.
			loadFragment = new LoadFragment();
			fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.unline_fragmentId, loadFragment);
			ft.commit();
			break;
		case R.id.LoadId:
			initColor();
			unLoadText.setTextColor(getResources().getColor(R.color.modle_sel_color));
			unLoadLine.setBackgroundColor(getResources().getColor(R.color.modle_sel_color));
			loadingFragment = new LoadingFragment();
			fm = getSupportFragmentManager();
			FragmentTransaction ft1 = fm.beginTransaction();
			ft1.replace(R.id.unline_fragmentId, loadingFragment);
			ft1.commit();
			break;
		}
	}

	/**
	 * Resets all four views to the unused colour, so that after the caller highlights one label
	 * and its line, exactly one tab appears selected.
	 */
	public void initColor() {
		loadText.setTextColor(getResources().getColor(R.color.modle_unuse_color));
		unLoadText.setTextColor(getResources().getColor(R.color.modle_unuse_color));
		loadLine.setBackgroundColor(getResources().getColor(R.color.modle_unuse_color));
		unLoadLine.setBackgroundColor(getResources().getColor(R.color.modle_unuse_color));
	}

}
