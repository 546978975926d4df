/*
 * Shows a small centred dialog offering to resume the last-listened book, using values saved in
 * shared preferences under keys such as "img", "bookName" and "duration". OK copies those values
 * into the application's current book and bookmark and opens the player; either button then closes
 * the dialog.
 */
package com.ralnolio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.bean.MarkBean;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.TimeUtils;
import com.ralnolio.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

public class ReverDialogActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private SharePrefenceUtils share;
	private Button cancel,ok;
	private AudioApplication applicaiton;
	private ImageView image;
	private TextView bookName;
	private TextView subTime;
	private Intent intent;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.last_listener_pop);
         share=SharePrefenceUtils.getUtils();
		image=(ImageView) findViewById(R.id.pop_lat_Listner_Img);
         bookName=(TextView)findViewById(R.id.pop_book_name);
		subTime=(TextView)findViewById(R.id.pop_book_time);
		cancel=(Button) findViewById(R.id.pop_cancle);
		ok=(Button) findViewById(R.id.popOk);
		applicaiton=(AudioApplication) getApplication();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams params=getWindow().getAttributes();
		 // The window is 150 pixels narrower than the screen, e.g. 930 px on a 1080-pixel-wide
		 // display, and only as tall as its content.
		 params.width=dm.widthPixels-150;
		 params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		 params.gravity=Gravity.CENTER;
		getWindow().setAttributes(params);
	

       ImageLoaderUtils.displayPic( share.readString("img"), image);
       bookName.setText(share.readString("bookName"));
       // The line reads the saved curPosition, a dash, and the saved duration formatted by
       // TimeUtils.ShowTime2.
       subTime.setText("上次收听到"+share.readString("curPosition")+"-"+TimeUtils.ShowTime2(share.readInt("duration")));

       cancel.setOnClickListener(this);
       ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		 int id = v.getId();
		 switch (id) {
		 case R.id.popOk:
		 	// Pending Volley requests tagged "ms" are cancelled before the player opens. The book
		 	// fields and a new MarkBean holding the saved article and time are written to the
		 	// application first, and isSame false is passed to PlayControlActivity.
		 	VolleyUtils.getVolleyUtils().getQueue().cancelAll("ms");
			 intent=new Intent(getApplicationContext(), PlayControlActivity.class);
			  applicaiton.tb.id=share.readInt("bookId");
			  applicaiton.tb.name=share.readString("bookName");
			  applicaiton.tb.pic=share.readString("img");
			  applicaiton.tb.type=share.readInt("type");
			  applicaiton.tb.section=share.readInt("size");
			  applicaiton.tb.authorName=share.readString("authorName");
			  applicaiton.tb.score=share.readFloat("score");
			  applicaiton.mark=new MarkBean();
			  applicaiton.mark.article=share.readInt("artic");
			  applicaiton.mark.time=share.readInt("duration");			 
			 intent.putExtra("isSame", false);
			 startActivity(intent);
			 // falls through: the dialog closes after starting playback
		case R.id.pop_cancle:
			 finish();
			 break;
        default:
			break;
             }
           }
	@Override
    	 	protected void onResume() {
    	 		super.onResume();
    	 		MobclickAgent.onResume(ReverDialogActivity.this);
    	 	}
    	 	
    	 	@Override
    	 	protected void onPause() {
    	 		super.onPause();
    	 		MobclickAgent.onPause(ReverDialogActivity.this);
    	 	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch outside the window closes the dialog and is consumed; returning false passes
		// every other touch on.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
			this.finish();
			return true;
		}
		return false;
	}
}
