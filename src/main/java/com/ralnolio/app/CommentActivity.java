/*
 * Shows a paged, sortable list of comments for one item, whose id and type come from the launching
 * Intent, and loads it through the inherited request object into a pull-to-refresh list. onCreate
 * reads the extras, binds the views and fetches page 1. Pulling down fetches page 1 again and puts
 * new entries at the top, while pulling up fetches the next page and appends it. The right sliding
 * menu resets paging and reloads under another sort. curIndex, loadType, sort, total and products
 * are shared between these handlers and the one callback in getCommentData, so loadType must be
 * set before each request, because addElement and onError read it when the response arrives.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.CommentAdapter;
import com.ralnolio.bean.CommentArr;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.utils.HashMapUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "CommentActivity";
	/**
	 * Request code for the publish screen; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	public static int REQUEST_COMMENT = 0x001;
	private CommentAdapter adapter;
	// 评论列表请求的 Handler
	private HttpHandler<String> listHandler;
	/**
	 * The adapter is built from this list and afterwards only notified, so the list is cleared and
	 * filled in place and never reassigned.
	 */
	private ArrayList<CommentArr> products;
	private SlidingMenu slidingMenu;
	// 下拉刷新父视图
	private PullToRefreshListView pullListView = null;
	private ImageView commentImageView;
	private ImageButton publishButtonId;
	/**
	 * One-based page last requested; pull-up raises it before fetching, and sort changes reset it
	 * to 1.
	 */
	private int curIndex = 1; // 起始页面
	int id = 0;
	int type = 0;
	/**
	 * Sent as the "sort" query value; it starts at 4, and the three menu entries set it to 1, 2 or
	 * 3.
	 */
	int sort = 4;
	/**
	 * Total count reported by the last successful response; it stays 0 until then, and pull-up
	 * loads more only while products.size() differs from it.
	 */
	private int total = 0;
	// 正在加载
	private LinearLayout loading;
	// 没有网络
	private LinearLayout noNet;
	/**
	 * 1 means append (first load, pull-up, sort change) and 2 means insert at the front
	 * (pull-down, after publishing).
	 */
	private int loadType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		Intent intent = this.getIntent();
		if (null != intent) {
			this.id = intent.getIntExtra("id", 0);
			this.type = intent.getIntExtra("type", 0);
		}
		products = new ArrayList<CommentArr>();
		findUI();
		setUI();
		getCommentData(getUrl(this.curIndex), "commentArr");
	}// end onCreate

	@Override
	protected void onStart() {
		super.onStart();
		if (0 == NetStatusReceiver.netStatus) {
			noNet.setVisibility(View.VISIBLE);
		} else {
			noNet.setVisibility(View.GONE);
		}
	}


	/**
	 * The type extra maps 1 to 1 and 2 to 5, and any other value sends no type; for example, type
	 * 2, sort 4, index 3 builds type=5, sort=4, page=3, size=10.
	 */
	private String getUrl(int index) {
		HashMapUtils hashMap = new HashMapUtils();
		hashMap.putValue("act", "book_detail").putValue("oprate",
				"get_book_detail_comment").putValue("id", id);
		if (type == 1) {
			hashMap.putValue("type", 1);
		} else if (type == 2) {
			hashMap.putValue("type", 5);
		}
		hashMap.putValue("sort", sort);
		hashMap.putValue("page", index).putValue("size", 10);
		return StringUtils.geturl(hashMap.createMap());
	}

	protected void setpullRefreshListView() {
		if (null != pullListView) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// With no network, no request is sent; the indicator is only dismissed after
					// two seconds.
					if (0 == NetStatusReceiver.netStatus) { // 如果没有网络连接时
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 2000);
					} else {
						/**
						 * 要重新加载，首先要把缓存清理掉，
						 */
						HttpUtils.sHttpCache.clear();
						// Set before the request so addElement puts page-1 entries not already
						// shown at the top instead of appending them.
						loadType = 2;
						getCommentData(getUrl(1),
								"commentArr");
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if (0 == NetStatusReceiver.netStatus) { // 如果没有网络连接时
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 2000);
					} else {
						// More pages exist only when a total is known and not yet reached; with
						// total 0 (nothing loaded or an empty result), pull-up shows the
						// end-of-list toast instead.
						if ((total != 0 && products.size() != total)) {
							loadType = 1;
							// The page index is advanced before the request; onError gives it back
							// if it fails.
							curIndex++;
							getCommentData(getUrl(curIndex), "commentArr");
							
						} else {
							Toast.makeText(getApplicationContext(), "已经到尾部了",
									Toast.LENGTH_SHORT).show();
							// Completing after a delay keeps the indicator visible long enough for
							// the toast to be seen with it.
							pullListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									pullListView.onRefreshComplete();
								}
							}, 1000);
						}
					}
				}
			});
		}
	}

	private void getCommentData(String url, final String params) {
		// The handler is kept so that onDestroy can cancel a request still pending; each call
		// replaces the previous handler.
		listHandler = request.RequestJsonArr(url, params,
				new TypeToken<ArrayList<CommentArr>>() {
				}, new RequestUtils.CallJsonArr<CommentArr>() {
					@Override
					public void onstart() {
					}

					@Override
					public void onSuceess(ArrayList<CommentArr> entity,int total) {
						// Stored before merging, so the next pull-up compares against the latest
						// server total.
						CommentActivity.this.total = total;
						CommentActivity.this.addElement(entity);
						// The adapter is created on the first success, and later successes only
						// notify it, because products is filled in place.
						if (null == adapter) {
							adapter = new CommentAdapter(products,
									getApplicationContext());
							pullListView.setAdapter(adapter);
							pullListView.onRefreshComplete();
						} else {
							adapter.notifyDataSetChanged();
							pullListView.onRefreshComplete();
						}
						// A visible loading view means a first load or a sort change, so the list
						// is shown again and the loading view hidden.
						if (loading.getVisibility() == View.VISIBLE) { // 显示加载中
							pullListView
									.setMode(PullToRefreshBase.Mode.BOTH);
							pullListView.getRefreshableView().setVisibility(
									View.VISIBLE);
							loading.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(int errCode, String msg) {
						// Any error ends the refresh and shows the network error; a failed pull-up
						// gives its page back.
						if (loadType == 1 && curIndex > 1) {
							curIndex--;
						}
						pullListView.onRefreshComplete();
						pullListView.getRefreshableView().setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						noNet.setVisibility(View.VISIBLE);
						// Replaces the no-network text with the generic network-error string;
						// onStart only changes visibility, so the replaced text remains.
						TextView textView =(TextView) noNet.findViewById(R.id.non_net_id);
						textView.setText(getResources().getString(R.string.error_NetErr));
					}
				});
	}

	/**
	 * Null or empty input leaves products unchanged; entries already present by contains() (equals
	 * of CommentArr) are skipped in both modes.
	 */
	private void addElement(ArrayList<CommentArr> entity) {
		if ((null != products) && (null != entity)) {
			if (!entity.isEmpty()) {
				if (loadType == 1) { // 上拉加载更多，追加到末尾
					for (CommentArr arr : entity) {
						if (!products.contains(arr)) {
							products.add(arr);
						}
					}
				} else { // 下拉刷新，按原顺序插入到开头
					// The moving index keeps new entries in received order at the front: existing
					// [C, D] plus [A, B, C] gives [A, C, D], then [A, B, C, D], and C is skipped.
					int i = 0;
					for (CommentArr arr : entity) {
						if (!products.contains(arr)) {
							products.add(i++, arr);
						}
					}
				}
			}
		}
	}

	private void showSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		// 菜单从右侧滑出
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setMenu(R.layout.comment_right);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// 菜单宽度为屏幕宽度的4/5
		slidingMenu.setBehindWidth(screenWidth * 4/ 5);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.9f);

		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The three sort entries in the menu layout are handled by onClick below.
		findViewById(R.id.anneirongId).setOnClickListener(this);
		findViewById(R.id.anboyinId).setOnClickListener(this);
		findViewById(R.id.anbianpaiId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.top_comment_goId:
			if (!slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showMenu();
			} else {
				slidingMenu.toggle();
			}
			break;
		case R.id.comment_publishButtonId:
			// With no token, the login screen opens instead; otherwise the publish screen gets the
			// same id and type and reports back through onActivityResult.
			if (TextUtils.isEmpty(application.token)) {
				// 没有登陆时转向登陆界面
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CommentActivity.this,
						PublishCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
			break;
		case R.id.anneirongId:
			// Each sort entry resets to page 1 in append mode and clears the list before
			// reloading, so the new order is not mixed with rows loaded earlier.
			sort = 1;
			curIndex = 1;
			loadType = 1;
			products.clear();
			if (loading.getVisibility() == View.GONE) {
				loading.setVisibility(View.VISIBLE);
				pullListView.getRefreshableView().setVisibility(View.GONE);
			}
			getCommentData(getUrl(1), "commentArr");
			slidingMenu.toggle();
			break;
		case R.id.anboyinId:
			sort = 2;
			curIndex = 1;
			loadType = 1;
			products.clear();
			if (loading.getVisibility() == View.GONE) {
				loading.setVisibility(View.VISIBLE);
				pullListView.getRefreshableView().setVisibility(View.GONE);
			}
			getCommentData(getUrl(1), "commentArr");
			slidingMenu.toggle();
			break;
		case R.id.anbianpaiId:
			sort = 3;
			curIndex = 1;
			loadType = 1;
			products.clear();
			if (loading.getVisibility() == View.GONE) {
				loading.setVisibility(View.VISIBLE);
				pullListView.getRefreshableView().setVisibility(View.GONE);
			}
			getCommentData(getUrl(1), "commentArr");
			slidingMenu.toggle();
			break;
		}
	}// end onClick

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The cache is cleared so that page 1 is fetched fresh; loadType 2 places the new comment
		// at the top without changing curIndex.
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			HttpUtils.sHttpCache.clear();
			loadType = 2;
			getCommentData(getUrl(1), "commentArr");
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any comment request still pending when the activity is destroyed.
		if (null != listHandler) {
			listHandler.cancel();
		}
		adapter = null;
	}

	@Override
	protected void findUI() {
		// head_left and head_Music are inherited fields that the base class uses.
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		commentImageView = (ImageView) findViewById(R.id.top_comment_goId);
		publishButtonId = (ImageButton) findViewById(R.id.comment_publishButtonId);
		head_Music = (ImageButton)findViewById(R.id.title_musicButtonId);
		pullListView = (PullToRefreshListView) findViewById(R.id.item_pullListView);
		loading = (LinearLayout) findViewById(R.id.loading);
		noNet = (LinearLayout)findViewById(R.id.no_intentId);
	}

	@Override
	protected void setUI() {
		// The inherited init() runs before the listeners and the menu are set up.
		init();
		head_left.setOnClickListener(this);
		commentImageView.setOnClickListener(this);
		publishButtonId.setOnClickListener(this);
		pullListView.setDividerDrawable(new ColorDrawable(Color.BLACK));
		pullListView.setDividerPadding(10);
		// Hidden here; onStart, which runs after onCreate, then shows it if netStatus is 0.
		noNet.setVisibility(View.GONE);
		setpullRefreshListView();
		showSlidingMenu();
	} 
}
