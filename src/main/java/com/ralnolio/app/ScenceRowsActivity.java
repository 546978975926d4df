/*
 * Shows a paged list of book and radio items for one scene, picked by the intent's "id" extra,
 * inside a pull-to-refresh scroll view. onCreate builds the views and then works on a background
 * thread. If deleteOutData reports true, it either fetches page one or shows the empty view when
 * offline. Otherwise it loads cached rows from SQLScenceOperator and resumes paging from them.
 * Server results pass through getListData, are merged into products, cached again, and posted to
 * handler, which builds or refreshes the adapter on the main thread. Pull gestures stay disabled
 * until handler first shows data.
 */
package com.ralnolio.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralnolio.adapter.ScenceRowAdapter;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.bean.Scence;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.customView.ExpandBaseListView;
import com.ralnolio.db.SQLScenceOperator;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScenceRowsActivity extends BaseListActivity<BookRadioDetailBean,Scence> implements View.OnClickListener{
	private RelativeLayout child_Container,sort_Container;
	private PullToRefreshScrollView scrollView;
	private ExpandBaseListView listView;
	private View divder;
	private int imgId;
	private String name;
	private ImageView ivTopImg;
	private SQLScenceOperator so;
	public static final String TAG="ScenceRowsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_layout);
		Intent intent = getIntent();
		if(intent!=null){
			// curType is the scene id used for the query, the cache key and the top image; it
			// defaults to 0 when the extra is absent.
			curType = intent.getIntExtra("id", 0);
			name = intent.getStringExtra("name");
			imgId = intent.getIntExtra("imgId", 0);
			so = new SQLScenceOperator(curType);
		}
		products=new ArrayList<BookRadioDetailBean>();
		types = new ArrayList<Scence>();
		
		findUI();
		setUI();
		settingScrollView();
		
		((ViewGroup)listView.getParent()).addView(non_NetLayout);
		listView.setEmptyView(non_NetLayout);
		listView.getEmptyView().setVisibility(View.GONE);
		tvSub.setText(name);
		upStatus(name);
		getCategoryList();
		new Thread(){
			public void run() {
				// The result of deleteOutData chooses the path: true means a network fetch (or the
				// empty view when offline), false means the cached rows are shown.
				if(so.deleteOutData("offScence", new String[]{curType+""})){
					if(NetStatusReceiver.netStatus==0){
						handler.sendEmptyMessage(3);
					}else{
						getListData(getParams_2(),1);
					}
					
				}else{
					products.addAll(so.searchList("offScence"));
					handler.sendEmptyMessage(1);
					total = so.getTotal();
					// Pages hold 7 rows, so 14 cached rows give curIndex 2, and the next pull-up
					// asks getUrl for page 3.
					curIndex=products.size()/7;
				}
				
			};
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// umeng analytics
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// umeng analytics
		MobclickAgent.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 3 is the offline or no-data signal, and any other code redraws the list; the
			// null checks drop messages that arrive after onDestroy.
			if(msg.what==3&&listView!=null){
				loadingLayout.setVisibility(View.GONE);
				listView.getEmptyView().setVisibility(View.VISIBLE);
			}else if(listView!=null&&scrollView!=null){	
				// The first data builds the adapter and enables both pull directions, and later
				// messages only notify it of changes.
				if(proAdapter==null){
					proAdapter = new ScenceRowAdapter(products, getApplicationContext());
					listView.setAdapter(proAdapter);
					scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					proAdapter.notifyDataSetChanged();
					listView.startLayoutAnimation();//动画效果
				}
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				if(loadingLayout.getVisibility()==View.VISIBLE){
					scrollView.setMode(PullToRefreshBase.Mode.BOTH);
					loadingLayout.setVisibility(View.GONE);	
					listView.setVisibility(View.VISIBLE);
				}
			}
			
			
		};
	};
	@Override
	protected void getListData(String param, int page) {
		//请求前先隐藏emptyView
		if(listView.getEmptyView().getVisibility()==View.VISIBLE)
			listView.getEmptyView().setVisibility(View.GONE);
		listHandler = request.RequestJsonArr(getUrl(page), param, new TypeToken<ArrayList<BookRadioDetailBean>>(){
		}, new RequestUtils.CallJsonArr<BookRadioDetailBean>() {

			@Override
			public void onstart() {

			}

			@Override
			public void onSuceess(ArrayList<BookRadioDetailBean> result,int total) {
				// loadTpye 1 is set by pull-up and appends; any other value, such as 2 from
				// pull-down, inserts new rows at the top.
				if(loadTpye==1){
					addElement(result);
				}else{
					addElement4Refresh(result);
				}
				
				// The server total is kept for the end-of-list check in onPullUpToRefresh.
				ScenceRowsActivity.this.total = total;
				handler.sendEmptyMessage(0);
				// The whole merged list, not just this batch, is written to the cache together
				// with the total.
				so.insertDatas(products, "offScence",total);
			}

			@Override
			public void onError(int errCode, String msg) {
				// Any error shows the network error and ends the refresh; a failed pull-up gives its
				// page back.
				if(page!=1)
					curIndex--;
				scrollView.onRefreshComplete();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_NetErr));
				loadingLayout.setVisibility(View.GONE);
				// The no-network layout is shown with the generic network error text, whatever the
				// error code was.
				non_NetLayout.setVisibility(View.VISIBLE);
				TextView text=(TextView) non_NetLayout.findViewById(R.id.non_net_id);
				text.setText(getResources().getString(R.string.error_NetErr));
			}
		});

	}

	@Override
	protected String getUrl(int page) {
		// hashMapUtils is shared, so each call overwrites the same keys before the map is turned
		// into a URL.
		hashMapUtils.putValue("act","book_scene")
		.putValue("oprate","get_scene_list")
		.putValue("scene_id",curType)
		.putValue("sort", curSort);
		// Page 1 leaves curIndex alone, while other pages pre-increment it. With curIndex 2 the
		// request is for page 3, and onError takes the increment back if the request fails.
		if(page==1){
			hashMapUtils.putValue("page",page)
			.putValue("size",7);
		}else{
			hashMapUtils.putValue("page",++curIndex)
			.putValue("size",7);
		}
		return StringUtils.geturl(hashMapUtils.createMap());
	}
	@Override
	protected String getParams_2() {
		// This string is passed as the param argument of RequestJsonArr for every list request.
		return "bookArr";
	}
	@Override
	protected Scence addAll() {
		return null;
	}
	
	@Override
	protected ArrayList<String> setSort() {
		// The four sort labels go to the popup through category_ListView.getDate(1, ...).
		ArrayList<String> sorts = new ArrayList<String>();
		sorts.add("最新更新");
		sorts.add("时长最长");
		sorts.add("收听最多");
		sorts.add("评分最高");
		return sorts;
	}
	
	@Override
	protected void getCategoryList() {
		// A fixed scene list with server ids, shown in the popup through getDate(3, types); each
		// call appends again, and onCreate calls it once.
		Scence s1 = new Scence(1, "浪漫");
		types.add(s1);
		Scence s11 = new Scence(2, "午后");
		types.add(s11);
		Scence s12 = new Scence(3, "宅男社区");
		types.add(s12);
		Scence s13 = new Scence(4, "散步");
		types.add(s13);
		Scence s14 = new Scence(5, "旅行");
		types.add(s14);
		Scence s16 = new Scence(26, "汽车");
		types.add(s16);
		Scence s17 = new Scence(27, "咖啡厅");
		types.add(s17);
		Scence s18 = new Scence(28, "睡觉前");
		types.add(s18);
		Scence s19 = new Scence(29, "恐怖屋");
		types.add(s19);
		Scence s110 = new Scence(30, "儿童乐园");
		types.add(s110);
		Scence s111 = new Scence(31, "邂逅");
		types.add(s111);
		Scence s112 = new Scence(32, "地下铁");
		types.add(s112);
	}
	
	@Override
	public void onClick(View v) {
		// Any click first closes an open popup, so a second tap on a container swaps the popup's
		// content instead of stacking it.
		if (popup.isShowing())
			popup.dismiss();
		switch(v.getId()){
		case R.id.title_personButtonId: 
			finish();
			break;
		case R.id.child_category_con:
			category_ListView.getDate(3,types);
			popup.showAsDropDown(divder, 0, 0);
			break;
		case R.id.sort_category_con:
			category_ListView.getDate(1,setSort());
			popup.showAsDropDown(divder, 0, 0);
			break;
		}
		
	}

	@Override
	protected void addElement(ArrayList<BookRadioDetailBean> base) {
		// Null or empty batches are ignored, and duplicates are skipped through contains, which
		// relies on BookRadioDetailBean's equals.
		if(products==null||base==null||base.isEmpty())
			return;
		for(BookRadioDetailBean bean: base){
			if(!products.contains(bean))
				products.add(bean);
		}
	}
	private void settingScrollView() {
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadTpye = 2;
				// When offline, nothing is requested; the spinner is closed after 2 seconds so the
				// gesture still gives visible feedback.
				if(NetStatusReceiver.netStatus==0){
					emptyUpDatas();
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.onRefreshComplete();
						}
					},2000);
				}else{
					getListData(getParams_2(), 1);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadTpye = 1;
				if(NetStatusReceiver.netStatus==0){
					emptyUpDatas();
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.onRefreshComplete();
						}
					},2000);
				}else {
					// No total yet, or every row loaded, ends paging: with total 20 and 20 rows a
					// toast appears, while with 14 rows getListData asks for the next page.
					if(total==0||products.size()==total)
					{
						Toast.makeText(getApplicationContext(), "已经到尾部了", Toast.LENGTH_SHORT).show();
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.onRefreshComplete();
							}
						},2000);
					}else
						getListData(getParams_2(), 2);
					
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		//清空引用
		listView=null;
		scrollView=null;
		super.onDestroy();
	}
	@Override
	protected void upStatus(String name) {
		head_text.setText(name);
		// The image is chosen from curType and replaces the one set from the imgId extra in
		// findUI.
		ivTopImg.setImageResource(ViewUtils.getImgId(curType));
		so.setType(curType);
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void emptyUpDatas() {
		// With rows already on screen only a toast appears. With no rows, loading is shown and
		// message 3 swaps in the empty view 2 seconds later.
		if(products!=null&& products.size()>0){
			Toast.makeText(getApplicationContext(), "网络连接断开", Toast.LENGTH_SHORT).show();	
		}else{
			loadingLayout.setVisibility(View.VISIBLE);
			if(listView.getEmptyView().getVisibility()==View.VISIBLE)
			listView.getEmptyView().setVisibility(View.GONE);//当没有数据时，隐藏listView上的空视图，这样才会显示loading状态
			//由于断网的时候，不会有emptyview显示，所以延迟2s显示
			handler.sendEmptyMessageDelayed(3, 2000);
			
		}
		
	}

	@Override
	protected void findUI() {
		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		ivTopImg = (ImageView) findViewById(R.id.scence_topImg);
		// imgId comes from the intent and is 0 when the extra is missing.
		ivTopImg.setImageResource(imgId);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scence_pullSrollView);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		tvSort = (TextView)findViewById(R.id.sort_category);
		tvSub = (TextView)findViewById(R.id.child_category);
		child_Container = (RelativeLayout)findViewById(R.id.child_category_con);
		sort_Container = (RelativeLayout)findViewById(R.id.sort_category_con);
		listView = (ExpandBaseListView) findViewById(R.id.loading_ListView);
		head_text = (TextView) findViewById(R.id.title_Id);
		divder = findViewById(R.id.divider);
		head_Music = (ImageButton)findViewById(R.id.title_musicButtonId);
	}

	@Override
	protected void setUI() {
		head_left.setOnClickListener(this);
		// Row taps go to onItemClick, which opens DetailActivity.
		listView.setOnItemClickListener(this);
        child_Container.setOnClickListener(this);
		sort_Container.setOnClickListener(this);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// view_type 1 passes the book name and 2 the radio name, other types send only the id, and
		// "type" matches the view_type.
		BookRadioDetailBean bean = (BookRadioDetailBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(getApplicationContext(),DetailActivity.class);
        if(bean.view_type==1){
        	intent.putExtra("type", 1);
        	intent.putExtra("bookName", bean.book_name);
        }else if(bean.view_type==2){
        	intent.putExtra("type", 2);
        	intent.putExtra("bookName", bean.radio_name);
        }
        intent.putExtra("id", bean.id);
		startActivity(intent);
	}

	@Override
	protected void addElement4Refresh(ArrayList<BookRadioDetailBean> base) {
		if(products==null||base==null||base.isEmpty())
			return;
		// The new beans go to the top in the server's order, so a batch [a, b] ends up as [a, b, ...].
		int i=0;
		for(BookRadioDetailBean bean: base){
			if(!products.contains(bean))
				products.add(i++, bean);
		}
	}

}
