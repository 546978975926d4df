/*
 * Holds process-wide state and runs start-up. onCreate creates the shared collections and the
 * current TransmissionBean, and wires push-notification clicks. It then initialises the request,
 * cache, preferences, image loader, database, download and crash-handling helpers. Activities read
 * and write the public fields directly as shared playback and navigation state. BaseActivity keeps
 * activityList in step by adding each screen on create and removing it on destroy, and destory
 * puts the playback fields back to their start values.
 */
package com.ralnolio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.MarkBean;
import com.ralnolio.bean.MyRadioBean;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.bean.UserInfo;
import com.ralnolio.broadcast.CrashHandler;
import com.ralnolio.db.DatabaseManager;
import com.ralnolio.db.SQLiteHelper;
import com.ralnolio.netmanager.DownLoadManager;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.VolleyUtils;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AudioApplication extends Application {

	/**
	 * Starts at 6 and is set back to 6 by destory; BaseActivity runs its music animation only
	 * while this is 1.
	 */
	public int play_State=6;
	public boolean isLoading;			//是否在下载
	
	public String token =null;			//接口访问的密钥
	public   List<Activity>  activityList=null;//存档activity
	public   ArrayList<Integer> array =null;//下载过的集合
	public  TransmissionBean tb;					//传跳   
	public int articId=0;	//文章ID
	public int curPositon=0;	//存放 当前播放位置 
	public boolean isBookMark=false;
	public boolean isPush=false;
	public  ArrayList<BookArticleRow>  rows =null; //在线的文章集合
	public  ArrayList<BookArticleRow>  offRows =null;
	public MarkBean mark=null; //存放标记的童书
	public String allDuration=null;
	public UserInfo userInfo =null; //用户信息
	public MyRadioBean myRadio=null; //我的电台
	public String artic_name =null; //文章的名字
	CacheManager cache;
	/**
	 * Returns the live list itself, so changes made by callers affect the stack that exit and
	 * finishDetailActivity walk.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}
	private PushAgent mPushAgent;
	@Override
	public void onCreate() {
		super.onCreate();
		tb = new TransmissionBean(); 
		activityList = new LinkedList<Activity>(); 
		array = new ArrayList<Integer>();
		rows =new ArrayList<BookArticleRow>();
		offRows =new ArrayList<BookArticleRow>();
		mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.setDebugMode(true);
	    
	    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
	        @Override
	        public void dealWithCustomAction(Context context, UMessage msg) {

	        }
			@Override
			public void openActivity(Context context, UMessage uMessage) {
					Intent intent =new Intent(context,DetailActivity.class);
				// A message without extras opens nothing; an id or type that is missing or not
				// numeric makes Integer.parseInt throw.
				if(uMessage.extra==null||uMessage.extra.isEmpty())
					return ;
				
				Map<String,String> map=uMessage.extra;
				intent.putExtra("id",Integer.parseInt(map.get("id")));
				intent.putExtra("type",Integer.parseInt(map.get("type")));
				intent.putExtra("bookName",map.get("bookName"));

				// Needed because the supplied context need not be an Activity, and starting an
				// activity from outside one requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
	    };
	    //使用自定义的NotificationHandler
	    mPushAgent.setNotificationClickHandler(notificationClickHandler);
	    
		
		
		//初始化 请求工具
		VolleyUtils.initialize(getApplicationContext());
		//初始化 缓存文件夹
		CacheManager.getInstance(getApplicationContext());
		// getInstance must run first so getManager has an instance; cache has to be set before
		// initImageLoader, which reads its directory.
		cache = CacheManager.getManager();
		
		//初始化SharePrenfce	
		SharePrefenceUtils.inization(getApplicationContext());
		// Both flags are read back from preferences rather than left at false.
		isLoading = SharePrefenceUtils.getUtils().readBoolean("isLoading");
		isBookMark = SharePrefenceUtils.getUtils().readBoolean("isBookMark");
        //初始化 图片工具类		
		initImageLoader();
		//初始化数据库
		DatabaseManager.initializeInstance(new SQLiteHelper(getApplicationContext()));
		
		DownLoadManager.initable(AudioApplication.this);
		CrashHandler crashHandler = CrashHandler.getInstance();    
        //注册crashHandler    
        crashHandler.init(this);  
        
        
	}
	
	
	private void initImageLoader() {
		// Images are kept on disk only, not in memory. They are decoded as RGB_565 at two bytes
		// per pixel, half of what ARGB_8888 needs.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		
		// Four loader threads at priority NORM_PRIORITY - 2, which is 5 - 2 = 3, take tasks
		// first-in first-out; the disk cache sits in the CacheManager directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(4)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new BaseDiscCache(cache.getIndividualCacheDirectory(), null, CacheManager.getDefaultFileNameGenerator()) {})
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		
		ImageLoader.getInstance().init(config);
	}
	// 定一个活动栈存放所有的 actvity
		public void addActivity(Activity activity) {
			activityList.add(activity);
		}

		public void removeActivity(Activity activity) {
			activityList.remove(activity);
		}

		public void finishActivity(Activity activity) {
			activity.finish();
			// A later removeActivity from onDestroy finds nothing left to remove, and List.remove
			// then just returns false.
			activityList.remove(activity);

		}
		//栈中倒数第二个页面是简介页面时 将其关闭
		public void finishDetailActivity() {
			// Needs at least three screens: with [Main, Detail, Play] the entry at size-2 is the
			// detail screen and is finished. It stays in the list, since removal is left to
			// removeActivity, which BaseActivity.onDestroy calls.
			if(activityList!=null&&activityList.size()>2){
						Activity act =activityList.get(activityList.size()-2);
						Log.i("info", act.getClass().getName());
						if(act.getClass().getName().equals("com.ralnolio.app.DetailActivity")){
							act.finish();
						}
			}

		}

		public void exit() {
			for (Activity activity : activityList) {
				activity.finish();
			}
			// Finishing screens leaves the process running; System.exit(0) ends it after every
			// listed screen has been asked to finish.
			System.exit(0);
		}
		

		// 重置播放相关的状态
		public void destory(){
			play_State=6;
			array.clear();
			rows.clear();
			offRows.clear();
			articId=0;
			curPositon=0;
		    // Later readers of tb get a new empty TransmissionBean, not the previous book's data.
		    tb =null;
			tb =new TransmissionBean();
			artic_name=null;
		}
	
	

}
