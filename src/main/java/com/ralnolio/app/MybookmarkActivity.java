/*
 * Shows the user's bookmarks as a swipeable list and lets each one be deleted or opened in the
 * player. onCreate finds the views, attaches a one-button delete menu and requests the first page
 * of bookmarks. The request callback appends results to the shared products list and signals the
 * handler, which on the main thread hides the loading view and creates or refreshes the adapter.
 * onStart wires the delete and tap listeners; a delete removes the item from products only after
 * the server confirms it. A tap copies the bookmark's fields into the application-wide playback
 * bean before starting the player.
 */
package com.ralnolio.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.MybookmarkAdapter;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.MarkBean;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;
import com.ralnolio.swipemenulistview.SwipeMenuListView;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * @description 我的书签
 * 
 */
public class MybookmarkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private SwipeMenuListView listView = null;
	private LinearLayout noNet; // 没有网络
	private LinearLayout loading; // 正在加载的...
	private TextView emptyLayout;
	private ArrayList<BookRadioDetailBean> products; // 书签列表
	/**
	 * 标签列表的滑动删除菜单
	 */
	private SwipeMenuCreator creator;

	private MybookmarkAdapter adapter;
	private HttpHandler<String> markHandler, deleteHandler;
	
	String url;
	private LinkedHashMap<String, Object> map;
	private LinkedHashMap<String, Object> del;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
				if (products.isEmpty()) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
			if (adapter == null) {
				adapter = new MybookmarkAdapter(products, getApplicationContext());
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybookmark_layout);
		findUI();
		setUI();
		// Must exist before the request at the end of onCreate, because its success callback
		// appends straight into this list.
		products = new ArrayList<BookRadioDetailBean>();
		// create a MenuCreator
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setWidth(240);
				deleteItem.setIcon(R.drawable.delete_item);
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		// Asks for page 1 with size 30 (see getRecordUrl); no further pages are requested here.
		getUnlinePageData(getRecordUrl(), "bookArr");
	}

	@Override
	protected void onStart() {
		// A shared status of 0 swaps the loading view for the no-network view; the request started
		// in onCreate still runs.
		if (NetStatusReceiver.netStatus == 0) {
			loading.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every onStart, replacing the ones set before.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// 删除按钮
				final BookRadioDetailBean mark = products.get(position);
				url = getDeleteItemUrl(mark.view_type, mark.id);
				// When the URL builder returns null, no request is sent and the item stays.
				if (url != null) {
					deleteHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

								@Override
								public void onstart() {
								}

								@Override
								public void onSuceess(int errCode, String factMsg) {
									switch (errCode) {
									// Only code 1 removes the item; every other code leaves the
									// list unchanged and shows the failure toast.
									case 1:
										products.remove(mark);
										adapter.notifyDataSetChanged();
										ToastUtils.showToast(getApplicationContext(),
												getResources().getString(R.string.delete_sueccess));
										break;

									default:
										ToastUtils.showToast(getApplicationContext(),
												getResources().getString(R.string.delete_failed));
										break;
									}
								}

								@Override
								public void onError(int errCode, String msg) {
									ToastUtils.showToast(getApplicationContext(),
											getResources().getString(R.string.delete_failed));
								}
							}
					);
				}
				
				
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});


		listView.setOnItemClickListener(this);
		super.onStart();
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
	 * A LinkedHashMap keeps insertion order, so the query parameters appear in the URL in the
	 * order they are put here.
	 */
	private String getRecordUrl() {
		map = new LinkedHashMap<String, Object>();
		map.put("act", "common_info");
		map.put("oprate", "get_user_mark_log");
		map.put("page", 1);
		map.put("size", 30);
		map.put("token", application.token);
		return StringUtils.geturl(map);
	}
	
	/**
	 * The type is the bookmark's view_type, which onItemClick treats as 1 for books and 2 for
	 * radio.
	 */
	private String getDeleteItemUrl(int type, int id) {
		del = new LinkedHashMap<String, Object>();
		del.put("act", "common_detail");
		del.put("oprate", "book_del_marks");
		del.put("id", id);
		del.put("type", type);
		del.put("token", application.token);
		return StringUtils.geturl(del);
	}

	private void getUnlinePageData(String url, String key) {
		markHandler = request.RequestJsonArr(url, key, new TypeToken<ArrayList<BookRadioDetailBean>>() {},
				new RequestUtils.CallJsonArr<BookRadioDetailBean>() {

					@Override
					public void onstart() {
					}

					@Override
					public void onSuceess(ArrayList<BookRadioDetailBean> result, int count) {
						products.addAll(result);
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onError(int errCode, String msg) {
						// Code 0 shows a network error in the no-network view and leaves the
						// loading view visible; any other code still sends the message so loading
						// ends and the empty text can appear.
						if(errCode == 0){
							TextView text = (TextView) noNet.findViewById(R.id.non_net_id);
							text.setText(getResources().getString(R.string.error_NetErr));
							noNet.setVisibility(View.VISIBLE);
						}else{
							handler.sendEmptyMessage(0);
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		products = null;
		adapter = null;
		// Either request may never have started, hence the null checks before cancelling.
		if(markHandler != null){
			markHandler.cancel();
		}
		if(deleteHandler != null){
			deleteHandler.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Appends only elements not already in products by equals, keeping earlier order; null or
	 * empty input changes nothing.
	 */
	protected void addElement(ArrayList<BookRadioDetailBean> base) {
		if (products == null || base == null) {
			return;
		}
		if (base.isEmpty()) {
			return;
		}
		for (BookRadioDetailBean element : base) {
			if (!products.contains(element)) {
				products.add(element);
			}
		}
	}

	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_Id);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		loading =  (LinearLayout) findViewById(R.id.mark_loading);
		listView = (SwipeMenuListView) findViewById(R.id.bookmark_pullListViewId);
		noNet = (LinearLayout) findViewById(R.id.no_intentId);
		emptyLayout = (TextView)findViewById(R.id.empty);
		emptyLayout.setText("当前没有书签");
	}

	@Override
	protected void setUI() {
		head_left.setOnClickListener(this);
		head_text.setText("我的书签");
		init();
		noNet.setVisibility(View.GONE);
		// The empty view is registered but hidden at once; the handler shows it only after loading
		// finishes with no bookmarks.
		listView.setEmptyView(emptyLayout);
		emptyLayout.setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookRadioDetailBean mark = products.get(position);
		int sId = mark.id;
		Intent intent = new Intent(getApplicationContext(), PlayControlActivity.class);
		// isSame must be computed before tb.id is overwritten below, or it would always be true.
		intent.putExtra("isSame", application.tb.id == sId);
		intent.putExtra("look_type", 1);
		application.tb.id = sId;
		// view_type 1 copies the book fields and 2 the radio fields; any other value leaves the
		// previous name, picture, score and section in place while id and type are still replaced.
		if (mark.view_type == 1) {
			application.tb.name = mark.book_name;
			application.tb.pic = mark.book_pic;
			application.tb.score = mark.book_score;
			application.tb.section = mark.book_section;
		} else if (mark.view_type == 2) {
			application.tb.name = mark.radio_name;
			application.tb.pic = mark.radio_pic;
			application.tb.score = mark.radio_score;
			application.tb.section = mark.radio_section;
		}
		application.tb.type =  mark.view_type;
		application.mark = new MarkBean();
		application.mark.article = mark.book_article;
		// The stored time is book_times times 1000, e.g. 75 becomes 75000; article and time come
		// from the book fields whatever the view_type.
		application.mark.time = mark.book_times * 1000;
		startActivity(intent);
	}
}
