/*
 * Base for paged list screens with a category popup, generic over the list element E and the
 * category entry K. onCreate inflates the popup list, the no-network layout and the PopupWindow. A
 * pick in the popup changes curType or curSort, and updateDatas then clears the list and asks the
 * subclass, through getListData, for a fresh load. setpullRefreshListView enables both pull
 * directions: pull-down reloads, and pull-up loads more until products reaches total. Subclasses
 * supply request parameters, URL, category and sort lists, and the handling of results.
 */
package com.ralnolio.app;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.BasicAdapter;
import com.ralnolio.bean.BookType;
import com.ralnolio.bean.RadioType;
import com.ralnolio.bean.Scence;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.customView.CateforyListView;
import com.ralnolio.utils.HashMapUtils;

import java.util.ArrayList;

public abstract class BaseListActivity<E, K> extends BaseActivity implements
		AdapterView.OnItemClickListener {

	// 弹出菜单
	protected PopupWindow popup;
	// 承载菜单的视图
	protected CateforyListView category_ListView;
	protected PullToRefreshListView pullListView;

	// 无网加载页面的布局
	protected LinearLayout non_NetLayout;
	Animation antion;
	LayoutAnimationController lac;
	// loading 布局
	protected LinearLayout loadingLayout;
	// 主页－精品分类
	protected TextView tvSort, tvSub;

	protected ArrayList<E> products = null;

	protected BasicAdapter<E> proAdapter = null;

	// 所有书籍品类的类型集合
	protected ArrayList<K> types = null;
	// 当前页码值
	protected int curIndex = 1;
	// 当前类型值
	protected int curType = -1999;
	// 当前排序值
	protected int curSort = 1;
	// 列表展示请求的请求异步回来的总数
	protected int total = 0;
	protected HashMapUtils hashMapUtils = null;
	// 上下拉判断
	protected int loadTpye = 1;
	 
	// 列表请求和分类请求的句柄
	protected HttpHandler<String>  listHandler, subHandler;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//给类型选择弹出框 赋值   
		category_ListView = (CateforyListView) LayoutInflater.from(this)
				.inflate(R.layout.category_listview, null) ;
		//准备切换   无网的布局
		getNonLayout();
		hashMapUtils=new HashMapUtils();
		initWindow();
		
		category_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Kept across clicks and set only for RadioType and Scence entries, so after a
					// BookType pick upStatus gets the name from an earlier pick, or null.
					String name;

					// 按条目的实际类型分别处理
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// With netStatus 0 the subclass's emptyUpDatas runs, the popup closes, and
						// type and sort stay unchanged.
						if (NetStatusReceiver.netStatus == 0) {
							emptyUpDatas();
							popup.dismiss();
							return;

						}

						int type_id = -1;
						int category_id = 1;
						Object object = arg0.getItemAtPosition(arg2);

						if (object instanceof BookType) {
							BookType type = (BookType) object;
							if (null != tvSub) {
								tvSub.setText(type.tag_name);
							}
							type_id = type.tag_id;

						} else if (object instanceof String) {
							// Sort entries map by row position: rows 0 to 3 give 1, 21, 43 and 5,
							// and any later row falls back to 1. For example, picking row 2 while
							// curSort is 1 sets curSort to 43 and reloads.
							if (arg2 == 0) {
								category_id = 1;
							} else if (arg2 == 1) {
								category_id = 21;
							} else if (arg2 == 2) {
								category_id = 43;
							} else if (arg2 == 3) {
								category_id = 5;
							} else {
								category_id = 1;
							}

							if (null != tvSort) {
								tvSort.setText(object.toString());
							}

						} else if (object instanceof RadioType) {
							RadioType radio = (RadioType) object;
							if (null != tvSub) {
								tvSub.setText(radio.typename);
							}
							type_id = radio.id;
							name = radio.typename;
						} else if (object instanceof Scence) {
							Scence type = (Scence) object;
							// 先页面改变显示
							if (null != tvSub) {
								tvSub.setText(type.typename);
							}
							name = type.typename;
							type_id = type.id;

						}
						popup.dismiss();
						// A type change wins and skips the sort check. Picking the current type
						// again changes nothing; only a sort pick changes the sort.
						if (curType != type_id && type_id != -1) {

							// curType starts at -1999, so the first type picked always differs
							// from it and triggers a reload.
							curType = type_id;

							// 更新列表数据

							updateDatas();
							upStatus(name);

						} else if (type_id == -1 && curSort != category_id) {
							// 只有选择了排序才能判断是否变化

							curSort = category_id;
							// 刷新列表
							updateDatas();
						}
					}
				});

	}

	
	
	private void updateDatas(){

		loadTpye = 1;
		// The list is emptied and the adapter refreshed so the old rows disappear before the new
		// data arrives.
		products.clear();
		if(proAdapter!=null){
			//清楚状态
			proAdapter.notifyDataSetChanged();
		}
		
		curIndex = 1;

		loadingLayout.setVisibility(View.VISIBLE);
		
		//防止多次刷新  避免给网络压力
		if(listHandler!=null){
			// Cancels a list request still in flight so its late result cannot mix with this
			// reload.
			listHandler.cancel();
			}

		// Index 1 asks for a fresh load; pull-down also passes 1 and pull-up passes 2.
		getListData(getParams_2(), curIndex);

		if(pullListView!=null){
			// Pulling stays off during the reload; setpullRefreshListView is what turns both
			// directions back on.
			pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		
		
	}
	
	
	private void initWindow() {
		// 下拉菜单
		if (null == popup) {
			// Width -1 is MATCH_PARENT and height is 181 dp in pixels, e.g. 362 px at density 2.0;
			// true makes the popup focusable.
			popup = new PopupWindow(category_ListView, -1, (int) (181 * getResources()
							.getDisplayMetrics().density), true);

			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			// A background drawable is set together with outside touch so that a tap outside
			// dismisses the popup.
			popup.setBackgroundDrawable(new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(), R.drawable.bg)));
			popup.setOutsideTouchable(true);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	// 关闭 释放内存（把要释放内存的清空而矣）
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both requests are cancelled only when the screen goes, so a list still loading when the
		// user leaves is shown when the user comes back.
		if(listHandler!=null){
		listHandler.cancel();
		}
		if(subHandler!=null){
			subHandler.cancel();
			}
		 proAdapter=null;
		products = null;

	}

	// 获取请求参数
	protected abstract String getParams_2();

	// 获取url
	protected abstract String getUrl(int order_Source);

	//每个子类自己处理  //子类重写的 初始化
	protected abstract K addAll();

	//获取分类 接口 
	protected abstract void getCategoryList();
	// 获取排序集合
	protected abstract ArrayList<String> setSort();
	
	protected abstract void addElement(ArrayList<E> products);

	protected abstract void addElement4Refresh(ArrayList<E> products);
	// 请求列表数据
	protected abstract void getListData(String params, int index);

	protected abstract void emptyUpDatas();

	// 赋值更新
	protected abstract void upStatus(String name);

	protected void setpullRefreshListView() {

		if (null != pullListView) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// loadTpye 2 marks a pull-down, while pull-up and updateDatas set 1.
					loadTpye = 2;

					if (NetStatusReceiver.netStatus == 0) {
						emptyUpDatas();
						// With no request sent, nothing else ends the refresh spinner, so it is
						// closed after 2 seconds.
						pullListView.postDelayed(new Runnable() {

							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 2000);
					} else {
						getListData((getParams_2()), 1);
					}

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					loadTpye = 1;
					if (NetStatusReceiver.netStatus == 0) {
						emptyUpDatas();
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 2000);
						return;
					}
					// More is loaded only while total is known and not yet reached. With total 45
					// and 20 rows it requests index 2; at 45 rows, or with total 0, the
					// end-of-list toast is shown instead.
					if (total != 0 && products.size() != total) {
						getListData(getParams_2(), 2);
					} else {
						Toast.makeText(getApplicationContext(), "已经到尾部了",
								Toast.LENGTH_SHORT).show();
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 1000);
					}
				}
			});
		}
	}

	protected void getNonLayout() {
		if (null == non_NetLayout) {
			non_NetLayout = (LinearLayout) LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.non_net_layout,
					null);
			// -1 by -1 makes the layout fill its parent with its content centred; it is inflated
			// once and then reused.
			non_NetLayout.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
			non_NetLayout.setGravity(Gravity.CENTER);
		}
	}

}
