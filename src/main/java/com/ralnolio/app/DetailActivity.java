/*
 * Shows the detail page for one book or radio item, chosen by the "type", "id" and "bookName"
 * intent extras. onCreate builds a type-specific detail URL, adds the login token if there is one,
 * and calls loadIng; the success callback fills the cover, description, author row and comment
 * list and stores the item in the play button's tag. Clicking play, or a bookmark dialog returning
 * result 3, passes that tag through setTrainData into the shared application.tb before
 * PlayControlActivity opens. The play button's visibility depends on application.tb.id and
 * application.play_State, checked after loading and again in onStart.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.CommentListAdapter;
import com.ralnolio.bean.BookArtic;
import com.ralnolio.bean.Boyin;
import com.ralnolio.bean.DataBean;
import com.ralnolio.bean.MarkBean;
import com.ralnolio.bean.RadioRow;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.customView.ExpandBaseListView;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.SharePrefenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * @详情页
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView fullIndructors;//文章简介
	private ExpandBaseListView commentList = null;//评论列表
	private LinearLayout broadLayout;//播音员姓名的布局
	private TextView bookIndructors;//文章描述Text
	private ImageView more;//箭头
	private LinearLayout text_Container;//文章描述container
	private ImageView ivDetailImg;//书籍图片
	private ImageView ivPlayImg;//播放按钮
	private CommentListAdapter coAdapter = null;//评论listAdapter
	/**
	 * Tracks which description view is showing: false shows the shortened bookIndructors, true
	 * shows fullIndructors; onClick flips it.
	 */
	private boolean isLoadMore = false;//是否更多，展开缩进按钮
	private BookArtic book;
	private RadioRow radioRow;
	/**
	 * Only 1 selects the book endpoint and a BookArtic result; any other value selects the radio
	 * endpoint.
	 */
	int type = 0;//书籍是1，否则为广播
	private int id;//书籍id
	private String name;//名字
	/**
	 * Created in onCreate before getUrl appends to it, so getUrl must not run earlier.
	 */
	private StringBuffer url=null;//url
	/**
	 * Bookmark from the loaded item; read again in onActivityResult when result code 3 comes back.
	 */
	private MarkBean mark;//书签对象
	AlertDialog dialog;
	/**
	 * Kept so onDestroy can cancel a request that is still running.
	 */
	private HttpHandler<String> detailHandler;
	private TextView tvEmpty;
	/**
	 * Appends the base detail URL and id; the caller adds the token afterwards.
	 */
	private void getUrl(int type) {

		if (type == 1) {
			url.append("https://api.listenapp.example/api.php?&agent=v2&act=book_detail&oprate=get_book_detail&id="+id);
		} else {
			url.append("https://api.listenapp.example/api.php?&agent=v2&act=radio_detail&oprate=get_radio_detail&id="+id);
		}

	}

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_layout);
		findUI();
		Intent dateIntent = getIntent();
		type = dateIntent.getIntExtra("type", 0);
		id = dateIntent.getIntExtra("id", 0);
		name = dateIntent.getStringExtra("bookName");
		head_text.setText(name);
		setUI();
		url=new StringBuffer();
		getUrl(type);
		// The token parameter is added only when there is one, so a signed-out request carries no
		// token.
		if (!TextUtils.isEmpty(application.token)) {
			url.append("&token=" + application.token);
		}
		// With netStatus 0 nothing is requested; only a toast is shown and the page stays empty.
		if (NetStatusReceiver.netStatus == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.error_NoNet),
					Toast.LENGTH_SHORT).show();
		} else {
			loadIng(url.toString());
		}

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * 
	 * @param url
	 *            按书籍或者广播不同,url 加载数据
	 */
	private void loadIng(String url) {
		// Parses the response into DataBean; the progress dialog is created in onstart, and the
		// other callbacks depend on it existing.
		detailHandler =request.RequestObj(url, null,
				new TypeToken<DataBean>() {
				}, new RequestUtils.CallJsonObj<DataBean>() {
					@Override
					public void onstart() {
						 dialog = new ProgressDialog(DetailActivity.this,R.style.CustomProgressDialog);
				            dialog.show();
				            dialog.setContentView(R.layout.progress);
					}

					@Override
					public void onSuceess(DataBean result, int total) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// && binds before ||, so the button shows if the id is nonzero and differs
						// from application.tb.id, or if play_State is 3 or 6. Example: id 5, tb.id
						// 5, state 1 leaves it hidden.
						if (id != application.tb.id && id != 0  || application.play_State==3||application.play_State==6) {
							ivPlayImg.setVisibility(View.VISIBLE);
						}
						if (result.bookRow != null) {
							book = result.bookRow;
							ImageLoaderUtils.displayPic(book.book_pic, ivDetailImg);
							// A missing description is replaced by a fixed text so both text views
							// always get a value.
							if (book.book_desc==null) {
								book.book_desc="暂时无简介";
							}
							bookIndructors.setText(book.book_desc);
							fullIndructors.setText(book.book_desc);
							mark = book.is_bookmark;
							// The tag holds the loaded item until setTrainData copies and clears
							// it.
							ivPlayImg.setTag(book);
							addAuthor(book.boyin_arr);
						} else if (result.radioRow != null) {
							radioRow=result.radioRow;
							ImageLoaderUtils.displayPic(radioRow.radio_pic, ivDetailImg);
							mark = radioRow.is_bookmark;
							if (radioRow.radio_desc==null) {
								radioRow.radio_desc="暂时无简介";
							}
							fullIndructors.setText(radioRow.radio_desc);
							bookIndructors.setText(radioRow.radio_desc);
							addAuthor(radioRow.author_arr);
							ivPlayImg.setTag(radioRow);
						}
						ViewTreeObserver vto = bookIndructors
								.getViewTreeObserver();
						// The line count is known only after layout; if the last visible line of
						// the short view is ellipsized, the expand arrow is shown.
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Layout l = bookIndructors.getLayout();
								if (l != null) {
									int lines = l.getLineCount();
									if (lines > 0)
										if (l.getEllipsisCount(lines - 1) > 0) {
											more.setVisibility(View.VISIBLE);
										}
								}

							}
						});
						// Offers the bookmark dialog only when play_State is 3 or 6, a bookmark
						// exists, the app flag is on, and this id has not already been declined
						// (isRemind).
						if (application.play_State==3||application.play_State==6) {
							if (mark!=null&&application.isBookMark) {
							if (!isRemind()) {
								Intent intent=new Intent(getApplicationContext(),BookMarkActivity.class);
								intent.putExtra("index", mark.article_index);
								intent.putExtra("time", mark.time);
								startActivityForResult(intent,1);
							}
							}
						}
						//加载评论列表
						if (result.commentArr == null
								|| result.commentArr.isEmpty()) {
							tvEmpty.setVisibility(View.VISIBLE);	
						}else{
							// The adapter is built once; a later success only calls
							// notifyDataSetChanged.
							if (coAdapter == null) {
								coAdapter = new CommentListAdapter(result.commentArr, getApplicationContext());
							commentList.setAdapter(coAdapter);
							} else {
								coAdapter.notifyDataSetChanged();
							}
						}
					}
					@Override
					public void onError(int errCode, String msg) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_NetErr), Toast.LENGTH_SHORT).show();
						}
				});
	}
	/**
	 * 在广播播音员与书籍标签按照内容动态添加
	 */
	private void addAuthor(ArrayList<Boyin> list) {
		// A null or empty list becomes a single placeholder entry, so at least one author view is
		// always added.
		if (list==null||list.isEmpty()) {
			if (list==null) {
				list=new ArrayList<Boyin>();
			}
			Boyin boyin=new Boyin();
			boyin.author_name="网络分享";
			boyin.id=1;
			boyin.boyin_img="";
			list.add(boyin);
		}
		// Each entry inflates one author view and appends it to broadLayout; existing children are
		// not removed first.
		for (Boyin by : list) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.boyin_author, null);
			CircleImageView image = (CircleImageView) layout
					.findViewById(R.id.author_Img);
			TextView text = (TextView) layout.findViewById(R.id.author_title);
			ImageLoaderUtils.displayPic(by.boyin_img, image);
			text.setText(by.author_name);
			broadLayout.addView(layout);
		}
	}

	/**
	 * 播放同步数据流
	 * @return
	 */
	private boolean setTrainData() {
		// Returns true only when the tagged item's id already equals application.tb.id before it
		// is overwritten, which tells the player the same item was chosen.
		boolean flag = false;
		if (ivPlayImg.getTag() == null) {

		} else {
			if (ivPlayImg.getTag() instanceof BookArtic) {
				BookArtic row = (BookArtic) ivPlayImg.getTag();
				if (application.tb.id == row.id) {
					flag = true;
				} else {
					flag = false;
				}
				application.tb.id = row.id;
				application.tb.name = row.book_name;
				application.tb.pic = row.book_pic;
				application.tb.type = type;
				application.tb.section = row.book_section;
				application.tb.authorName = row.author_name;
				application.tb.score = row.book_score;
				application.tb.desc = row.book_desc;
				// Clearing the tag makes a second call with no new load copy nothing and return
				// false.
				ivPlayImg.setTag(null);
			} else if (ivPlayImg.getTag() instanceof RadioRow) {
				RadioRow row = (RadioRow) ivPlayImg.getTag();
				if (application.tb.id == row.id) {
					flag = true;
				} else {
					flag = false;
				}
				application.tb.id = row.id;
				application.tb.name = row.radio_name;
				application.tb.pic = row.radio_pic;
				application.tb.type = type;
				application.tb.section = row.radio_section;
				application.tb.authorName = row.author_name;
				application.tb.score = row.radio_score;
				ivPlayImg.setTag(null);
			}
		}
		return flag;

	}

	@Override
	protected void onStart() {
		// Hides the play button when this item is already loaded in application.tb and play_State
		// is neither 3 nor 6.
		if (id==application.tb.id&&id!=0&&(application.play_State!=3&&application.play_State!=6)) {
			ivPlayImg.setVisibility(View.GONE);
			
		}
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_personButtonId:
			// When the "runing" preference is false, MainActivity is started before finishing;
			// onKeyDown repeats this for the back key.
			if (!SharePrefenceUtils.getUtils().readBoolean("runing")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("as", false);
				startActivity(intent);
			}
			finish();
			
			break;
		case R.id.detail_play://播放被点击事件
			Intent intent = new Intent(this, PlayControlActivity.class);
			Bundle bundle = new Bundle();
			// setTrainData must run here, before the intent is sent, because it fills
			// application.tb.
			bundle.putBoolean("isSame", setTrainData());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in,
					R.anim.activity_out_anim);
			break;
		case R.id.play_text_contain:
			//简介展开，缩进textview
			if (!isLoadMore) {
				isLoadMore = true;
				bookIndructors.setVisibility(View.GONE);
				fullIndructors.setVisibility(View.VISIBLE);
				more.setImageResource(R.drawable.arrow_up);
			} else {

				isLoadMore = false;
				bookIndructors.setVisibility(View.VISIBLE);
				fullIndructors.setVisibility(View.GONE);
				more.setImageResource(R.drawable.arrow_down);
			}
			break;
			//添加一条评论
		case R.id.empty:
			// Without a token the user goes to login first; with one, to the comment editor for
			// this type and id.
			if (TextUtils.isEmpty(application.token)) {
				Intent intent1=new Intent(getApplicationContext(),LoginActivity.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
			}else{
				Intent intent2=new Intent(getApplicationContext(),PublishCommentActivity.class);
				intent2.putExtra("type", type);
				intent2.putExtra("id", id);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		if (detailHandler!=null) {
			detailHandler.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 判断当前id是否已在application.array中
	 */
	public boolean isRemind() {
		// Returns true once onActivityResult has added this id after result code 4, which stops
		// the bookmark dialog from opening again.
		return application.array.contains(id);
	}

	@Override
	protected void findUI() {
		fullIndructors = (TextView) findViewById(R.id.player_main_allText);
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_Id);
		bookIndructors = (TextView) findViewById(R.id.player_main_text);
		broadLayout = (LinearLayout) findViewById(R.id.player_main_broadlayout);
		text_Container = (LinearLayout) findViewById(R.id.play_text_contain);
		head_Music = (ImageButton) findViewById(R.id.title_musicButtonId);
		ivDetailImg = (ImageView) findViewById(R.id.detail_Img);
		ivPlayImg = (ImageView) findViewById(R.id.detail_play);
		commentList = (ExpandBaseListView) findViewById(R.id.play_comment);
		more = (ImageView) findViewById(R.id.arrow);
		tvEmpty = (TextView) findViewById(R.id.empty);
		// Height is 110 dp converted to pixels, e.g. density 2.0 gives 220 px.
		tvEmpty.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,(int)(110*getResources().getDisplayMetrics().density)));
		SpannableString ss = new SpannableString("当前暂无评论,赶快去添加评论");
		int size=ss.length();
		// Colours the last four characters of the empty-list message.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_normal)),size-4, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvEmpty.setText(ss);
	}

	@Override
	protected void setUI() {
		text_Container.setOnClickListener(this);
		init();
		ivPlayImg.setOnClickListener(this);
		// Hidden until the success callback decides to show it.
		ivPlayImg.setVisibility(View.GONE);
		head_left.setOnClickListener(this);
		commentList.setOnItemClickListener(this);
		commentList.setEmptyView(tvEmpty);
		tvEmpty.setOnClickListener(this);
		tvEmpty.setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(getApplicationContext(),CommentActivity.class);
		intent.putExtra("type", type);
		// Uses this.id because the parameter id, the row id, shadows the field; the clicked
		// position is ignored.
		intent.putExtra("id", this.id);
		startActivity(intent);
	}
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!SharePrefenceUtils.getUtils().readBoolean("runing")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("as", false);
				startActivity(intent);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bookmark screen's result code picks the action: 3 opens the player, 4 records the id
		// in application.array.
		switch (resultCode) {
		case 3:
			Intent intent=new Intent(getApplicationContext(),PlayControlActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSame", setTrainData());
			intent.putExtras(bundle);
			// application.mark and mark are the same object, so multiplying time by 1000 changes
			// both.
			application.mark=mark;
			application.mark.time=application.mark.time*1000;
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in,R.anim.activity_out_anim);
			break;
		case 4:
			application.array.add(id);
			break;
		default:
			break;
		}
	}
   
}
