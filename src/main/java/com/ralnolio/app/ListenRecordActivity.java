/*
 * Shows the user's listen history in three collapsible sections (today, this week, this month),
 * each a swipe-menu list inside one scroll view. onCreate starts one record request per section
 * (time 1, 2, 3). Each success appends rows to that section's list, sizes its container at 110dp
 * per row and attaches an adapter on first use. The month section starts expanded, and only the
 * month load clears the loading overlay. Swiping a row and tapping its menu item sends a delete
 * request, tapping a row opens DetailActivity, and onDestroy cancels the stored request handles.
 */
package com.ralnolio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.ListenRecordAdapter;
import com.ralnolio.bean.BookRadioDetailBean;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.swipemenulistview.SwipeMenu;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuItem;
import com.ralnolio.swipemenulistview.SwipeMenuListView;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 收听记录:分为今天,本周,本月
 *
 */
public class ListenRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Outer scroll view holding all three sections; the swipe listeners tell it to stop or resume
     * intercepting touches while a row is swiped.
     */
    private ScrollView listenScroll;
    private RelativeLayout today;
    private RelativeLayout week;
    private RelativeLayout month;
    private ImageView todayImage;
    private ImageView weekImage;
    private ImageView monthImage;
    private SwipeMenuListView todayListView = null;
    private SwipeMenuListView weekListView = null;
    private SwipeMenuListView monthListView = null;
    /**
     * Banner shown when NetStatusReceiver reports status 0 in onStart, or when the month load
     * fails while the loading overlay is up; its text view then carries the error message.
     */
    private LinearLayout noNet;
    /**
     * Containers whose visibility the section headers toggle; their height is set by
     * setTodayHeigh, setWeekHeigh and setMonthHeigh from the row count.
     */
    private LinearLayout todaySon;
    private LinearLayout weekSon;
    private LinearLayout monthSon;
    private LinearLayout recordLoading;
    private SwipeMenuCreator creator;
    /**
     * Each flag mirrors whether its section's container is visible; onClick flips it on every tap.
     * Month starts true because setUI shows monthSon and the up arrow, so the flag matches the
     * screen from the start.
     */
    private boolean isShowToday;
    private boolean isShowWeek;
    private boolean isShowMonth = true;
    // 今天,本周,本月的数据集合
    private ArrayList<BookRadioDetailBean> todays;
    private ArrayList<BookRadioDetailBean> weeks;
    private ArrayList<BookRadioDetailBean> months;
    // 今天,本周,本月的适配器
    private ListenRecordAdapter todayAdapter;
    private ListenRecordAdapter weekAdapter;
    private ListenRecordAdapter monthAdapter;
    /**
     * Parameter maps rebuilt on every call to getRecordUrl and getDeleteItemUrl; each field only
     * holds the most recently built map.
     */
    private LinkedHashMap<String, Object> map;
    private LinkedHashMap<String, Object> del;
    private HttpHandler<String> todaysHandler;// 今天的运行句柄
    private HttpHandler<String> weekHandler;// 这周的运行句柄
    private HttpHandler<String> monthHandler;// 本月的运行句柄
    private HttpHandler<String> deleteHandler;// 删除条目的运行句柄

    /**
     * Order matters here: findUI must run before anything touches views, the three lists must
     * exist before any load callback appends to them, and creator must be assigned before setUI
     * hands it to the list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_record_layout);
        findUI();
        // The lists are created empty and handed by reference to the adapters, so the appends in
        // the load callbacks and the removals in the delete callbacks are what the rows show.
        todays = new ArrayList<BookRadioDetailBean>();
        weeks = new ArrayList<BookRadioDetailBean>();
        months = new ArrayList<BookRadioDetailBean>();


        // 初始化数据
        getTodayData(getRecordUrl(1), "bookArr");
        getWeekData(getRecordUrl(2), "bookArr");
        getMonthData(getRecordUrl(3), "bookArr");
        /** listView加item */
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One shared menu layout for all three lists: a single delete item, so the index
                // argument in the menu click handlers is always 0 and is ignored.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // Width is in pixels as passed to SwipeMenuItem, not scaled by density here.
                deleteItem.setWidth(240);
                deleteItem.setIcon(R.drawable.delete_item);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        // setUI wires creator into the list views, so it has to follow the creator assignment
        // above.
        setUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so returning to this screen refreshes the no-network banner from
        // the receiver's current status.
        if (NetStatusReceiver.netStatus == 0) {
            noNet.setVisibility(View.VISIBLE);
        } else {
            noNet.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the Umeng analytics SDK can track time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Delete URL built by the latest menu click in any of the three lists. view_type 1 maps to
     * delete type 1 and view_type 2 to delete type 5.
     */
    String url = null;

    /**
     * Installs the delete-on-menu-click handler and the swipe touch handling for the today list.
     * setWeekMenuItem and setMonthMenuItem do the same for their own list, adapter, height setter
     * and arrow.
     */
    private void setTodayMenuItem() {
        todayListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // todayItem is final because it is removed from todays when the response arrives;
                // by then an earlier delete may have moved it from position.
                final BookRadioDetailBean todayItem = todays.get(position);
                // Books (view_type 1) are deleted with type 1 and radio items (view_type 2) with
                // type 5. For example, a radio row with id 42 yields a URL with id=42&type=5.
                if (todayItem.view_type == 1) {
                    url = getDeleteItemUrl(1, todayItem.id);
                } else if (todayItem.view_type == 2) {
                    url = getDeleteItemUrl(5, todayItem.id);
                }
                if (url != null) {
                    // Only the latest delete handle is kept; starting another delete replaces it,
                    // so onDestroy can cancel only that one.
                    deleteHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

                        @Override
                        public void onstart() {
                        }

                        @Override
                        public void onSuceess(int code, String s) {

                            // Only code 1 counts as a deletion. Then the clicked row is removed
                            // and the section height is recomputed. Any other code leaves the list
                            // untouched.
                            switch (code) {
                                case 1:
                                    todays.remove(todayItem);
                                    todayAdapter.notifyDataSetChanged();
                                    setTodayHeigh();
                                    // With the last row gone the container height is already 0, so
                                    // the arrow switches to the collapsed image.
                                    if (todays.size() == 0) {
                                        todayImage.setImageResource(R.drawable.record_down);
                                    }
                                    ToastUtils.showToast(getApplicationContext(), getResources()
                                            .getString(R.string.delete_sueccess));
                                    break;

                                default:
                                    ToastUtils.showToast(getApplicationContext(),
                                            getResources().getString(R.string.delete_failed));
                                    break;
                            }
                        }

                        @Override
                        public void onError(int code, String s) {
                            ToastUtils.showToast(getApplicationContext(),
                                    getResources().getString(R.string.delete_failed));

                        }
                    });
                }
            }
        });
        // A horizontal swipe inside a vertical ScrollView would otherwise be taken over by the
        // scroll view. At swipe start the list's touch listener tells listenScroll not to
        // intercept, and at swipe end it allows interception again. Both listeners return false,
        // so the list still gets every event.
        todayListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                todayListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            @Override
            public void onSwipeEnd(int position) {
                todayListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });
            }
        });
    }

    private void setWeekMenuItem() {
        weekListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The item is captured now and removed by identity later, so a shift in positions
                // before the response arrives still removes the clicked row.
                final BookRadioDetailBean weekItem = weeks.get(position);
                if (weekItem.view_type == 1) {
                    url = getDeleteItemUrl(1, weekItem.id);
                } else if (weekItem.view_type == 2) {
                    url = getDeleteItemUrl(5, weekItem.id);
                }
                if (url != null) {
                    deleteHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

                        @Override
                        public void onstart() {
                        }

                        @Override
                        public void onSuceess(int code, String s) {
                            // Only code 1 means the server deleted the row. Any other code, or
                            // onError, only shows the failure toast and leaves weeks unchanged.
                            switch (code) {
                                case 1:
                                    weeks.remove(weekItem);
                                    weekAdapter.notifyDataSetChanged();
                                    setWeekHeigh();
                                    if (weeks.size() == 0) {
                                        weekImage.setImageResource(R.drawable.record_down);
                                    }
                                    ToastUtils.showToast(getApplicationContext(), getResources()
                                            .getString(R.string.delete_sueccess));
                                    break;

                                default:
                                    ToastUtils.showToast(getApplicationContext(),
                                            getResources().getString(R.string.delete_failed));
                                    break;
                            }

                        }

                        @Override
                        public void onError(int code, String s) {
                            ToastUtils.showToast(getApplicationContext(),
                                    getResources().getString(R.string.delete_failed));

                        }
                    });
                }
            }
        });
        // Same touch hand-off as for the today list: block scroll interception while a week row is
        // swiped, restore it when the swipe ends.
        weekListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                weekListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            @Override
            public void onSwipeEnd(int position) {
                weekListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });
            }
        });
    }

    private void setMonthMenuItem() {
        monthListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Captured as final for the same reason as in the other lists: the response
                // callback removes this object, not whatever sits at position by then.
                final BookRadioDetailBean monthItem = months.get(position);
                if (monthItem.view_type == 1) {
                    url = getDeleteItemUrl(1, monthItem.id);
                } else if (monthItem.view_type == 2) {
                    url = getDeleteItemUrl(5, monthItem.id);
                }
                if (url != null) {
                    deleteHandler = request.RequestMsg(url, new RequestUtils.CallMessage() {

                        @Override
                        public void onstart() {
                        }

                        @Override
                        public void onSuceess(int code, String s) {
                            // A success code of 1 removes the row, shrinks the month container and
                            // updates the arrow. Anything else is reported as a failed delete.
                            switch (code) {
                                case 1:
                                    months.remove(monthItem);
                                    monthAdapter.notifyDataSetChanged();
                                    setMonthHeigh();
                                    if (months.size() == 0) {
                                        monthImage.setImageResource(R.drawable.record_down);
                                    }
                                    ToastUtils.showToast(getApplicationContext(), getResources()
                                            .getString(R.string.delete_sueccess));
                                    break;

                                default:
                                    ToastUtils.showToast(getApplicationContext(),
                                            getResources().getString(R.string.delete_failed));
                                    break;
                            }

                        }

                        @Override
                        public void onError(int code, String s) {
                            ToastUtils.showToast(getApplicationContext(),
                                    getResources().getString(R.string.delete_failed));

                        }
                    });
                }
            }
        });
        // Same touch hand-off for the month list, so its swipe menu opens without the scroll view
        // stealing the gesture.
        monthListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                monthListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            @Override
            public void onSwipeEnd(int position) {
                monthListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listenScroll.requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });
            }
        });
    }

    // 获取收听记录的url
    private String getRecordUrl(int time) {
        // time selects the period: 1 for today, 2 for this week, 3 for this month, as passed from
        // onCreate. A LinkedHashMap keeps the keys in insertion order for StringUtils.geturl.
        map = new LinkedHashMap<>();
        map.put("act", "common_info");
        map.put("oprate", "get_user_listen_log");
        map.put("time", time);
        // Only the first page of 30 records is requested, and nothing in this class asks for
        // further pages.
        map.put("page", 1);
        map.put("size", 30);
        map.put("token", application.token);
        return StringUtils.geturl(map);
    }

    /**
     * type is 1 for a book or 5 for a radio item, chosen by the menu click handlers from
     * view_type; id is the record's id.
     */
    private String getDeleteItemUrl(int type, int id) {
        del = new LinkedHashMap<>();
        del.put("act", "common_detail");
        del.put("oprate", "common_del_listen");
        del.put("id", id);
        del.put("type", type);
        del.put("token", application.token);
        return StringUtils.geturl(del);
    }

    // 获取今天内容的网络数据
    private void getTodayData(String url, String arrName) {
        // Parses the JSON array named by arrName into BookRadioDetailBean objects. The TypeToken
        // carries the generic list type that would otherwise be erased at runtime. Errors are
        // ignored for this section.
        todaysHandler = request.RequestJsonArr(url, arrName,
                new TypeToken<ArrayList<BookRadioDetailBean>>() {
                }, new RequestUtils.CallJsonArr<BookRadioDetailBean>() {

                    @Override
                    public void onstart() {
                    }

                    @Override
                    public void onSuceess(ArrayList<BookRadioDetailBean> data, int total) {
                        // 先将数据添加到today集合中
                        todays.addAll(data);
                        // 设置今天的listView条目的高度
                        setTodayHeigh();
                        // 判断适配器是否为空
                        if (todayAdapter == null) {
                            // The adapter wraps todays itself rather than a copy, so later
                            // notifyDataSetChanged calls reflect appends and removals on the same
                            // list.
                            todayAdapter = new ListenRecordAdapter(todays, getApplicationContext());
                            todayListView.setAdapter(todayAdapter);
                        } else {
                            todayAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                    }
                });

    }

    // 获取这周内容的网络数据
    private void getWeekData(String url, String arrName) {
        // Loads this week's records; failures are silently dropped, like the today load.
        weekHandler = request.RequestJsonArr(url, arrName,
                new TypeToken<ArrayList<BookRadioDetailBean>>() {
                }, new RequestUtils.CallJsonArr<BookRadioDetailBean>() {

                    @Override
                    public void onstart() {
                    }

                    @Override
                    public void onSuceess(ArrayList<BookRadioDetailBean> data, int total) {
                        // Appends to weeks; since onCreate calls this once, the list is empty
                        // before the first response.
                        weeks.addAll(data);
                        // 设置本周的listView条目的高度
                        setWeekHeigh();
                        // 判断适配器是否为空
                        if (weekAdapter == null) {
                            weekAdapter = new ListenRecordAdapter(weeks, getApplicationContext());
                            weekListView.setAdapter(weekAdapter);
                        } else {
                            weekAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                    }
                });

    }

    // 获取本月内容的网络数据
    private void getMonthData(String url, String arrName) {
        // Loads this month's records. This is the only load whose callbacks end the loading
        // overlay, on both success and error.
        monthHandler = request.RequestJsonArr(url, arrName,
                new TypeToken<ArrayList<BookRadioDetailBean>>() {
                }, new RequestUtils.CallJsonArr<BookRadioDetailBean>() {

                    @Override
                    public void onstart() {
                    }

                    @Override
                    public void onSuceess(ArrayList<BookRadioDetailBean> data, int total) {
                        // The container is resized before the adapter is attached or refreshed, so
                        // the rows have room as soon as they are laid out.
                        months.addAll(data);
                        // 设置本月的listView条目的高度
                        setMonthHeigh();
                        // 判断适配器是否为空
                        if (monthAdapter == null) {
                            monthAdapter = new ListenRecordAdapter(months, getApplicationContext());
                            monthListView.setAdapter(monthAdapter);
                        } else {
                            monthAdapter.notifyDataSetChanged();
                        }
                        // loading界面消失
                        if (recordLoading.getVisibility() == View.VISIBLE)
                            recordLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        // Shown only while the loading overlay is still visible, in the
                        // no-network banner: errCode 0 as a network error, any other with its
                        // message. Errors from the today and week loads leave the screen as it is.
                        if (recordLoading.getVisibility() == View.VISIBLE) {
                            recordLoading.setVisibility(View.GONE);
                            TextView text = (TextView) noNet.findViewById(R.id.non_net_id);
                            text.setText(errCode == 0 ? getResources().getString(R.string.error_NetErr) : msg);
                            noNet.setVisibility(View.VISIBLE);
                        }

                    }
                });

    }

    // 设置今天条目的高度
    private void setTodayHeigh() {
        // Gives the container room for every row at a fixed 110dp each, so the scroll view scrolls
        // the whole page. For example, density 2.0 with 3 rows gives 2.0 × 110 × 3 = 660 px. An
        // empty list gives height 0, and the cast truncates any fraction.
        ViewGroup.LayoutParams lp1 = todaySon.getLayoutParams();
        lp1.height = (int) (getResources().getDisplayMetrics().density * 110.0F * todays.size());
        todaySon.setLayoutParams(lp1);
    }

    // 设置本周条目的高度
    private void setWeekHeigh() {
        // Same sizing rule for the week container: 110dp per row, times density, truncated to
        // whole pixels.
        ViewGroup.LayoutParams lp2 = weekSon.getLayoutParams();
        lp2.height = (int) (getResources().getDisplayMetrics().density * 110.0F * weeks.size());
        weekSon.setLayoutParams(lp2);
    }

    // 设置本月条目的高度
    private void setMonthHeigh() {
        // Same sizing rule for the month container; it runs after every load and delete so the
        // height tracks months.size().
        ViewGroup.LayoutParams lp3 = monthSon.getLayoutParams();
        lp3.height = (int) (getResources().getDisplayMetrics().density * 110.0F * months.size());
        monthSon.setLayoutParams(lp3);
    }

    /**
     * The back button closes the screen. Each section header toggles its container between GONE
     * and VISIBLE, sets the down or up arrow to match, and flips the section's flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_personButtonId:
                finish();
                break;
            case R.id.today_layoutId:
                // When the flag is true the section is open, so the tap collapses it; otherwise it
                // expands. Both branches invert the flag so the next tap does the opposite.
                if (isShowToday) {
                    todaySon.setVisibility(View.GONE);
                    todayImage.setImageResource(R.drawable.record_down);
                    isShowToday = !isShowToday;
                } else {
                    todaySon.setVisibility(View.VISIBLE);
                    todayImage.setImageResource(R.drawable.record_up);
                    isShowToday = !isShowToday;
                }
                break;
            case R.id.week_layoutId:
                if (isShowWeek) {
                    weekSon.setVisibility(View.GONE);
                    weekImage.setImageResource(R.drawable.record_down);
                    isShowWeek = !isShowWeek;
                } else {
                    weekSon.setVisibility(View.VISIBLE);
                    weekImage.setImageResource(R.drawable.record_up);
                    isShowWeek = !isShowWeek;

                }
                break;
            case R.id.month_layoutId:
                // Month starts open (flag true), so the first tap on the month header collapses
                // it.
                if (isShowMonth) {
                    monthSon.setVisibility(View.GONE);
                    monthImage.setImageResource(R.drawable.record_down);
                    isShowMonth = !isShowMonth;
                } else {
                    monthSon.setVisibility(View.VISIBLE);
                    monthImage.setImageResource(R.drawable.record_up);
                    isShowMonth = !isShowMonth;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels whichever request handles were assigned, so no load or delete started from this
     * screen is left running after it is destroyed. Null checks cover handles that were never
     * assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weekHandler != null) {
            weekHandler.cancel();
        }
        if (todaysHandler != null) {
            todaysHandler.cancel();
        }
        // Only the most recent delete request can be cancelled, because each menu click overwrites
        // deleteHandler.
        if (deleteHandler != null) {
            deleteHandler.cancel();
        }
        if (monthHandler != null) {
            monthHandler.cancel();
        }
    }

    /**
     * Binds every view this screen uses. head_left, head_Music and head_text are fields inherited
     * from BaseActivity.
     */
    @Override
    protected void findUI() {
        head_left = (ImageButton) findViewById(R.id.title_personButtonId);
        listenScroll = (ScrollView) findViewById(R.id.record_scrollId);
        head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
        head_text = (TextView) findViewById(R.id.title_Id);
        today = (RelativeLayout) findViewById(R.id.today_layoutId);
        week = (RelativeLayout) findViewById(R.id.week_layoutId);
        month = (RelativeLayout) findViewById(R.id.month_layoutId);
        todayImage = (ImageView) findViewById(R.id.record_today_imageId);
        weekImage = (ImageView) findViewById(R.id.record_week_imageId);
        monthImage = (ImageView) findViewById(R.id.record_month_imageId);
        todaySon = (LinearLayout) findViewById(R.id.today_sonId);
        weekSon = (LinearLayout) findViewById(R.id.week_sonId);
        monthSon = (LinearLayout) findViewById(R.id.month_sonId);
        recordLoading = (LinearLayout) findViewById(R.id.record_loading);
        todayListView = (SwipeMenuListView) findViewById(R.id.record_today_exlistId);
        weekListView = (SwipeMenuListView) findViewById(R.id.record_week_exlistId);
        monthListView = (SwipeMenuListView) findViewById(R.id.record_month_exlistId);
        noNet = (LinearLayout) findViewById(R.id.no_intentId);
    }

    /**
     * Wires listeners and initial state after findUI has bound the views and onCreate has built
     * creator. The month section is made visible with its up arrow and the no-network banner
     * hidden, matching the initial flag values.
     */
    @Override
    protected void setUI() {
        head_left.setOnClickListener(this);
        head_text.setText("收听记录");
        today.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        // All three lists share the one creator, so every row in every section gets the same
        // single delete item.
        todayListView.setMenuCreator(creator);
        weekListView.setMenuCreator(creator);
        monthListView.setMenuCreator(creator);
        monthSon.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
        setTodayMenuItem();
        todayListView.setOnItemClickListener(this);
        setWeekMenuItem();
        weekListView.setOnItemClickListener(this);
        setMonthMenuItem();
        monthListView.setOnItemClickListener(this);
        monthImage.setImageResource(R.drawable.record_up);
        init();
    }

    /**
     * Opens the detail screen for the tapped row. The bean comes from the list that was clicked
     * via getItemAtPosition, so one handler serves all three lists.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View view, int postion, long id) {
        BookRadioDetailBean bean = (BookRadioDetailBean) list.getItemAtPosition(postion);
        Intent intent = new Intent(this, DetailActivity.class);
        // view_type 1 sends the book name with type 1. Any other view_type is treated as radio and
        // sends radio_name with type 2. The id is passed in both cases.
        if (bean.view_type == 1) {
            intent.putExtra("bookName", bean.book_name);
            intent.putExtra("type", 1);
            intent.putExtra("id", bean.id);
        } else {
            intent.putExtra("bookName", bean.radio_name);
            intent.putExtra("type", 2);
            intent.putExtra("id", bean.id);
        }
        startActivity(intent);
    }
}
