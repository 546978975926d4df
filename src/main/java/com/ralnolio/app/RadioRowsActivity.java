/*
 * Shows a paged, pull-to-refresh list of radio programs for one category, with category and sort
 * pickers in a shared popup. onCreate reads the category id and title from the intent. A worker
 * thread then either shows cached rows from the offRadio table or requests page 1 from the server.
 * All results go into the shared products list, and every UI change passes through handler on the
 * main thread: message 3 shows the no-network layout, and any other value refreshes the adapter.
 * curIndex holds the last page fetched; getUrl advances it for non-first loads and onError rolls
 * it back.
 */
package com.ralnolio.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnolio.adapter.RadioRowsAdapter;
import com.ralnolio.bean.RadioArr;
import com.ralnolio.bean.RadioType;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.db.SQLRadioOperation;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RadioRowsActivity extends BaseListActivity<RadioArr, RadioType> implements  View.OnClickListener {
    public static final String TAG ="RadioRowsActivity";


    private String name;
    private RelativeLayout child_Container,sort_Container;
    private SQLRadioOperation so;
    private View view;

 @Override
     protected void onCreate(Bundle savedInstanceState) { 
         super.onCreate(savedInstanceState);
         setContentView(R.layout.audio_story_layout);
         
         // types starts with the "所有" entry, whose id -1999 means no type filter, followed by the
         // six fixed categories from getCategoryList.
         products=new ArrayList<RadioArr>();
         types=new ArrayList<RadioType>();
         types.add(addAll());
         getCategoryList();
         
         
         Intent intent=getIntent();
         if(intent!=null){
         curType=intent.getIntExtra("type", 0);
         name=intent.getStringExtra("name");
         so=new SQLRadioOperation(curType);
         }

         findUI();
         setUI();
         pullListView.setEmptyView(non_NetLayout);
         pullListView.getRefreshableView().getEmptyView().setVisibility(View.GONE);
         
       // Database work runs on this thread. When deleteOutData returns true the cache is not used:
       // message 3 is sent if netStatus is 0, and otherwise page 1 is requested. When it returns
       // false, the cached rows are shown through message 1.
       new Thread(){
        public void run(){
        if(so.deleteOutData("offRadio",new String[]{curType+""})){

            if(NetStatusReceiver.netStatus==0){
                handler.sendEmptyMessage(3);
            }
            else{
                   getListData(getParams_2(), 1);
                   }  
        }
        else{
            products.addAll(so.searchList("offRadio"));
            handler.sendEmptyMessage(1);
            total=so.getTotal();
            // Cached rows map back to whole pages of 15: 45 rows give curIndex 3, so the next
            // pull-up asks for page 4. 50 rows also give 3.
            curIndex=products.size()/15;
        }
    }
}.start();
 }
 
@Override
 protected String getUrl(int pageIndex) {
       // hashMapUtils is reused across calls, so a type key left from an earlier request has to be
       // removed when the "all" entry (-1999) is chosen.
       hashMapUtils.putValue("act", "radio_info").putValue("oprate", "get_radio_list");
       // A loadType of 1 requests page 1 and leaves curIndex alone. Any other value pre-increments
       // curIndex, so curIndex 3 requests page 4.
       hashMapUtils.putValue("page",pageIndex==1?1:++curIndex);
       hashMapUtils.putValue("size",15);
   if(curType!=-1999)
 hashMapUtils.putValue("type",curType);
 else if(hashMapUtils.isContainsKey("type"))
 hashMapUtils.removeObj("type");
 hashMapUtils.putValue("sort", curSort);
 return StringUtils.geturl(hashMapUtils.createMap());
 
 }
@Override
 protected RadioType addAll() {
     RadioType bean=new RadioType();
     bean.id=-1999;
     bean.typename="所有";
     return bean;
 }
@Override
 protected ArrayList<String> setSort() { 
     ArrayList<String> userlist = new ArrayList<String>();
     userlist.add("最新更新");
     userlist.add("时长最长");
     userlist.add("收听最多");
     userlist.add("评分最高");   
return userlist;
 }

@Override
 protected void getListData(String url, final int loadType) {  

if(non_NetLayout.getVisibility()==View.VISIBLE){
     non_NetLayout.setVisibility(View.GONE);
    }
    // The request URL comes from getUrl(loadType). The url parameter, which onCreate fills with
    // "radioArr" from getParams_2, is passed on as RequestJsonArr's second argument.
    listHandler=request.RequestJsonArr(getUrl(loadType), url, new TypeToken<ArrayList<RadioArr>>(){}, new RequestUtils.CallJsonArr<RadioArr>() {
@Override
             public void onstart() {         
             
             }
@Override
             public void onSuceess(ArrayList<RadioArr> result,int total) {
                 // When loadTpye is 1 the page is appended; otherwise it is merged in at the top.
                 // Message 0 then redraws the list, and the whole products list is written to the
                 // offRadio table with the new total.
                 RadioRowsActivity.this.total=total;
                 if(loadTpye==1)
                 addElement(result);
                 else
                 addElement4Refresh(result);              
                 handler.sendEmptyMessage(0);
            so.insertDatas(products, "offRadio",total);
            }
@Override
         public void onError(int errCode, String msg) {
             // 任何错误都结束刷新并提示；上拉失败的页码退回
             if(loadType!=1)
                 curIndex--;
             pullListView.onRefreshComplete();
                 ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.error_NetErr));
                     loadingLayout.setVisibility(View.GONE);
                     non_NetLayout.setVisibility(View.VISIBLE);
                     TextView text=(TextView) non_NetLayout.findViewById(R.id.non_net_id);
                     text.setText(getResources().getString(R.string.error_NetErr));
            }
    });
  }
 @Override
 protected void getCategoryList(){

            RadioType bean2=new RadioType(27,"电影");
            types.add(bean2);
            RadioType bean3=new RadioType(28,"音乐");
            types.add(bean3);
            RadioType bean4=new RadioType(29,"都市情感");
            types.add(bean4);
            RadioType bean5=new RadioType(30,"综艺");
            types.add(bean5);
            RadioType bean6=new RadioType(31,"小说");
            types.add(bean6);
            RadioType bean7=new RadioType(32,"科教");
            types.add(bean7);
                
 }
@Override
 public void onClick(View v) {
 if (popup.isShowing())
 popup.dismiss();

 switch (v.getId()) {
 case R.id.title_personButtonId:
 finish();
   break;
 case R.id.child_category_con:     
      // Mode 2 fills the popup with the categories and mode 1 with the sort labels; both drop down
      // below the divider view.
      category_ListView.getDate(2, types);
      popup.showAsDropDown(view, 0, 0);    
      break;
 case R.id.sort_category_con:
       category_ListView.getDate(1, setSort());
       popup.showAsDropDown(view, 0, 0); 
       break;
 default:
        break;
   }
 }
@Override
 protected String getParams_2() {
         return "radioArr";
     }
     
@Override
 protected void addElement(ArrayList<RadioArr> base) {
// contains relies on RadioArr's equals, so rows already present are skipped. A null or empty batch
// changes nothing.
if(products!=null&&base!=null&&!base.isEmpty()){
  for(RadioArr bean:base){
  if(!products.contains(bean))
  products.add(bean);
  }
 }
 }
@Override
 protected void addElement4Refresh(ArrayList<RadioArr> base) {
if(products!=null&&base!=null&&!base.isEmpty()){
 // i advances only on inserts, which keeps new rows in batch order at the top: products [C, D]
 // with batch [A, B, C] becomes [A, B, C, D].
 int i=0;
 for(RadioArr bean:base){
          if(!products.contains(bean))
           products.add(i++,bean);
         }
       }
  }
@Override
 protected void upStatus(String name) {
     head_text.setText(name);
     so.setType(curType);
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
    // Nulling the list first makes any data message still queued for handler skip the list update,
    // because handleMessage checks pullListView for null.
    pullListView=null;
    super.onDestroy();
 }

@Override
 protected void emptyUpDatas() {
     // With rows already on screen only a toast is shown. With none, the loading view stays up for
     // 2000 ms before message 3 swaps in the no-network layout.
     if(products!=null&&products.size()>0){
     Toast.makeText(getApplicationContext(), "网络连接断开", Toast.LENGTH_SHORT).show();
     }
     else{
         loadingLayout.setVisibility(View.VISIBLE);
         if(non_NetLayout.getVisibility()==View.VISIBLE)
         non_NetLayout.setVisibility(View.GONE);
         handler.sendEmptyMessageDelayed(3, 2000);
     }
 }

 /**
  * Built on the main thread, so messages posted from the worker thread are handled where views may
  * be changed.
  */
 @SuppressLint("HandlerLeak")
private Handler handler=new Handler(){
     @Override
     public void handleMessage(android.os.Message msg) {
         if(msg.what==3){
             loadingLayout.setVisibility(View.GONE);
             non_NetLayout.setVisibility(View.VISIBLE);
         }
         else{
             if(pullListView!=null){
             // The adapter wraps the shared products list, so it is created on the first data
             // message and later messages only notify it.
             if (proAdapter == null) {
                 proAdapter = new RadioRowsAdapter(products,getApplicationContext());
                 pullListView.setAdapter(proAdapter);
             } else {
                     proAdapter.notifyDataSetChanged();
                     pullListView.getRefreshableView().startLayoutAnimation();
                 }
                 if (pullListView.isRefreshing()) 
                     pullListView.onRefreshComplete();     
                 // While the loading view is still showing, as on the first data, pulling in both
                 // directions is enabled, the loading view is hidden and the list is shown.
                 if(loadingLayout.getVisibility()==View.VISIBLE){
                     pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                     loadingLayout.setVisibility(View.GONE);
                     pullListView.setVisibility(View.VISIBLE);
                 }
        }
    }
}
 };

@Override
 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
      RadioArr bean=(RadioArr) parent.getItemAtPosition(position);
      Intent intent=new Intent(getApplicationContext(),DetailActivity.class);
      intent.putExtra("type",2);
      intent.putExtra("id", bean.id);
      intent.putExtra("bookName",bean.radio_name);
      startActivity(intent);  
 }
@Override
 protected void findUI() {
    head_left=(ImageButton) findViewById(R.id.title_personButtonId);
    head_Music=(ImageButton) findViewById(R.id.title_musicButtonId);
    pullListView=(PullToRefreshListView) findViewById(R.id.item_pullListView);
    loadingLayout=(LinearLayout) findViewById(R.id.loading);
    head_text=(TextView) findViewById(R.id.title_Id);
    
    child_Container=(RelativeLayout) findViewById(R.id.child_category_con);
    sort_Container=(RelativeLayout) findViewById(R.id.sort_category_con);
    tvSub=(TextView)child_Container.findViewById(R.id.child_category);
    tvSort = (TextView)sort_Container.findViewById(R.id.sort_category);
    view=findViewById(R.id.divider);
    
 }
@Override
 protected void setUI() {
  // Uses the views found by findUI, so findUI must run first. The intent's name titles both the
  // header and the category label.
  init();
  head_left.setOnClickListener(this);
  child_Container.setOnClickListener(this);
  sort_Container.setOnClickListener(this);
  head_text.setText(name);
  tvSub.setText(name);
  setpullRefreshListView();
  pullListView.setOnItemClickListener(this);
 }
}
