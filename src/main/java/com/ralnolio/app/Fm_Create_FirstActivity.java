/*
 * A screen titled with the MyFm string that has a create button; setUI wires both header and
 * button clicks to onClick. onClick passes every click to BaseActivity first, then shows a "下一页"
 * toast for the create button.
 */
package com.ralnolio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolio.utils.ToastUtils;

public class Fm_Create_FirstActivity extends BaseActivity {
	private ImageButton submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfm_first);
		findUI();
		setUI();
	}

	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_Id);
		submit = (ImageButton) findViewById(R.id.fm_create_button);
	}

	@Override
	protected void setUI() {
		head_left.setOnClickListener(this);
		submit.setOnClickListener(this);
		head_text.setText(R.string.MyFm);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, including the header button, which has no case
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fm_create_button:
			ToastUtils.showToast(getApplicationContext(), "下一页");
			break;
		default:
			break;
		}
	}
}
