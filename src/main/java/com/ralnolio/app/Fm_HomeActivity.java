/*
 * Shows the user's radio station screen and the list of its audio items. onCreate binds the views
 * with findUI, wires listeners and the empty-list view with setUI, attaches an ArticleAdapter over
 * the articles list, requests the station info and builds a MediaPlayer. onClick dispatches on
 * view id: it opens child screens for importing, recording and creating a station, and it plays,
 * uploads, edits, deletes or shares the row whose integer id is stored in the tapped view's tag.
 * Playback progress is tracked in playState, playingId and playingView. Child screens report back
 * through onActivityResult, which updates the list or the station header.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.adapter.ArticleAdapter;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.MyRadioBean;
import com.ralnolio.customView.BaseScrollView;
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.customView.ExpandBaseListView;
import com.ralnolio.netmanager.UploadManager;
import com.ralnolio.sound.SoundServer;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

public class Fm_HomeActivity extends BaseActivity {

	/**
	 * The play/pause image of the row loaded into the player; null until a row is first played,
	 * and switched back to the play icon when another row starts.
	 */
	ImageView playingView;

	SharePrefenceUtils store;
	MediaPlayer player;
	
	private Button importButton;
	private Button recordButton;
	private ImageView createButton;
	ExpandBaseListView articleList;
	AlertDialog exitDialog;
	private AlertDialog deleteDialog;
	private DeleteDialogListener deleteListener;
	
	private BaseScrollView scrollView;
	private TextView anchorText;
	ImageView radioPic;
	CircleImageView authorAvatar;
	TextView authorName;
	TextView radioDesc;
	
	TextView infoText;
	TextView emptyView;
	AlertDialog dialog;
	ArticleAdapter adapter;
	UploadManager uploadManager;
	/**
	 * Rows behind the adapter; imported items are inserted at index 0, and findArticle searches
	 * this list by id.
	 */
	ArrayList<BookArticleRow> articles;
	MyRadioBean radio;
	private OnekeyShare shareKit;
	/**
	 * The single %s receives the login token in loadRadioInfo.
	 */
	private final String radioUrl = "https://api.radiohub.example/api.php?act=user_radio&agent=v2&oprate=get_user_radio&token=%s";
	private HttpHandler<String> request;
	
	/**
	 * Playback states held in playState. Pause acts only from PLAYING and resume only from PAUSED.
	 * Stop acts from any state except STOPPED, so repeating a call does nothing.
	 */
	private final int STATE_IDLE = 0;
	final int STATE_PLAYING = 1;
	private final int STATE_PAUSED = 2;
	final int STATE_STOPPED = 3;
	int playState = STATE_IDLE;
	
	/**
	 * Top offset of anchorText, read in onWindowFocusChanged once layout has positioned it.
	 */
	int anchorTop = 0;
	/**
	 * Tag id of the row loaded into the player, starting at 0; a tap on the same id toggles pause
	 * and resume instead of reloading.
	 */
	int playingId = 0;
	/**
	 * Message 2 on this handler paces upload refreshes; see refreshUploadsDelayed.
	 */
	Handler handler = new HomeMessageHandler(this);

	@Override
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.title_text);
		importButton = (Button) findViewById(R.id.import_file);
		recordButton = (Button) findViewById(R.id.record_sound);
		createButton = (ImageView) findViewById(R.id.create_Article);
		authorAvatar = (CircleImageView) findViewById(R.id.author_avatar);
		radioPic = (ImageView) findViewById(R.id.radio_pic);
		articleList = (ExpandBaseListView) findViewById(R.id.article_list);
		authorName = (TextView) findViewById(R.id.author_name);
		radioDesc = (TextView) findViewById(R.id.radio_desc);
		scrollView = (BaseScrollView) findViewById(R.id.scrollView);
		anchorText = (TextView) findViewById(R.id.anchor_text);
		infoText = (TextView) findViewById(R.id.info_text);
		emptyView = (TextView) findViewById(R.id.tv_emptyview);
	}
	
	

	@Override
	protected void setUI() {
		importButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		head_left.setOnClickListener(this);
		head_text.setText("我的电台");
		emptyView.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 180));
		emptyView.setLayoutParams(params);
		emptyView.setTextColor(getResources().getColor(R.color.gray_888888));
		emptyView.setText("您目前还没有音频,开始上传音频吧");
		articleList.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		scrollView.setOnScrollListener(new ScrollListener(this));
	}

	/**
	 * Posts message 2 after 800 ms only while uploadManager still holds tasks, so nothing is
	 * scheduled once its queue is empty.
	 */
	public void refreshUploadsDelayed(){
		if(!uploadManager.getTasks().isEmpty())
			handler.sendEmptyMessageDelayed(2, 800);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so a given code takes the same branch whichever
		// child screen returns it.
		switch (resultCode) {
		case 10://通过文件管理器添加了新的上传
			if(data==null)
				return;
			BookArticleRow row = new BookArticleRow();
			row.audio=data.getStringExtra("localPath");
			row.boyin_name = data.getStringExtra("boyin_name");
			row.duration = data.getStringExtra("duration");
			row.id = data.getIntExtra("id", 0);
			row.article_name=data.getStringExtra("article_name");
			row.step=-1;
			// The new row goes to the top with step set to -1, and the adapter is notified so it
			// shows at once.
			articles.add(0, row);
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			break;
		case 18://重新选择了上传文件
			// An id of 0, which is also the default for a missing extra, leaves no row to update.
			if(data==null || data.getIntExtra("id", 0)==0)
				return;
			BookArticleRow current = findArticle(data.getIntExtra("id", 0));
			if(current!=null){
				current.article_name=data.getStringExtra("article_name");
				current.boyin_name=data.getStringExtra("boyin_name");
				adapter.notifyDataSetChanged();
			}
			break;
		case 20://改变了电台信息
			// Reads the updated values from application.myRadio, not from the returned Intent.
			radio = application.myRadio;
			Log.i("info", application.myRadio.radio_pic);
			ImageLoaderUtils.displayPic(application.myRadio.radio_pic, radioPic);
			authorName.setText(application.myRadio.author_name);
			radioDesc.setText(application.myRadio.radio_desc);
			ImageLoaderUtils.displayPic(application.myRadio.author_img, authorAvatar);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_file:
			// Request codes 1, 2 and 19 are not checked on return, because onActivityResult
			// dispatches on the result code.
			startActivityForResult(new Intent(this, FileManagerActivity.class), 1);
			break;
		case R.id.record_sound:
			startActivityForResult(new Intent(this, Fm_Record_Activity.class), 2);
			break;
		case R.id.create_Article://创建电台
			startActivityForResult(new Intent(this, Fm_Create_Radio_Activity.class), 19);
			break;
		case R.id.play_pause:
			// Each row's play button carries its article id as its tag.
			int tag = Integer.parseInt(v.getTag().toString());
			ImageView playpause = (ImageView) v;
			if(playingId == tag){
				if(playState == STATE_PLAYING){
					pausePlayback();
					playpause.setImageResource(R.drawable.play);
				}
				else{
					resumePlayback();
					playpause.setImageResource(R.drawable.pause);
				}
				return;
			}
			//如果正在播放其他的
			if(playingView!=null){
				// The player that was playing is stopped before playAudio resets it, and the old
				// row's icon returns to play.
				stopPlayback();
				playingView.setImageResource(R.drawable.play);
			}
			BookArticleRow row = findArticle(tag);
				if(TextUtils.isEmpty(row.audio)){
					ToastUtils.showToast(getApplicationContext(), "未发现当前播放文件");
					return;
				}
				// playAudio only resets the player and prepares it asynchronously; playingId and
				// playingView are set right away, before preparation finishes.
				playAudio(Uri.parse(row.audio));
				playingId = tag;
				playpause.setImageResource(R.drawable.pause);
				playingView = playpause;
			break;
		case R.id.upload_button:
			int id = Integer.parseInt(v.getTag().toString());
			if(uploadManager.getTask(id)!=null){//任务已经被提交,从提交队列中移除任务
				uploadManager.remove(id);
				return;
			}
			//将任务提交到任务队列,开始执行上传操作
			if(uploadManager.upload(findArticle(id), application.token)){
				// Only one refresh timer is kept: a new one is posted only when no message 2 is
				// already pending.
				if(!handler.hasMessages(2))
					refreshUploadsDelayed();
			}
			break;
		case R.id.edit_button:
			int articleId = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(this, Fm_Create_Audio_Activity.class);
			intent.putExtra("r_id", articleId);
			startActivityForResult(intent, 17);
			break;
		case R.id.delete_button:
			int deleteId = Integer.parseInt(v.getTag().toString());
			// The dialog and its listener are built once and reused; setTarget points the listener
			// at the tapped row and token each time.
			if(deleteDialog==null){
				deleteListener = new DeleteDialogListener(this);
				deleteDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除该节目")
						.setPositiveButton("确定", deleteListener).setNegativeButton("取消", null).create();
			}
			deleteListener.setTarget(deleteId, application.token);
			// A non-zero precent selects the message warning that confirming also cancels the
			// running upload.
			if(findArticle(deleteId).precent!=0){
				deleteDialog.setMessage("当前任务正在上传中,是否取消并删除");
			}else{
				deleteDialog.setMessage("是否删除该节目");
			}
			deleteDialog.show();
			break;

		case R.id.title_personButtonId:
			// Leaving while uploads are queued asks first, through an exit dialog built on first
			// use; the back key in onKeyDown takes the same path.
			if(uploadManager!=null && !uploadManager.getTasks().isEmpty()){
				if(exitDialog==null)
					showExitDialog();
				exitDialog.show();
				return;
			}
			this.finish();
			break;
		case R.id.share:
			shareKit.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			shareKit.setTitle(getString(R.string.share));
			shareKit.setTitleUrl("http://www.radiohub.example/");
			shareKit.setText("我在@示例站点创建了一个自己的电台<< "+radio.radio_name+">>小伙伴一起来收听吧！http://www.radiohub.example/");  
			shareKit.setUrl("http://www.radiohub.example/");
			shareKit.setComment("分享");
			shareKit.setSite(getString(R.string.app_name));
			shareKit.setSiteUrl("http://www.radiohub.example/");
			shareKit.show(this);
			break;
		default:
			break;
		}
	}

	
	
	
	/**
	 * Linear search by id that returns the first match, or null when the list is null, empty or
	 * has no such id.
	 */
	private BookArticleRow findArticle(int id){
		if(articles!=null && !articles.isEmpty())
			for(BookArticleRow a : articles){
				if(a.id == id){
					return a;
				}
			}
			return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_home_activity);
		store = SharePrefenceUtils.getUtils();
		uploadManager = new UploadManager(getApplicationContext());
		articles = new ArrayList<BookArticleRow>();
		// ShareSDK is initialised before the OnekeyShare kit used by the share button is created.
		ShareSDK.initSDK(this);
		shareKit = new OnekeyShare();
		// findUI must run before setUI, which uses the bound fields.
		findUI();
		setUI();
		adapter = new ArticleAdapter(articles, this, this);
		articleList.setAdapter(adapter);
		// The info request and player setup run after the views they fill are bound.
		loadRadioInfo();
		initPlayer();
	}
	
	/**
	 * Only builds the dialog; each caller shows it right after.
	 */
	private void showExitDialog(){
		exitDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否取消上传并退出")
				.setPositiveButton("确定", new ExitDialogListener(this)).setNegativeButton("取消", null).create();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(uploadManager!=null && !uploadManager.getTasks().isEmpty()){
				if(exitDialog==null)
					showExitDialog();
				exitDialog.show();
				// Returning true consumes the back key, so the activity stays open while the
				// dialog is up.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// A delete request still held by the listener is cancelled when the screen stops.
		if(deleteListener!=null && deleteListener.getTask()!=null){
			deleteListener.getTask().cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player!=null){
			// stopPlayback runs before release so that playState records the stop.
			stopPlayback();
			player.release();
		}
		if(request != null) request.cancel();
	}
	
	private void loadRadioInfo(){
		// the token is masked so it never reaches the log
		Log.i("info", String.format(radioUrl, "***"));
		// The real token is substituted here, and the handle is kept in request so onDestroy can
		// cancel it.
		request = RequestUtils.getRequestUtils().RequestObj(String.format(radioUrl, application.token), "radioinfo", new TypeToken<MyRadioBean>() {}, new RadioInfoCallback(this));
	}

	private void initPlayer(){
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);  
		player.setOnPreparedListener(new PreparedListener(this));
	    player.setOnCompletionListener(new CompletionListener(this));
	    player.setOnErrorListener(new PlayerErrorListener(this));
	}
	
	private void playAudio(Uri file){
		// When application.play_State is 1, SoundServer is started with type 1 before this player
		// loads the file.
		if(application.play_State==1){
			Intent intent = new Intent(getApplicationContext(), SoundServer.class);
			intent.putExtra("type", 1);
			startService(intent);
		}
			// reset returns the player to idle so a new data source can be set whatever it held;
			// an IOException from setDataSource is only printed, and the player is left
			// unprepared.
			player.reset();
			try {
				player.setDataSource(getApplicationContext(), file);
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	private void pausePlayback(){
		if(playState == STATE_PLAYING){
			player.pause();
			playState = STATE_PAUSED;
		}
	}
	
	final void stopPlayback(){
		if(playState != STATE_STOPPED){
			player.stop();
			playState = STATE_STOPPED;
		}
	}
	
	private void resumePlayback(){
		if(playState == STATE_PAUSED){
			player.start();
			playState = STATE_PLAYING;
		}
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// getTop has a value only after layout, which is done by the time the window gains focus;
		// it runs again on each focus change, such as returning from a child screen.
		anchorTop = anchorText.getTop();
		
	}
}
