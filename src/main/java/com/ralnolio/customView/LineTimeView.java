/*
 * Inflates a row of five clickable time options. A click first resets every option to the icon1
 * image and grey text. It then marks the clicked option with green text and the time_white image,
 * stores that option's value in time and passes the value to the listener. The first option yields
 * -1, and the others yield TimeUtils.getMillTime of 10, 30, 50 and 90.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.utils.TimeUtils;

public class LineTimeView extends LinearLayout implements View.OnClickListener {
	/**
	 * -1 is also the first option's value, so getTime returns -1 both before any click and after
	 * the first option is picked.
	 */
	private int time = -1;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	/**
	 * Field initializers run after the super constructor returns, so getContext() already holds
	 * the constructor's context here.
	 */
	private Context mContext = getContext();
	private TextView tv1, tv2, tv3, tv4, tv5;

	private ClickListener click = null;

	public LineTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		// attachToRoot true adds the inflated children under this layout, which lets the
		// findViewById calls below find the option views.
		inflate.inflate(R.layout.selecttime_layout, this, true);

		rl1 = (RelativeLayout) findViewById(R.id.time_one);
		rl2 = (RelativeLayout) findViewById(R.id.time_two);
		rl3 = (RelativeLayout) findViewById(R.id.time_three);
		rl4 = (RelativeLayout) findViewById(R.id.time_four);
		rl5 = (RelativeLayout) findViewById(R.id.time_five);

		tv1 = (TextView) findViewById(R.id.time_text_one);
		tv2 = (TextView) findViewById(R.id.time_text_two);
		tv3 = (TextView) findViewById(R.id.time_text_three);
		tv4 = (TextView) findViewById(R.id.time_text_four);
		tv5 = (TextView) findViewById(R.id.time_text_five);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
	}

	public int getTime() {
		return time;
	}

	public LineTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineTimeView(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The reset runs before the highlight, so only the option just clicked stays marked.
		releseSattus();
		 int color=mContext.getResources().getColor(R.color.green_normal);
		switch (id) {
		case R.id.time_one:
			tv1.setTextColor(color);
			time = -1;
			break;
		case R.id.time_two:
			tv2.setTextColor(color);
			time = TimeUtils.getMillTime(10);
			break;
		case R.id.time_three:
			tv3.setTextColor(color);
			time = TimeUtils.getMillTime(30);
			break;
		case R.id.time_four:
			tv4.setTextColor(color);
			time = TimeUtils.getMillTime(50);
			break;
		case R.id.time_five:
			tv5.setTextColor(color);
			time = TimeUtils.getMillTime(90);
			break;

		default:
			break;
		}

		// Relies on each clicked view being one of the five RelativeLayouts, with its ImageView as
		// child index 1, the same layout clearSsttus expects.
		ImageView imageView = (ImageView) ((RelativeLayout) v).getChildAt(1);
		imageView.setImageResource(R.drawable.time_white);
		if (click != null) {
			click.click(time);
		}

	}

	private void releseSattus() {
		clearSsttus(rl1);
		clearSsttus(rl2);
		clearSsttus(rl3);
		clearSsttus(rl4);
		clearSsttus(rl5);
		
		tv1.setTextColor(Color.rgb(0x65, 0x65, 0x65));
		tv2.setTextColor(Color.rgb(0x65, 0x65, 0x65));
		tv3.setTextColor(Color.rgb(0x65, 0x65, 0x65));
		tv4.setTextColor(Color.rgb(0x65, 0x65, 0x65));
		tv5.setTextColor(Color.rgb(0x65, 0x65, 0x65));
	}

	private void clearSsttus(RelativeLayout ly) {
		ImageView imageView = (ImageView) ly.getChildAt(1);
		imageView.setImageResource(R.drawable.icon1);
	}

	/**
	 * @param click
	 *            the click to set
	 */
	public void setClickListener(ClickListener click) {
		// A null argument is ignored, so once a listener is set it cannot be cleared through this
		// method.
		if (click != null) {
			this.click = click;
		}
	}

	/**
	 * Receives the same value that getTime returns after the click.
	 */
	public interface ClickListener {
		public void click(int time);
	}
}
