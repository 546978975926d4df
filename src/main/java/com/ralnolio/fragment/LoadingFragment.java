/*
 * Shows the download manager's current queue with controls for all tasks and for single tasks. The
 * list view's adapter wraps the queue fetched when the view is built, and an UpDataBroadCast
 * receiver for the notificationStatus action is given that adapter; the receiver is registered in
 * onCreateView and unregistered in onDestroyView. The header buttons and the swipe menu do not
 * change the queue themselves; they send DownService intents with a type code: 7 or 8 from the
 * load and pause buttons, 2 with chapter and book ids for one row, and 9 once a delete-all
 * confirmation is accepted.
 */
package com.ralnolio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolio.adapter.DowningAdapter;
import com.ralnolio.app.R;
import com.ralnolio.broadcast.UpDataBroadCast;
import com.ralnolio.netmanager.DownLoadManager;
import com.ralnolio.netmanager.DownService;
import com.ralnolio.netmanager.XutlsDown;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class LoadingFragment extends Fragment implements View.OnClickListener,DialogInterface.OnClickListener {
	
	private SwipeMenuListView listView;
	/**
	 * Queue returned by the download manager when the view is built; the adapter and the swipe
	 * handler both index into it.
	 */
	private ArrayList<XutlsDown> list;
	private DownLoadManager manager;
	private ImageView start;
	private ImageView pause;
	private ImageView delete;
	private DowningAdapter adapter;
	private UpDataBroadCast cast;	
	private SwipeMenuCreator creator;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = DownLoadManager.getManager();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.unline_chapter_loading_layout, null);
		start = (ImageView) view.findViewById(R.id.allLoadId);
		delete = (ImageView) view.findViewById(R.id.allDeleteId);
		pause = (ImageView) view.findViewById(R.id.allPauseId);
		listView = (SwipeMenuListView) view.findViewById(R.id.unline_listViewId);
		TextView tView = new TextView(getActivity());
		// 70 dp converted to pixels, e.g. 140 px at density 2.0.
		int height = (int) (70 * (getResources().getDisplayMetrics().density)); 
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		tView.setLayoutParams(params);
		tView.setText("当前暂无正在下载章节");
		tView.setGravity(Gravity.CENTER);
		tView.setTextColor(getResources().getColor(R.color.text));
		tView.setTextSize(18);
		tView.setBackgroundResource(R.drawable.bg);
		tView.setVisibility(View.GONE);
		((ViewGroup)listView.getParent()).addView(tView);
		listView.setEmptyView(tView);
		
		start.setOnClickListener(this);
		delete.setOnClickListener(this);
		pause.setOnClickListener(this);
		list = manager.getDownQueue();
		adapter = new DowningAdapter(list, getActivity());
		listView.setAdapter(adapter);
		// Registering here pairs with the unregister in onDestroyView, so each view that is built
		// registers the receiver once and releases it when torn down.
		cast = new UpDataBroadCast(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("notificationStatus");
		getActivity().registerReceiver(cast, filter);
		
		return view;
	}
	
	/**
	 * 右滑菜单item点击事件
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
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
		super.onActivityCreated(savedInstanceState);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The size check skips positions past the end of the queue. The row is not
					// removed here; the service gets type 2 with the chapter and book ids, and the
					// list is redrawn from the queue.
					if (list != null&&list.size()>position) {
						XutlsDown down = list.get(position);
						Intent intent = new Intent(getActivity(),DownService.class);
						intent.putExtra("type", 2);
						intent.putExtra("articId", down.getArticId());
						intent.putExtra("bookId",down.getBookId());
						getActivity().startService(intent);
						adapter.notifyDataSetChanged();
					}
			}
		});
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A null or empty queue stops every button here with a toast, so no service call or dialog
		// happens.
		if (manager.getDownQueue() == null||manager.getDownQueue().isEmpty()) {
			Toast.makeText(getActivity(), "当前下载队列为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(),DownService.class);
		switch (id) {
		case R.id.allLoadId:
			intent.putExtra("type", 7);
			break;
		case R.id.allPauseId:
			intent.putExtra("type", 8);
			break;
		// Delete-all returns early through the confirmation dialog; its service call is made only
		// from the dialog callback.
		case R.id.allDeleteId:
			if (dialog == null) {
				initDialog();
			}
			dialog.show();
			return;
		}
		getActivity().startService(intent);
	}
	
	@Override
	public void onDestroyView() {
		if (cast != null) {
			getActivity().unregisterReceiver(cast);
		}
		super.onDestroyView();
	}
	
	/**
	 * Built on the first delete-all tap and reused for later taps.
	 */
	private AlertDialog dialog;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// -1 is DialogInterface.BUTTON_POSITIVE: it sends type 9 to DownService and falls through
		// into -2 so the dialog is dismissed; -2, the negative button, only dismisses.
		case -1://确定删除
			Intent intent = new Intent(getActivity(),DownService.class);
			intent.putExtra("type", 9);
			getActivity().startService(intent);
		case -2:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示")
		.setMessage("是否移除全部未完成下载任务")
		.setPositiveButton("确定", this)
		.setNegativeButton("取消", this);
		dialog = builder.create();
	}
}
