/*
 * Builds the home screen: onCreate restores a reminder flag, requests a featured book into the
 * shared application object, and wires the category grid, the sliding side menu and a three-page
 * pager with dot indicators. It also registers storage and connectivity receivers. The "guess you
 * like" list is filled in onStart, either by a network request in parseData or from stored rows
 * read on a worker thread and handed to the main thread through handler. A picked avatar comes
 * back through onActivityResult, is shown in the side-menu fragment and is uploaded by upPic.
 * onDestroy sends command codes to three services, unregisters both receivers and cancels pending
 * requests.
 */
package com.ralnolio.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnolio.adapter.GuessYouLikeAdapter;
import com.ralnolio.adapter.KindAdapter;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.KindImage;
import com.ralnolio.broadcast.ExternalStorageReceiver;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.db.SQLBookOperator;
import com.ralnolio.fragment.FirstFragment;
import com.ralnolio.fragment.LeftFragment;
import com.ralnolio.fragment.SecondFragment;
import com.ralnolio.fragment.ThirdFragment;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.server.TimeService;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.Constants;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.InitKind;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ViewPager viewPager;
	/**
	 * One dot per pager page, built in initPagers; index i always matches page position i.
	 */
	private ImageView[] pointImages;
	private List<Fragment> fragments;
	private LinearLayout navigLayout;
	private SlidingMenu slidingMenu;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Side-menu fragment; onActivityResult and upPic call it to show the avatar, upload progress
	 * and loading state, so it must exist before any result arrives.
	 */
	private LeftFragment lf;
	/**
	 * Backing list shared with GuessYouLikeAdapter; both parseData and handler append to it, and
	 * onStart reloads only while it is empty.
	 */
	private ArrayList<BookDetailBean> likes;
	/**
	 * Current category page; replaced by a fold item click in onItemClick.
	 */
	private ArrayList<KindImage> datas;
	private KindAdapter kindAdapter;
	GuessYouLikeAdapter adapter;// 猜你喜欢的适配器
	private EditText editText;// 顶部编辑框
	private ListView listView;// 猜你喜欢的动态列表
	private SQLBookOperator so;
	private GridView normal;// 展示图片列表
	private AlertDialog backDialog;// 自定义的回退dialog
	private ExternalStorageReceiver storageReceiver;// 扫描sdcard广播接收者
	private NetStatusReceiver netReceiver;// 网络状态广播
	/**
	 * Saved under key "is" so a recreated activity does not launch ReverDialogActivity a second
	 * time.
	 */
	private boolean isRemind = true;
	private SharePrefenceUtils share;
	private Button change;// 切换账户
	private HttpHandler<String> userHandler;// 用户中心的链接
	private HttpHandler<String> likeHandler;// 猜你喜欢部分的链接。
	private HttpHandler<String> orginHandler;// 顶部数据的那个接口
	private ImageView topImageView;// 顶部大的图片

	public static final String TAG = "MainActivity";

	// 注册广播
	private void registerBroadRecever() {
		storageReceiver = new ExternalStorageReceiver();
		IntentFilter fileter = new IntentFilter();
		fileter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		fileter.addDataScheme("file");
		this.registerReceiver(storageReceiver, fileter);

		netReceiver = new NetStatusReceiver();
		IntentFilter fileter1 = new IntentFilter();
		fileter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(netReceiver, fileter1);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate before the dialog check, so a rotation after the dialog was shown
		// keeps the flag false.
		outState.putBoolean("is", isRemind);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState != null)
			isRemind = savedInstanceState.getBoolean("is");

		// An "as" extra turns the reminder off whatever the saved state says.
		if (getIntent().hasExtra("as"))
			isRemind = false;
		Constants.getDeviceInfo(this);
		// The same -3 is passed as the key to deleteOutData in onStart.
		so = new SQLBookOperator(-3);
		likes = new ArrayList<BookDetailBean>();
		share = SharePrefenceUtils.getUtils();
		// Set true while the activity lives and written false again in onDestroy.
		share.write("runing", true);
		boolean flag = share.readBoolean("isRecord");
		// Launch the dialog activity only when the stored "isRecord" preference is true and the
		// reminder is still pending; isRemind is cleared first so onSaveInstanceState stores
		// false.
		if (flag && isRemind) {
			Intent intent = new Intent(MainActivity.this,
					ReverDialogActivity.class);
			isRemind = false;
			startActivity(intent);
		}

		String url = "http://api.sample.example//api.php?act=common_info&agent=v2&oprate=get_new_book";
		// Fetches the "bookRow" object as a BookDetailBean and copies its fields into
		// application.tb with type 1; start and error callbacks do nothing. The handle is
		// cancelled in onDestroy or on result code 3.
		orginHandler = request.RequestObj(
				url,
				"bookRow", new TypeToken<BookDetailBean>() {
				}, new RequestUtils.CallJsonObj<BookDetailBean>() {
					@Override
					public void onstart() {

					}

					@Override
					public void onSuceess(BookDetailBean result, int total) {
						application.tb.name = result.book_name;
						application.tb.id = result.id;
						application.tb.pic = result.book_pic;
						application.tb.score = result.book_score;
						application.tb.section = result.book_section;
						application.tb.authorName = result.author_name;
						application.tb.type = 1;
						Log.i("info", application.tb.toString());
					}

					@Override
					public void onError(int errCode, String msg) {

					}
				});

		listView = (ListView) findViewById(R.id.listViewId);
		registerBroadRecever();

		viewPager = (ViewPager) findViewById(R.id.scence_viewpagerId);
		editText = (EditText) findViewById(R.id.search_editId);
		topImageView=(ImageView) findViewById(R.id.top_imageViewId);

		findViewById(R.id.title_personButtonId).setOnClickListener(this);
		findViewById(R.id.top_search_goId).setOnClickListener(this);
		navigLayout = (LinearLayout) findViewById(R.id.navigLayout);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		setKindData();
		init();
		showSlidingMenu();
		// Must run after navigLayout is found, since it adds the dots there, and before the
		// adapter is set, because MyViewPagerAdapter reads fragments.
		initPagers();
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Highlights only the selected dot: selecting page 2 gives pointImages[2]
						// icon1 and pointImages[0] and [1] icon2.
						for (int i = 0; i < pointImages.length; i++) {
							if (position == i) {
								pointImages[i]
										.setImageResource(R.drawable.icon1);
							} else {
								pointImages[i]
										.setImageResource(R.drawable.icon2);
							}
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes likes directly because the list's adapter is built over this
				// same list.
				BookDetailBean like = likes.get(position);
				int id_bk = like.id;
				Intent intent = new Intent(MainActivity.this,
						DetailActivity.class);
				intent.putExtra("id", id_bk);
				// Type 1 is the same value onSuceess stores in application.tb.type.
				intent.putExtra("type", 1);
				intent.putExtra("bookName", like.book_name);
				startActivity(intent);
			}
		});
		// 猜你喜欢滑动监听
		listView.setOnTouchListener(new View.OnTouchListener() {// 事件监听解决scrollview+lisview
																	// 冲突
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false keeps normal list handling; only the parent-interception
						// flag changes, set on ACTION_UP and cleared for every other action.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							listView.requestDisallowInterceptTouchEvent(true);
						} else {
							listView.requestDisallowInterceptTouchEvent(false);
						}
						return false;
					}
				});
	}

	private void setKindData() {
		datas = new ArrayList<KindImage>();
		// The list allocated above is replaced at once by the one initImage1 returns.
		datas = InitKind.initImage1();
		normal = (GridView) findViewById(R.id.gridViewId_1);

		kindAdapter = new KindAdapter(datas, this);
		normal.setAdapter(kindAdapter);
		// Grid clicks are handled by this activity's onItemClick.
		normal.setOnItemClickListener(this);

	}

	// 解析猜你喜欢的json
	private void parseData() {
		// GET request whose "data" object gives the top picture ("pic") and the liked books
		// ("bookArr"); a failed request is ignored and any parse exception is printed with likes
		// left as it was.
		likeHandler = request
				.getClient()
				.send(HttpRequest.HttpMethod.GET,
						"http://api.sample.example/api.php?act=book_info&agent=v2&oprate=get_like_book&limit_num=3",
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject obj = new JSONObject(
											responseInfo.result)
											.getJSONObject("data");
									final String url = obj.optString("pic");
									if (url != null) {// 加载顶部大图片
										ImageLoaderUtils.displayPic(url, topImageView);
									}
									Gson gson = new Gson();
									TypeToken<List<BookDetailBean>> typeToken = new TypeToken<List<BookDetailBean>>() {
									};
									List<BookDetailBean> list = gson.fromJson(
											obj.getJSONArray("bookArr")
													.toString(),
											typeToken.getType());
									if (list != null) {
										likes.addAll(list);
										// Persisting runs off the main thread; it passes the whole
										// likes list, and saves the picture URL so handler can
										// show the same image on later loads from storage.
										new Thread() {// 存入数据库中
											public void run() {
												so.insertDatas(likes, "offBook",
														3);
												share.write("toppic", url);
											};
										}.start();
										// A new adapter replaces any earlier one on each
										// successful response.
										adapter = new GuessYouLikeAdapter(likes,
												getApplicationContext());
										listView.setAdapter(adapter);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	// 听书圈的数据和界面展示pagers
	private void initPagers() {
		fragments = new ArrayList<Fragment>();
		FirstFragment firstFragment = new FirstFragment();
		fragments.add(firstFragment);

		SecondFragment secondFragment = new SecondFragment();
		fragments.add(secondFragment);

		ThirdFragment thirdFragment = new ThirdFragment();
		fragments.add(thirdFragment);

		// One dot per fragment, each 40×15 px; the first starts highlighted to match the initial
		// page 0.
		pointImages = new ImageView[fragments.size()];
		for (int i = 0; i < fragments.size(); i++) {
			pointImages[i] = new ImageView(this);
			if (i == 0) {
				pointImages[i].setImageResource(R.drawable.icon1);
			} else {
				pointImages[i].setImageResource(R.drawable.icon2);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40,
					15);
			pointImages[i].setLayoutParams(params);
			navigLayout.addView(pointImages[i]);
		}
	}

	// 展示菜单View
	private void showSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setMenu(R.layout.menu);
		int sw = getResources().getDisplayMetrics().widthPixels;
		// Menu width is four fifths of the screen, e.g. 1080 px wide gives 864 px.
		slidingMenu.setBehindWidth(sw * 4 / 5);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.9f);
		slidingMenu.setBehindScrollScale(0.25f);
		// With margin touch mode the menu opens by swiping from the screen edge only, not from
		// anywhere on the content.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		fm = getSupportFragmentManager();
		// The transaction puts lf into R.id.menuId and is committed once; ft is not reused
		// elsewhere.
		ft = fm.beginTransaction();
		lf = new LeftFragment();
		ft.replace(R.id.menuId, lf);
		ft.commit();

	}

	@Override
	protected void findUI() {

	}

	@Override
	protected void setUI() {

	}

	protected void exit(int type) {

	}

	protected void exit() {

	}

	@Override
	protected void onStart() {
		
		super.onStart();
		// 判断是否进行访问数据库
		if (likes.isEmpty()) {
			new Thread() {
				@Override
				public void run() {
					// The boolean result picks the source: true cancels any pending like request
					// and fetches again through parseData, false reads the stored "offBook" rows.
					boolean isOut = so.deleteOutData("offBook", new String[] { "-3" });
					if (isOut) {
						if (likeHandler != null) {
							likeHandler.cancel();
						}
						parseData();
					} else {

						// Posted as message 1; handler ignores what and casts obj to
						// List<BookDetailBean>.
						handler.obtainMessage(1, so.searchList("offBook")).sendToTarget();
						
					}
				}
			}.start();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			likes.addAll((List<BookDetailBean>) msg.obj);
			if (adapter == null) {
				adapter = new GuessYouLikeAdapter(likes, getApplicationContext());
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			ImageLoaderUtils.displayPic(share.readString("toppic"), topImageView);
			
		}
	};
		

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:// 切换账户
			// When the menu is hidden it is opened, relabelling change first if a token is present
			// and the button exists; otherwise the menu is toggled.
			if (!slidingMenu.isShown()) {
				if (!TextUtils.isEmpty(application.token) && change != null)
					change.setText("切换账户");
				slidingMenu.showMenu();
			} else
				slidingMenu.toggle();

			break;
		case R.id.top_search_goId:// 顶部搜索跳转

			Intent intent = new Intent(this, SearchActivity.class);
			// The current search text is passed as is, even when empty.
			String keyString = editText.getText().toString();
			intent.putExtra("key", keyString);
			startActivity(intent);

			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Each of the three services gets its own command code in the "type" extra: 6, 10 and 103.
		Intent soundIntent = new Intent(this, SoundServer.class);
		soundIntent.putExtra("type", 6);
		startService(soundIntent);

		Intent downIntent = new Intent(this, DownService.class);
		downIntent.putExtra("type", 10);
		startService(downIntent);
		
		Intent timeIntent =new Intent(this, TimeService.class);
		timeIntent.putExtra("type", 103);
		startService(timeIntent);
		share.write("runing", false);

		if (storageReceiver != null) {
			this.unregisterReceiver(storageReceiver);
			// Nulled after unregistering so the same receiver is never unregistered twice.
			storageReceiver = null;
		}
		if (netReceiver != null) {
			this.unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		if (likeHandler != null) {
			likeHandler.cancel();
		}
		if (orginHandler != null) {
			orginHandler.cancel();
		}
		if (userHandler != null) {
			userHandler.cancel();
		}
		// Called last, after the receivers and requests are released.
		application.destory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, by opening MyDialog; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyDialog myDialog = new MyDialog(this);
			myDialog.show();
		}
		return false;
	}

	/**
	 * Back-key dialog with three buttons: cancel dismisses it, minimize sends an
	 * ACTION_MAIN/CATEGORY_HOME intent to show the home screen, and confirm finishes the activity.
	 */
	class MyDialog extends AlertDialog {
		public MyDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.zidiyi_dialog);

			// 取消
			TextView buttonXQ = (TextView) findViewById(R.id.qx_buttonId);
			buttonXQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDialog.this.dismiss();
				}
			});
			// 最小化，回到桌面
			TextView buttonZXH = (TextView) findViewById(R.id.zxh_buttonId);
			buttonZXH.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					// 加入Category
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					// 取消dialog
					MyDialog.this.dismiss();
				}
			});
			TextView buttonQD = (TextView) findViewById(R.id.qd_buttonId);
			buttonQD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing leads to onDestroy, which runs the service commands and releases
					// receivers and requests.
					MainActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KindImage n;

		n = (KindImage) parent.getItemAtPosition(position);

		// viewType selects the action: 1 opens BookRowsActivity with id and name, 2 opens
		// RadioRowsActivity passing the id as "type", 3 swaps the grid page.
		if (n.getViewType() == 1) {// 子目录
			Intent intent = new Intent(this, BookRowsActivity.class);
			intent.putExtra("id", n.getId());
			intent.putExtra("name", n.getName());
			startActivity(intent);
		} else if (n.getViewType() == 2) {// 广播
			Intent intent = new Intent(this, RadioRowsActivity.class);
			intent.putExtra("type", n.getId());
			intent.putExtra("name", n.getName());
			startActivity(intent);
		} else if (n.getViewType() == 3) {// 折叠
			// Fold item id 1 loads the initImage2 page and id 2 returns to initImage1; any other
			// id sets the current adapter again unchanged.
			if (n.getId() == 1) {
				datas = InitKind.initImage2();
				kindAdapter = new KindAdapter(datas, getApplicationContext());
			} else if (n.getId() == 2) {
				datas = InitKind.initImage1();
				kindAdapter = new KindAdapter(datas, getApplicationContext());
			}
			normal.setAdapter(kindAdapter);

		}

	}

	/********************** 创建viewpager适配器 ********************/

	class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Pages come from the prebuilt fragments list; the state adapter may destroy and restore
		 * their state as pages move off screen.
		 */
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode.
		switch (resultCode) {
		case 1:
			if (data != null) {
				// Result 1 takes the image from the returned URI through MediaStore, or else from
				// the "data" bitmap extra.
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					try {
						Bitmap image = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), mImageCaptureUri);
						if (image != null) {
							lf.setPic(image);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The bitmap is re-encoded as JPEG at quality 100 in memory and the
							// bytes are streamed to upPic.
							image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							InputStream isBm = new ByteArrayInputStream(
									baos.toByteArray());
							upPic(isBm);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");
						if (image != null) {
							lf.setPic(image);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							InputStream isBm = new ByteArrayInputStream(
									baos.toByteArray());
							upPic(isBm);
						}
					}
				}
			}
			break;
		// Result 3 cancels the featured-book request, then falls through to the case 5 steps that
		// refresh the menu's name and image.
		case 3:
			if (orginHandler != null)
				orginHandler.cancel();
		case 5:
			lf.setName();
			lf.backImg();
			break;
		}
	}

	// 上传头像
	private void upPic(final InputStream is) {
		// Posts the image as multipart field "file" with the session token in the URL; onStart
		// shows the loading state in lf.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = UpDateUtils.getAsyncClient();
		params.put("file", is);
		String url = "https://api.sample.example/api.php?act=user_info&oprate=update_user_pic&token="
				+ application.token;
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				lf.startLoading();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String jsonStr = new String(responseBody);
					if (jsonStr != null) {
						// A leading byte-order mark is stripped because JSONObject cannot parse
						// text that starts with it.
						if (jsonStr.startsWith("\ufeff")) {
							jsonStr = jsonStr.substring(1);
						}
					}
					JSONObject obj = new JSONObject(jsonStr);
					// With tp 1, data.code 1 stores the new picture URL on userInfo and reports
					// success, while any other code restores the old image and reports failure.
					if (obj.getInt("tp") == 1) {
						JSONObject dataObj = obj.getJSONObject("data");
						String url = dataObj.optString("pic");
						if (dataObj.getInt("code") == 1) {
							if (url != null) {
								if (application.userInfo != null)
									application.userInfo.avatar = url;

								lf.endLoading();
								ToastUtils.showToast(getApplicationContext(),
										"修改成功");
							}
						} else {
							lf.endLoading();
							lf.backImg();
							ToastUtils.showToast(getApplicationContext(),
									"修改失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lf.endLoading();
					lf.backImg();
					ToastUtils.showToast(getApplicationContext(), "修改失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Loading stops only if the fragment is visible.
				if (lf.isVisible())
					lf.endLoading();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (lf.isVisible()) {
					// Progress is the written fraction scaled to percent: 25,000 of 100,000 bytes
					// gives 0.25, shown as 25.
					double k = (double) bytesWritten / totalSize;
					lf.setProgress((int) (100 * k));
				}
			}

		});
	}

}
