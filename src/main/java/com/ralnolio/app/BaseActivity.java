/*
 * Base for screens. onCreate registers the activity with AudioApplication and fetches the shared
 * RequestUtils, and onDestroy unregisters it. A subclass assigns head_Music and then calls init,
 * which attaches the play animation and a click handler that opens the player. After that, each
 * window focus change starts or stops the animation to match application.play_State, and onStop
 * halts it.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.ExceptionUtils;
import com.ralnolio.utils.RequestUtils;

public abstract    class BaseActivity extends FragmentActivity implements View.OnClickListener{
	//动画播放
	private    AnimationDrawable anim;
	//公用的Button(左侧按钮) 和 ImageButton（右侧的按钮）  和 title标题  和 app对象
	protected ImageButton head_left,head_Music;
	protected  TextView head_text ;
	protected AudioApplication application;
	protected RequestUtils request;		//网络请求工具类
	
	// 默认不做处理
	protected void hideActionBar(){
	}
	protected abstract void setUI();
	
	protected abstract void findUI();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		application=(AudioApplication) getApplication();
		application.addActivity(this);
		 request=RequestUtils.getRequestUtils(); 
	}
	/**
	 * 根据播放状态启停动画
	 */
	protected void PlayAnimation(){ 
				 
			// Does nothing until init has run, since anim is only set there.
			if (null!=head_Music&&null!=anim) {	
				 if (!anim.isRunning()&&application.play_State==1) { 
					 anim.start();
				 } 
				  else if (anim.isRunning()&&application.play_State!=1){ 
					 anim.stop(); 					 
				 }
			}
		}
	protected void init() {//存档动画 先获取ImageButton对象 再初始化
	 
		if (null!= head_Music) {
			head_Music.setBackgroundResource(R.anim.play_anim);
			head_Music.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//判断   不是当前页面
					if(!getClass().getName().equals(PlayControlActivity.class.getName())){
						// Reached only off the player screen, so tapping the button there does not
						// stack a second PlayControlActivity; SoundServer.sourceType goes along as
						// look_type.
						Intent intent =new Intent(getApplicationContext(),PlayControlActivity.class);
						intent.putExtra("look_type", SoundServer.sourceType);
 						startActivity(intent);
						//过度动画 就谁在后
						overridePendingTransition(R.anim.push_up_in, R.anim.activity_out_anim);
					}
				}
			});
			
			
			if(null==anim){
				 // The cast needs play_anim to be an animation-list; anim is taken once and kept
				 // for later calls.
				 anim = (AnimationDrawable) head_Music.getBackground();
			}
			

		} else {
			// Calling init before head_Music is assigned ends here instead of silently skipping
			// the animation.
			ExceptionUtils.throwExe("ImgButton为null 先赋值");
		}

	}
	@Override
	protected void onStop() {
		if (null != anim && anim.isRunning()) {
					anim.stop();
		}
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		PlayAnimation();
		super.onWindowFocusChanged(hasFocus);
	}
  

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Subclasses that register this listener get finish() for the title button; other ids do
		// nothing.
		case R.id.title_personButtonId:
			finish();
			break;

		default:
			break;
		}
	}
	
	//清除Actiivty
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		application.removeActivity(this);	
	}
	
  
}
