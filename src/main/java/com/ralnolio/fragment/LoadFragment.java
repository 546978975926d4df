/*
 * Lists the books already downloaded for offline use and lets the user play or delete them.
 * onCreateView starts a worker thread that reads the books from the database, then messages the
 * handler, which builds the adapter over that list or refreshes an existing one. onActivityCreated
 * adds a swipe-to-delete menu whose click records the row index and shows a confirmation dialog;
 * the dialog callback deletes that book from the database and the list. Tapping a row copies the
 * book into the shared application.tb and opens the player with look_type 2.
 */
package com.ralnolio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolio.adapter.UnlineBookAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.PlayControlActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class LoadFragment extends Fragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener{

	private TextView emptyView;
	private SwipeMenuListView listView = null;
	private UnlineBookAdapter adapter;//下载书籍列表适配器
	/**
	 * Assigned by the worker thread and read by the handler, the delete callback and the adapter,
	 * which wraps this same list, so a removal here shows after notifyDataSetChanged.
	 */
	private ArrayList<TransmissionBean> products;
	private SQLArticOperation so;
	private SwipeMenuCreator creator;
	private AudioApplication application;
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		so = SQLArticOperation.getManager();
		application = (AudioApplication) getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.unline_chapter_download_layout, null);
		listView = (SwipeMenuListView) view.findViewById(R.id.unline_listViewId);
		emptyView= (TextView) view.findViewById(R.id.empty);
		emptyView.setText("当前暂无已下载书籍");
		emptyView.setTextColor(getResources().getColor(R.color.pop_button_divider));
		listView.setEmptyView(emptyView);
		// A rebuilt view gets its own adapter over the list loaded below.
		adapter = null;

		// The query runs off the main thread, and the message is sent only after products is
		// assigned, so the handler sees the loaded list.
		new Thread(){
			@Override
			public void run() {
				products = so.searchBook();
				handler.sendEmptyMessage(0);
			}
		}.start();
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (listView != null) {
				// The first message for each view builds the adapter over the loaded list. Later
				// messages only refresh it.
				if (adapter == null) {
					adapter = new UnlineBookAdapter(products, getActivity());
					listView.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The menu creator and listeners are attached here rather than in onCreate because
		// listView is only set once onCreateView has run.
		creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getActivity());
				item.setWidth(240);
				item.setIcon(R.drawable.delete_item);
				item.setTitle("删除");
				item.setTitleSize(18);
				menu.addMenuItem(item);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position,SwipeMenu menu, int index) {
				// The swiped row index is kept in the position field so the dialog callback knows
				// which book to delete; the dialog is built on first use and reused after.
				LoadFragment.this.position = position;
				if (dialog == null) {
					initDialog();
				}
				dialog.show();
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
	}

	/**
	 * Index of the row last chosen for deletion, written by the swipe menu listener and read in
	 * onClick.
	 */
	int position = 0;
	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示").setMessage("确定删除这本书么?").setPositiveButton("确定", LoadFragment.this).setNegativeButton("取消",LoadFragment.this);
		dialog = builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// -1 is DialogInterface.BUTTON_POSITIVE: the book goes from the database, then from the
		// list, and the case falls through into -2 so the dialog is dismissed as well.
		case -1://确定删除
			so.deleteOffBook(products.get(position).id,products.get(position).name);
			products.remove(position);
			adapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
		// -2 is DialogInterface.BUTTON_NEGATIVE, which only dismisses.
		case -2://取消删除
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TransmissionBean bean = (TransmissionBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),PlayControlActivity.class);
		intent.putExtra("look_type", 2);
		// isSame is only put in the intent when a shared book already exists; it is true when the
		// tapped book's id equals the stored one, e.g. stored id 5 and tapped id 5 give true.
		if (application.tb != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSame", application.tb.id == bean.id);
			intent.putExtras(bundle);
		}
		// The shared object is overwritten field by field, not replaced, so any code holding this
		// same object sees the tapped book's values.
		application.tb.id = bean.id;
		application.tb.authorName = bean.authorName;
		application.tb.type = bean.type;
		application.tb.name = bean.name;
		application.tb.pic   = bean.pic;
		application.tb.score = bean.score;
		application.tb.section = bean.section;
		getActivity().startActivity(intent);
	}
}
