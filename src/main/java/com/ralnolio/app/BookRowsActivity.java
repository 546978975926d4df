/*
 * Shows a paged, pull-to-refresh list of books for the booklist id passed in the Intent,
 * filterable by sub-category and sort order. On creation, a background thread asks SQLBookOperator
 * whether the cached "offBook" rows are stale. If they are, the list is fetched from the network,
 * or the no-network layout is shown when offline. Otherwise the cached rows are loaded. Network
 * results are merged into products, persisted back to the cache and drawn through the handler,
 * which runs setData for every message except 3. curIndex holds the last page requested and is
 * shared by getUrl, the cache load and onError.
 */
package com.ralnolio.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ralnolio.adapter.BookRowsAdapter;
import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.bean.BookType;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.db.SQLBookOperator;
import com.ralnolio.utils.HashMapUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图书列表Activity
 *
 */
public class BookRowsActivity extends BaseListActivity<BookDetailBean,BookType> implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * view is the divider below the filter bar and serves as the anchor for both drop-down popups.
     */
    private RelativeLayout child_Container, sort_Container;
    private int id;
    private String name;
    private SQLBookOperator so;
    private View view;

    /**
     * Message 3 swaps the loading layout for the no-network layout; any other code (0 or 1 here)
     * redraws the list through setData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                loadingLayout.setVisibility(View.GONE);
                non_NetLayout.setVisibility(View.VISIBLE);
            } else {
                setData();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_story_layout);

        products = new ArrayList<BookDetailBean>();
        types = new ArrayList<>();
        // The placeholder with tag_id -1999 stays at index 0, so a types list of size 1 means no
        // real sub-categories have been added yet.
        types.add(addAll());
        setSort();
        // The id and name must be read before findUI, which puts name in the title, and before the
        // thread below, which uses so.
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getIntExtra("id", 20);
            name = intent.getStringExtra("name");
            so = new SQLBookOperator(id);
        }
        findUI();
        setUI();
        getCategoryList();
        setpullRefreshListView();
        pullListView.setEmptyView(non_NetLayout);
        pullListView.getRefreshableView().getEmptyView().setVisibility(View.GONE);
        new Thread() {
            public void run() {
                // 缓存过期则从网络重新加载，否则读取本地缓存
                if (so.deleteOutData("offBook", new String[] { "" + id })) {
                    if (NetStatusReceiver.netStatus == 0) {
                        handler.sendEmptyMessage(3);
                    } else {
                        getListData(getParams_2(), 1);
                    }
                } else {
                    products.addAll(so.searchList("offBook"));
                    handler.sendEmptyMessage(1);
                    // Restores the page counter from the cache size: 45 cached rows give curIndex
                    // 3, so the next pull-up requests page 4; 40 rows give 2, and duplicates
                    // returned by page 3 are dropped by addElement.
                    total = so.getTotal();
                    curIndex = products.size() / 15;
                }
            }
        }.start();
    }

    /**
     * page is really the load type: 1 requests the first page and leaves curIndex alone. Any other
     * value requests curIndex + 1 and advances curIndex, so with curIndex 2 it sends page 3 and
     * leaves curIndex at 3.
     */
    @Override
    protected String getUrl(int page) {
        HashMapUtils utils = hashMapUtils
                .putValue("act", "book_info")
                .putValue("oprate", "get_book_list")
                .putValue("booklist", id);
        if (page != 1) {
            page = curIndex + 1;
            curIndex = page;
        }
        utils.putValue("page", page)
                .putValue("size", 15);
        // -1999 is the "all" placeholder from addAll. In that case a sub-category left in the
        // shared hashMapUtils by an earlier filter is removed, so it does not carry over into this
        // request.
        if (curType != -1999) {
           hashMapUtils.putValue("sub-category", curType)
                    .putValue("sort", curSort);
        } else {
            if (hashMapUtils.isContainsKey("sub-category")){
                hashMapUtils.removeObj("sub-category");
            }
            hashMapUtils.putValue("sort", curSort);
        }
        return StringUtils.geturl(hashMapUtils.createMap());
    }

    @Override
    protected void onStart() {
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        products = null;
        types = null;
        proAdapter = null;
        pullListView = null;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so tapping a filter while it is open re-shows it with the
        // new content rather than stacking it.
        if (popup.isShowing())
            popup.dismiss();
        switch (v.getId()) {
            case R.id.title_personButtonId:// 左侧按钮
                finish();
                break;
            case R.id.child_category_con:
                // If only the placeholder is present, categories are requested again. Their
                // results reach types only through addCategory in the callback, and the popup
                // shows whatever types holds now.
                if (types == null || types.size() == 1) {
                    getCategoryList();
                }
                category_ListView.getDate(0, types);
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

    /**
     * 获取数据
     *
     * @param type
     */
    @Override
    protected void getListData(String params, final int type) {
        // A retry hides the error layout before the request starts.
        if (non_NetLayout.getVisibility() == View.VISIBLE) {
            non_NetLayout.setVisibility(View.GONE);
        }
        listHandler = request.RequestJsonArr(getUrl(type),params,new TypeToken<ArrayList<BookDetailBean>>() {
        },new RequestUtils.CallJsonArr<BookDetailBean>() {
            @Override
            public void onstart() {

            }

            @Override
            public void onSuceess(ArrayList<BookDetailBean> result, int total) {
                BookRowsActivity.this.total = total;
                // loadTpye 1 appends a pulled-up page; any other value puts refreshed items at the
                // front.
                if(loadTpye==1){
                    addElement(result);
                }else {
                    addElement4Refresh(result);
                }
				// The list is redrawn through the handler, and then the whole merged products list
				// is written to the cache together with the server's total.
				handler.sendEmptyMessage(0);
                so.insertDatas(products, "offBook", total);
            }

            @Override
            public void onError(int errCode, String msg) {
                // 任何错误都结束刷新并提示；上拉失败的页码退回
                if (type != 1) {
                    // getUrl has already advanced curIndex for a next-page request, so a failure
                    // steps it back and the same page is asked for again next time.
                    curIndex--;
                }
                pullListView.onRefreshComplete();
                ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.error_NetErr));
                loadingLayout.setVisibility(View.GONE);
                non_NetLayout.setVisibility(View.VISIBLE);
                TextView text = ((TextView) non_NetLayout.findViewById(R.id.non_net_id));
                text.setText(getResources().getString(R.string.error_NetErr));
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // pullListView is nulled in onDestroy, so a message arriving after destruction does
        // nothing.
        if (pullListView != null) {
            // The adapter is created on the first draw and only notified afterwards; it wraps the
            // same products list that addElement and addElement4Refresh change.
            if (proAdapter == null) {
                proAdapter = new BookRowsAdapter(products, getApplicationContext());
                pullListView.setAdapter(proAdapter);
            } else {
                proAdapter.notifyDataSetChanged();
                pullListView.getRefreshableView().startLayoutAnimation();
            }
            if (pullListView.isRefreshing()) {
                pullListView.onRefreshComplete();
            }
            // A visible loading layout means this is the first draw. Only then are pulling in both
            // directions enabled and the list revealed.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadingLayout.setVisibility(View.GONE);
                pullListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected ArrayList<String> setSort() {
        ArrayList<String> sorts = new ArrayList<>();
        sorts.add("最新更新");
        sorts.add("时长最长");
        sorts.add("收听最多");
        sorts.add("评分最高");
        return sorts;
    }

    @Override
    protected BookType addAll() {
        BookType book = new BookType();
        book.tag_id = -1999;
        book.tag_name = "分类";
        return book;
    }
    /**
     * 获取小分类
     */
    @Override
    protected void getCategoryList() {
        // Sub-categories are requested for the same id as the booklist. A failure is only logged,
        // so types keeps just the placeholder and the next tap on the category filter retries.
        String url="http://api.service.example/api.php?&agent=v2&act=book_info&oprate=get_book_type_next&type_id="+id;
        subHandler = request.RequestJsonArr(url, "bookTypeNext", new TypeToken<ArrayList<BookType>>() {
        },new RequestUtils.CallJsonArr<BookType>() {

            @Override
            public void onstart() {

            }
            @Override
            public void onSuceess(ArrayList<BookType> result, int total) {
                addCategory(result);
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.i("info",""+msg);
            }
        });

    }

    @Override
    protected void upStatus(String name) {

    }

    @Override
    protected void emptyUpDatas() {
        // With rows already shown, losing the network only raises a toast. With an empty list, the
        // loading view is shown for two seconds before message 3 replaces it with the no-network
        // layout.
        if (products != null && products.size() > 0) {
            Toast.makeText(getApplicationContext(), "网络连接断开", Toast.LENGTH_SHORT)
                    .show();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            if (non_NetLayout.getVisibility() == View.VISIBLE) {
                non_NetLayout.setVisibility(View.GONE);
            }
            handler.sendEmptyMessageDelayed(3, 2000);
        }
    }

    @Override
    protected void findUI() {
        head_text = ((TextView) findViewById(R.id.title_Id));
        head_text.setText(name);
        head_left = (ImageButton) findViewById(R.id.title_personButtonId);
        head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
        child_Container = (RelativeLayout) findViewById(R.id.child_category_con);
        sort_Container = (RelativeLayout) findViewById(R.id.sort_category_con);
        tvSub = ((TextView) child_Container.findViewById(R.id.child_category));
        tvSort = ((TextView) sort_Container.findViewById(R.id.sort_category));
        pullListView = (PullToRefreshListView) findViewById(R.id.item_pullListView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);

        view = findViewById(R.id.divider);
    }

    @Override
    protected void setUI() {
        init();
        head_left.setOnClickListener(this);
        child_Container.setOnClickListener(this);
        sort_Container.setOnClickListener(this);
        pullListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check skips rows that are not books, such as list headers, which
        // getItemAtPosition can also return.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof BookDetailBean) {
            BookDetailBean bean = (BookDetailBean) object;
            Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("id", bean.id);
            intent.putExtra("bookName", bean.book_name);
            startActivity(intent);
        }
    }

    @Override
    protected String getParams_2() {
        return "bookArr";
    }

    @Override
    protected void addElement(ArrayList<BookDetailBean> base) {
        // Appends only items not already present by contains, so an overlapping page adds nothing
        // twice.
        if (products != null && base != null && !base.isEmpty()) {
            for (BookDetailBean b : base) {
                if (!products.contains(b)) {
                    products.add(b);
                }
            }
        }
    }

    /**
     * Merges fetched sub-categories into types without duplicates, after the placeholder.
     */
    private void addCategory(ArrayList<BookType> ca) {
        if (types != null && ca != null && !ca.isEmpty()) {
            for (BookType s : ca) {
                if (!types.contains(s)) {
                    types.add(s);
                }
            }
        }
    }

    @Override
    protected void addElement4Refresh(ArrayList<BookDetailBean> base) {
        if (products != null && base != null && !base.isEmpty()) {
            // New items are inserted in their received order at the front. For base [a, b, c] with
            // b already listed, a goes to index 0 and c to index 1, ahead of the old rows.
            int i = 0;
            for (BookDetailBean b : base) {
                if (!products.contains(b)) {
                    products.add(i++, b);
                }
            }
        }
    }
}
