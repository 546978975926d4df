/*
 * Lists every FM item that matches a keyword, fifteen at a time, and loads the next page when the
 * user pulls from the end of the list. onCreate reads the encoded keyword and the fmSize total,
 * wires the views, then sends the first request; each later page comes from the refresh listener.
 * getSearchPageUrl advances curIndex, and getAnswerListData appends each page to products through
 * setData. On an error the page number is rolled back, so the same page is asked for again.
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
import com.ralnolio.adapter.FmAdapter;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.ralnolio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchFMAnswerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView answerList = null;
	private FmAdapter answerAdapter;
	private LinearLayout loadingLayout;
	/**
	 * Total from the search screen's rcount. Paging stops once products reaches it, and a missing
	 * extra leaves it at 0.
	 */
	private int fmSize;
	private LinkedHashMap<String, Object> map;

	private String key;
	private ArrayList<RadioArr> products;
	private int curIndex = 1;
	/**
	 * Handle of the latest page request, overwritten by each new one and cancelled in onDestroy.
	 */
	private HttpHandler<String> searchHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_answer_layout);
		// findUI runs before setUI, which needs the views it finds. products is created before the
		// first request, so that request's callback has a list to fill.
		findUI();
		Intent intent = this.getIntent();
		key = intent.getStringExtra("key");
		fmSize = intent.getIntExtra("fmSize", fmSize);
		setUI();
		products = new ArrayList<RadioArr>();
		getAnswerListData(getSearchPageUrl(key), "radioArr");
	}

	/**
	 * This query uses the parameter name keyword and its own act and oprate values, sent in the
	 * order the LinkedHashMap keeps.
	 */
	private String getSearchPageUrl(String key) {
		map = new LinkedHashMap<String, Object>();

		map.put("act", "common_info");
		map.put("oprate", "get_radio_search");
		map.put("keyword", key);
		// Post-increment: page 1 on the first call, then 2, 3 and so on. A failed request gives
		// its page back in onError.
		map.put("page", curIndex++);
		map.put("size", 15);
		return StringUtils.geturl(map);
	}

	/**
	 * The reply's radioArr array is read into RadioArr items and appended to products. The total
	 * passed to the callback is not used.
	 */
	private void getAnswerListData(String url, String params) {
		this.searchHandler =request.RequestJsonArr(url, params,
				new TypeToken<ArrayList<RadioArr>>() {
				}, new RequestUtils.CallJsonArr<RadioArr>() {

					@Override
					public void onstart() {

					}

					@Override
					public void onSuceess(ArrayList<RadioArr> result, int total) {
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
	 * The first page builds the FmAdapter around products; later pages only notify it and replay
	 * the layout animation. The pull indicator then closes, and the first time data arrives the
	 * loading panel gives way to the list.
	 */
	private void setData() {
		if (answerAdapter == null) {
			answerAdapter = new FmAdapter(products, getApplicationContext());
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled only when the screen goes, so a page still loading when the user leaves is
		// shown when the user comes back.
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
		answerList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		answerList.setOnItemClickListener(SearchFMAnswerActivity.this);

		answerList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with an fmSize of 20, page 1 from onCreate brings 15 items. The
						// first pull asks for page 2 and brings the count to 20. The next pull
						// finds 20 not below 20, so it only ends the indicator after one second
						// and shows the end message.
						if (products.size() < fmSize) {

							getAnswerListData(
									getSearchPageUrl(key),
									"radioArr");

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
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// the pull-to-refresh list puts a header row before the items
		RadioArr product = products.get(index - 1);
		// Opens DetailActivity with the same extras the search screen sends for type 2.
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("id", product.id);
		intent.putExtra("bookName", product.radio_name);
		intent.putExtra("type", 2);
		startActivity(intent);
	}
}
