/*
 * Shows the first few novels and FM items that match a keyword passed in through the "key" extra,
 * and lets the user search again or open a full result screen for either kind. onCreate finds and
 * wires the views. getData then resets the panels, and parseData sends one GET whose JSON reply
 * fills two lists through setNovelState and setFMState. Both lists are fields that the adapters
 * wrap, so clearing them and notifying the adapters empties the screen before a new search. The
 * totals read from the reply and the encoded keyword are kept, so the two answer rows can open
 * SearchAnswerActivity or SearchFMAnswerActivity with them.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnolio.adapter.FmAdapter;
import com.ralnolio.adapter.SearchAdapter;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView novelListView = null;
	private ListView fmListView = null;
	private EditText editText;
	private TextView novel, fm, novelText, fmText;
	private LinearLayout novelGo, fmGo;
	private ImageView searchView;
	private LinearLayout noveLayout, fmLayout, noNet, fmNet;
	/**
	 * Totals from the reply: novelSize comes from bcount and fmSize from rcount. Both stay 0 until
	 * a search succeeds. They are handed to the full result screens, which stop paging once they
	 * hold that many items.
	 */
	private int fmSize, novelSize;
	/**
	 * The keyword exactly as received in the "key" extra. It only prefills the edit box and is not
	 * updated by later searches.
	 */
	private String keyString;
	private SearchAdapter novelAdapter;
	private FmAdapter fmAdapter;
	private ArrayList<BookDetailBean> novels;
	private ArrayList<RadioArr> fms;

	/**
	 * URL-encoded keyword that goes into the request and is passed on to the full result screens.
	 * It is replaced each time the search button is used.
	 */
	private String key_string;
	/**
	 * Format string whose single %s takes the encoded keyword. It always asks for page 1 with
	 * three items per kind, so this screen shows only a preview.
	 */
	String url = "http://api.listenapp.example/api.php?&agent=v2&act=book_info&oprate=get_book_search&keywords=%s&page=1&size=3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		keyString = getIntent().getStringExtra("key");
		try {
			key_string = URLEncoder.encode(keyString, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// findUI must run before setUI, which wires and resets the views that findUI looks up. The
		// result lists are created before any request is sent, so the callbacks have lists to add
		// to.
		findUI();
		setUI();
		novels = new ArrayList<BookDetailBean>();
		fms = new ArrayList<RadioArr>();
		// A netStatus of 0 means no network. Both loading panels and both lists are hidden, both
		// no-network panels are shown, and no request is sent.
		if (NetStatusReceiver.netStatus == 0) {
			noveLayout.setVisibility(View.GONE);
			fmLayout.setVisibility(View.GONE);
			novelListView.setVisibility(View.GONE);
			fmListView.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
			fmNet.setVisibility(View.VISIBLE);
		}

		else {
			getData(String.format(url, key_string));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Puts the screen into its loading state before the request: loading panels shown, no-network
	 * panels and empty-result texts hidden, lists visible. The callbacks in parseData hide the
	 * loading panels again.
	 */
	private void getData(String url) {
		if (noveLayout.getVisibility() == View.GONE
				|| fmLayout.getVisibility() == View.GONE) {
			noveLayout.setVisibility(View.VISIBLE);
			fmLayout.setVisibility(View.VISIBLE);
		}
		if (noNet.getVisibility() == View.VISIBLE) {
			noNet.setVisibility(View.GONE);
			fmNet.setVisibility(View.GONE);
		}
		if (novelText.getVisibility() == View.VISIBLE) {
			novelText.setVisibility(View.GONE);
		}
		if (fmText.getVisibility() == View.VISIBLE) {
			fmText.setVisibility(View.GONE);
		}
		if (novelListView.getVisibility() == View.GONE) {
			novelListView.setVisibility(View.VISIBLE);
		}
		if (fmListView.getVisibility() == View.GONE) {
			fmListView.setVisibility(View.VISIBLE);
		}
		parseData(url);
	}

	private HttpHandler<String> searchHandler = null;

	/**
	 * Sends the search and turns the reply into screen state. It is reached only through getData,
	 * which resets the views first.
	 */
	private void parseData(String url) {

		// The handler is kept so a new search or onDestroy can cancel the request before its
		// callback touches the views.
		if (searchHandler != null) {
			searchHandler.cancel();
		}
		this.searchHandler = request.getClient().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The error text is set on the novel panel's label and copied into the FM
						// panel's label, so both panels show the same message while the loading
						// panels are hidden.
						TextView text = (TextView) noNet
								.findViewById(R.id.non_net_id);
						text.setText(getResources().getString(
								R.string.error_NetErr));
						noNet.setVisibility(View.VISIBLE);
						((TextView) fmNet.findViewById(R.id.non_net_id)).setText(text.getText());
						fmNet.setVisibility(View.VISIBLE);
						noveLayout.setVisibility(View.GONE);
						fmLayout.setVisibility(View.GONE);
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.error_NetErr));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// Only a tp of 1 is handled; any other value leaves the panels as
							// getData set them. For example, bcount 12 and rcount 0 set the
							// counters to 12 and 0, and an empty radioArr then shows fmText in
							// place of the FM list.
							if (obj.getInt("tp") == 1) {
								JSONObject object = obj.getJSONObject("data");
								fmSize = object.getInt("rcount");
								novelSize = object.getInt("bcount");
								novel.setText("" + novelSize);
								fm.setText("" + fmSize);

								Gson gson = new Gson();
								// Gson needs a TypeToken subclass to learn the ArrayList element
								// type, because generic types are erased at runtime.
								TypeToken<ArrayList<BookDetailBean>> t1 = new TypeToken<ArrayList<BookDetailBean>>() {
								};
								ArrayList<BookDetailBean> arr = gson
										.fromJson(object.getJSONArray("bookArr")
												.toString(), t1.getType());
								// The loading panel is hidden whether or not books came back. A
								// null or empty array swaps the list for the empty-result text.
								noveLayout.setVisibility(View.GONE);
								if (arr == null || arr.isEmpty()) {
									novelListView.setVisibility(View.GONE);
									novelText.setVisibility(View.VISIBLE);
								} else {
									setNovelState(arr);
								}
								TypeToken<ArrayList<RadioArr>> t2 = new TypeToken<ArrayList<RadioArr>>() {
								};
								ArrayList<RadioArr> arr1 = gson.fromJson(
										object.getJSONArray("radioArr")
												.toString(), t2.getType());
								fmLayout.setVisibility(View.GONE);
								if (arr1 == null || arr1.isEmpty()) {
									fmListView.setVisibility(View.GONE);
									fmText.setVisibility(View.VISIBLE);
								} else {
									setFMState(arr1);
								}
							}

						} catch (Exception e) {

						}
					}
				});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired in the matching lifecycle callbacks,
		// as the library expects for session tracking.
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
		// Cancelled only when the screen goes, so a search still loading when the user leaves is
		// shown when the user comes back.
		if (searchHandler != null) {
			searchHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_personButtonId:
			finish();
			break;
		case R.id.search_goId:
			// A new search runs only when isHasNet reports a network. The lists are cleared and
			// the adapters notified first, so old results vanish before the reply arrives.
			// key_string takes the new text, so the answer screens get the latest keyword.
			if (isHasNet()) {
				novels.clear();
				fms.clear();
				if (novelAdapter != null)
					novelAdapter.notifyDataSetChanged();
				if (fmAdapter != null)
					fmAdapter.notifyDataSetChanged();
				key_string = URLEncoder.encode(editText.getText().toString());
				getData(String.format(url, key_string));
			}
			break;
		case R.id.search_answer_novel:

			// The full result screen gets the total and the encoded keyword, and pages through
			// results until it holds novelSize items.
			Intent intent = new Intent(SearchActivity.this,
					SearchAnswerActivity.class);
			intent.putExtra("novelSize", novelSize);
			intent.putExtra("key", key_string);
			startActivity(intent);
			break;
		case R.id.search_answer_fm:
			Intent intentFMA = new Intent(SearchActivity.this,
					SearchFMAnswerActivity.class);
			intentFMA.putExtra("fmSize", fmSize);
			intentFMA.putExtra("key", key_string);
			startActivity(intentFMA);
			break;
		}
	}

	@Override
	protected void findUI() {
		novelListView = (ListView) findViewById(R.id.search_novelList);
		fmListView = (ListView) findViewById(R.id.search_fmList);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		editText = (EditText) findViewById(R.id.search_editId);
		searchView = (ImageView) findViewById(R.id.search_goId);
		novel = (TextView) findViewById(R.id.search_novelId);
		fm = (TextView) findViewById(R.id.search_fmId);
		novelGo = (LinearLayout) findViewById(R.id.search_answer_novel);
		fmGo = (LinearLayout) findViewById(R.id.search_answer_fm);
		head_text = (TextView) findViewById(R.id.title_Id);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		novelText = (TextView) findViewById(R.id.search_novelTextViewId);
		fmText = (TextView) findViewById(R.id.search_fmTextViewId);
		noveLayout = (LinearLayout) findViewById(R.id.loading);
		noNet = (LinearLayout) findViewById(R.id.no_intentId);
		fmNet = (LinearLayout) findViewById(R.id.no_FMId);
		fmLayout = (LinearLayout) findViewById(R.id.fm_loading);
	}

	@Override
	protected void setUI() {
		init();
		searchView.setOnClickListener(this);
		novelGo.setOnClickListener(this);
		fmGo.setOnClickListener(this);
		head_text.setText("搜索");
		editText.setText(keyString);
		head_left.setOnClickListener(this);
		// This initial state matches the one getData sets up: loading panels shown, no-network
		// panels hidden.
		noNet.setVisibility(View.GONE);
		fmNet.setVisibility(View.GONE);
		noveLayout.setVisibility(View.VISIBLE);
		fmLayout.setVisibility(View.VISIBLE);
		// the tag tells onItemClick which list was tapped
		novelListView.setTag(1);
		fmListView.setTag(2);
		novelListView.setOnItemClickListener(this);
		fmListView.setOnItemClickListener(this);
	}

	/**
	 * Appends to the shared novels list instead of replacing it. The adapter is built once around
	 * that same list, so later calls, and the clears in onClick, only need notifyDataSetChanged.
	 */
	private void setNovelState(ArrayList<BookDetailBean> list) {

		novels.addAll(list);
		if (novelAdapter == null) {
			novelAdapter = new SearchAdapter(novels,
					getApplicationContext());
			novelListView.setAdapter(novelAdapter);
		} else {
			novelAdapter.notifyDataSetChanged();
		}
		if (novelListView.getVisibility() == View.GONE) {
			novelListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Works like setNovelState, over fms and fmAdapter.
	 */
	private void setFMState(ArrayList<RadioArr> list) {

		fms.addAll(list);
		if (fmAdapter == null) {
			fmAdapter = new FmAdapter(fms, getApplicationContext());
			fmListView.setAdapter(fmAdapter);
		} else {
			fmAdapter.notifyDataSetChanged();
		}

		if (fmListView.getVisibility() == View.GONE) {
			fmListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
		// The tag set in setUI picks the item type. Tag 1 sends the book's id and book_name with
		// type 1; tag 2 sends the RadioArr's id and radio_name with type 2. Both go to
		// DetailActivity under the same extra keys.
		int type = Integer.parseInt(parent.getTag().toString());
		switch (type) {
		case 1:
			BookDetailBean bean = (BookDetailBean) parent
					.getItemAtPosition(position);
			intent.putExtra("id", bean.id);
			intent.putExtra("bookName", bean.book_name);
			intent.putExtra("type", 1);

			break;
		case 2:
			RadioArr arr = (RadioArr) parent.getItemAtPosition(position);
			intent.putExtra("id", arr.id);
			intent.putExtra("bookName", arr.radio_name);
			intent.putExtra("type", 2);

			break;
		}
		startActivity(intent);
	}

	/**
	 * Shows the no-network toast and returns false when NetStatusReceiver.netStatus is 0; any
	 * other value counts as connected.
	 */
	public boolean isHasNet() {
		if (NetStatusReceiver.netStatus == 0) {
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.error_NoNet));
			return false;
		}
		return true;
	}

}
