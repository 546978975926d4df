/*
 * Shows the chapter list of the book or radio held in application.tb and lets the user download
 * every chapter or play one. onActivityCreated picks one path: show the empty view, show a
 * no-network message, reuse application.rows, or fetch rows through getDatas. Every path that
 * yields rows posts to handler, which builds the adapter once and registers an UpDataBroadCast for
 * DownService.NOTI_STATUS, then only refreshes it on later messages. The download button toggles
 * status between 0 and 1 and sends DownService command 3 (PUT_BOOK) or 4 (REMOVE_BOOK).
 * onDestroyView unregisters the receiver, drops the adapter and cancels requests, so a recreated
 * view rebuilds all of them.
 */
package com.ralnolio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.broadcast.UpDataBroadCast;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.VolleyUtils;

import java.util.ArrayList;

public class SectionsFragment extends BaseFragment<BookArticleRow>
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout loading;
	private ListView listView = null;
	private TextView totalText;
	private ImageView ivDown; // 全部下载按钮
	private SQLArticOperation so;
	public static final String TAG = "SectionsFragment";
	/**
	 * Kept so onDestroyView can cancel the chapter request if it is still running.
	 */
	private HttpHandler<String> sectionsHandler;
	/** 接收广播 */
	private UpDataBroadCast cast;
	/** 当前书籍详情 */
	private TransmissionBean detail;
	private VolleyUtils volley;

	/**
	 * Runs on the main thread and ignores the message contents, so any message triggers a full
	 * refresh of the count, playback restart check, adapter and visibility.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			totalText.setText("共" + detail.section + "章");
			// Only when play_State is 3 or 6 and rows exist is SoundServer restarted with type 1,
			// before the list itself is rebuilt.
			if (application.play_State == 3
					|| application.play_State == 6) {
				if (!application.rows.isEmpty() && mActivity != null) {
					Intent intent = new Intent(mActivity, SoundServer.class);
					intent.putExtra("type", 1);
					mActivity.startService(intent);
					mActivity.setProegress();
				}
			}
			// The adapter and the receiver are created together, so there is exactly one
			// registration per adapter; onDestroyView nulls both, which makes the next view
			// register afresh.
			if (adapter == null) {
				adapter = new RowItemAdapter(application.rows, mActivity,
						application);
				cast = new UpDataBroadCast(adapter);
				IntentFilter filter = new IntentFilter();
				filter.addAction(DownService.NOTI_STATUS);
				mActivity.registerReceiver(cast, filter);
				if (SoundServer.sourceType == 1) {
					adapter.setId(articId);
				}
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// The loading panel is swapped for the list only on the first refresh; later refreshes
			// leave visibility alone.
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * Mirrors the downBook status of this book: it stays 0 when the book has no row, 1 shows the
	 * cancel icon, 3 hides the button, and onClick toggles only between 0 and 1.
	 */
	int status = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		volley = VolleyUtils.getVolleyUtils();
		products = new ArrayList<BookArticleRow>();
		// The reference is taken once; if application.tb is later reassigned, this fragment keeps
		// the old bean.
		detail = application.tb;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sections_layout, null);
		totalText = (TextView) view.findViewById(R.id.sections_all);
		ivDown = (ImageView) view.findViewById(R.id.down_all);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		((TextView) loading.getChildAt(1))
				.setTextColor(Color.rgb(153, 153, 153));
		listView = (ListView) view.findViewById(R.id.loading_ListView);
		listView.setDividerHeight(0);
		so = SQLArticOperation.getManager();
		// Only a book already stored in downBook has a saved status; otherwise the default
		// download icon stays.
		if (so.isExist("downBook",
				new String[] { detail.id + "" }))
			status = so.getBookStatus(detail.id);
		if (status == 1) {
			ivDown.setImageResource(R.drawable.cancel_all_selector);
		} else if (status == 3) {
			ivDown.setVisibility(View.GONE);
		}
		ivDown.setOnClickListener(this);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty view is added next to the list and hidden at first, so it appears only where a
		// branch below shows it.
		TextView text = addEmptyView("当前没有数据源");
		/** 创建空View */
		((ViewGroup) listView.getParent()).addView(text);
		/** 设置给对应的Abslistview */
		listView.setEmptyView(text);
		listView.getEmptyView().setVisibility(View.GONE);

		/** 如果成立，则代表无详情页面 */
		if (detail.id == 0) {
			loading.setVisibility(View.GONE);
			listView.getEmptyView().setVisibility(View.VISIBLE);
		} else if (NetStatusReceiver.netStatus == 0
				&& (application.rows.isEmpty() || !isSame)) {
			((TextView) listView.getEmptyView())
					.setText(getResources().getString(R.string.error_NoNet));
			// No network (netStatus 0) and nothing reusable: the error text replaces the spinner
			// and no request is made.
			loading.setVisibility(View.GONE);
			listView.getEmptyView().setVisibility(View.VISIBLE);
		} else if (!application.rows.isEmpty() && isSame) {
			// Rows already in memory are reused without a request when isSame holds; the handler
			// then builds the list from them.
			products.addAll(application.rows);
			handler.sendEmptyMessage(0);
		} else {
			loading.setVisibility(View.VISIBLE);
			getDatas();
		}
		listView.setOnItemClickListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected void getDatas() {
		// A request is made when either the id or the chapter count is non-zero, and the count is
		// passed as the size parameter.
		if (detail.id != 0 || detail.section != 0) {
			String url = null;
			if (detail.type == 1) {
				url = "http://api.listenapp.example/"
						+ "api.php?act=book_detail&agent=v2&oprate=get_book_detail_article&id="
						+ detail.id + "&size=" + detail.section;
			} else if(detail.type==2){
				url ="http://api.listenapp.example/"
				+"api.php?act=radio_detail&agent=v2&oprate=get_radio_detail_article&id="+
				detail.id+"&size="+detail.section;
			}
			// RequestJsonArr parses the "data" array into BookArticleRow items through the
			// TypeToken.
			sectionsHandler = RequestUtils
					.getRequestUtils()
					.RequestJsonArr(
							url,
							"data",
							new TypeToken<ArrayList<BookArticleRow>>() {
							},
							new RequestUtils.CallJsonArr<BookArticleRow>() {

								@Override
								public void onstart() {
								}

								@Override
								public void onSuceess(
										ArrayList<BookArticleRow> result,
										int total) {
									// Rows are saved to the database first, then application.rows
									// is refilled in place rather than reassigned, and only then
									// is the UI refreshed; sendData(1) runs only if isSetData is
									// set and rows arrived.
									so.replaceSections(result,
											detail.id);
									application.rows.clear();
									application.rows.addAll(result);
									handler.sendEmptyMessage(0);
									if (isSetData && !application.rows.isEmpty())
										sendData(1);
								}

								@Override
								public void onError(int errCode, String msg) {
									// On failure only a toast is shown; the handler is not called,
									// so the loading panel stays visible.
									ToastUtils.showToast(mActivity,
											getResources().getString(
													R.string.error_NetErr));
								}
							});
		}
	}

	public void play() {

	}

	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	public void onDestroyView() {
		// The receiver is unregistered before it is nulled so it does not outlive the view;
		// nulling the adapter forces the next handler run to create and register new ones.
		if (cast != null) {
			mActivity.unregisterReceiver(cast);
		}
		cast = null;
		adapter=null;
		if (sectionsHandler != null)
			sectionsHandler.cancel();
		// Cancels every Volley request tagged with TAG.
		volley.getQueue().cancelAll(TAG);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Cleared on detach; onCreate allocates a new list when the fragment is created again.
		products = null;
		super.onDetach();
	}

	/**
	 * Does nothing before the adapter exists; otherwise it marks the given id and redraws the
	 * rows.
	 */
	public void notificationStatus(int id) {
		if (adapter != null) {
			adapter.setId(id);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Downloading needs a token; without one LoginActivity opens with type 1 and status is
		// left unchanged.
		if (TextUtils.isEmpty(application.token)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("type", 1);
			mActivity.startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, DownService.class);
			// Status flips as soon as the command is sent, not after the service result. Example:
			// status 0 sends type 3 and becomes 1 (cancel icon); a second click sends type 4 and
			// returns to 0 (download icon).
			if (status == 0) {
				intent.putExtra("type", 3);
				status = 1;
			} else if (status == 1) {
				intent.putExtra("type", 4);
				status = 0;
			}
			mActivity.startService(intent);
			changeStatus();
		}
	}

	/**
	 * Any status other than 0 or 1 leaves the icon as it is.
	 */
	private void changeStatus() {
		if (status == 1) {
			ivDown.setImageResource(R.drawable.cancel_all_selector);
		} else if (status == 0) {
			ivDown.setImageResource(R.drawable.down_selector_bg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row comes from the adapter at that position; data is set and progress shown before
		// SoundServer gets type 9 with the row id.
		BookArticleRow row=(BookArticleRow)(parent.getItemAtPosition(position));
		/** 设置数据 */
		sendData(1);
		mActivity.setProegress();
		Intent intent = new Intent(getActivity(), SoundServer.class);
		intent.putExtra("type", 9);
		intent.putExtra("row_id", row.id);
		mActivity.startService(intent);
	}
}
