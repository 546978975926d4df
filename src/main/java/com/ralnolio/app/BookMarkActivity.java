/*
 * Shows a small centred dialog-style screen with the chapter and time where listening last
 * stopped, taken from the index and time extras. The user's choice goes back to the caller as
 * result code 3 for OK or 4 for cancel before the screen closes.
 */
package com.ralnolio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolio.utils.TimeUtils;

public class BookMarkActivity extends Activity implements View.OnClickListener {

	
	private Button bCancel,bOk;
	private TextView tvDeatail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent =getIntent();
		//设置窗体没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above has to come before setContentView, or Android
		// throws.
		setContentView(R.layout.bookmark_pop_layout);
		bCancel=(Button)findViewById(R.id.pop_cancle);
		bCancel.setOnClickListener(this);
		bOk=(Button)findViewById(R.id.popOk);
		bOk.setOnClickListener(this);
		//设置Activity的宽高和位置
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.WRAP_CONTENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.CENTER;
		getWindow().setAttributes(params);
		tvDeatail=(TextView)findViewById(R.id.mark_content);
		//设置信息
		if(null!=intent){
			int index=intent.getIntExtra("index", 0);
			int time=intent.getIntExtra("time", 0);
			// time arrives in seconds and ShowTime2 gets milliseconds, so 90 becomes 90000;
			// missing extras default to chapter 0 at time 0.
			tvDeatail.setText("上次收听到第"+index+"章 "+TimeUtils.ShowTime2(time*1000));
		}
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
	    	case R.id.pop_cancle:
	    		setResult(4);
	    		break;
	    	case R.id.popOk:
	    		setResult(3);
	    		break;
	    	default:
				break;
	    	}	    	
	    	// Any click closes the screen; only the two buttons set a result first.
	    	finish();		
		}
	}
