/*
 * Lists every book that matches a keyword, fifteen per page, and adds a page each time the user
 * pulls up from the end of the list. setUI starts the first request. getSearchPageUrl builds each
 * page's address and advances curIndex, and getAnswerListData hands the reply to setData or, on
 * error, rolls the page back. All pages build up in products, which the adapter wraps. Paging
 * stops once products holds as many items as the novelSize total passed in from the search screen.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.UnlineAdapter;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchAnswerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView answerList = null;
	private UnlineAdapter answerAdapter;
	/**
	 * Total from the search screen. getIntExtra falls back to the field's current value, 0, so
	 * without the extra the first pull already reports the end.
	 */
	private int novelSize;
	private LinearLayout loadingLayout;
	private LinkedHashMap<String, Object> map;

	private String key;

	private ArrayList<BookDetailBean> products;
	/**
	 * Next page to request, starting at 1. getSearchPageUrl post-increments it and onError
	 * decrements it.
	 */
	private int curIndex = 1;
	/**
	 * Handle of the latest request, overwritten by each new one and cancelled in onDestroy.
	 */
	private HttpHandler<String> searchHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_answer_layout);
		Intent intent = this.getIntent();
		key = intent.getStringExtra("key");
		novelSize = intent.getIntExtra("novelSize", novelSize);
		findUI();
		setUI();
		products = new ArrayList<BookDetailBean>();

	}

	/**
	 * Builds the query from the map in the insertion order that LinkedHashMap keeps. The key was
	 * URL-encoded by the search screen. Each call uses up a page number: with curIndex at 1 it
	 * asks for page 1 and leaves curIndex at 2.
	 */
	private String getSearchPageUrl(String key) {
		map = new LinkedHashMap<String, Object>();
		map.put("act", "book_info");
		map.put("oprate", "get_book_search");

		map.put("keywords", key);

		map.put("page", curIndex++);
		map.put("size", 15);
		return StringUtils.geturl(map);
	}

	/**
	 * params names the JSON array to read, here bookArr. Results are appended, never replaced, so
	 * each page adds to what is already shown.
	 */
	private void getAnswerListData(String url, String params) {
		this.searchHandler = request.RequestJsonArr(url, params,
				new TypeToken<ArrayList<BookDetailBean>>() {
				},
				new RequestUtils.CallJsonArr<BookDetailBean>() {

					@Override
					public void onstart() {

					}

					@Override
					public void onSuceess(ArrayList<BookDetailBean> result,
							int total) {
						products.addAll(result);
						setData();

					}

					@Override
					public void onError(int errCode, String msg) {
						// The failed page is asked for again on the next pull; the refresh and the
						// loading panel end here.
						curIndex--;
						ToastUtils.showToast(getApplicationContext(), msg);
						answerList.onRefreshComplete();
						loadingLayout.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * The adapter is created on the first page and only notified after that, with the layout
	 * animation replayed. The pull indicator is closed, and the first time data arrives the
	 * loading panel gives way to the list.
	 */
	private void setData() {
		if (answerAdapter == null) {
			answerAdapter = new UnlineAdapter(products, getApplicationContext());
			answerList.setAdapter(answerAdapter);
		} else {
			answerAdapter.notifyDataSetChanged();
			answerList.getRefreshableView().startLayoutAnimation();
		}

		if (answerList.isRefreshing()) {
			answerList.onRefreshComplete();
		}
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			answerList.setVisibility(View.VISIBLE);
		}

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
		if (searchHandler != null) {
			this.searchHandler.cancel();
		}
	}

	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		answerList = (PullToRefreshListView) findViewById(R.id.item_pullListView);
		head_text = (TextView) findViewById(R.id.title_Id);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
	}

	@Override
	protected void setUI() {
		head_left.setOnClickListener(this);
		init();
		head_text.setText("全部结果");
		loadingLayout.setVisibility(View.VISIBLE);
		getAnswerListData(getSearchPageUrl(key), "bookArr");
		answerList.setOnItemClickListener(this);
		
		answerList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		answerList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: a novelSize of 40 with pages of 15, 15 and 10 ends at 40 items.
						// The next pull finds 40 not below 40, so it only closes the indicator
						// after one second and shows the end message.
						if (products.size() < novelSize) {

							getAnswerListData(
									getSearchPageUrl(key),
									"bookArr");

						} else {

							answerList.postDelayed(new Runnable() {

								@Override
								public void run() {
									answerList.onRefreshComplete();
									Toast.makeText(getApplicationContext(),
											"已到尾部", Toast.LENGTH_SHORT)
											.show();
								}
							}, 1000);

						}

					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item is cast to BookDetailBean and opens DetailActivity with its id, its
		// book_name and type 1.
		BookDetailBean product = (BookDetailBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("id", product.id);
		intent.putExtra("bookName", product.book_name);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

}
