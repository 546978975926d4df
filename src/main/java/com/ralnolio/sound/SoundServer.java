/*
 * Plays a list of audio rows through one MediaPlayer as a started service, driven by an integer
 * "type" extra on start intents sent by the app and by the notification buttons. onStartCommand
 * sends each type to play(int,int), play(), pause(), stop(), playNext() or playPrevious().
 * play(int,int) resolves the row to a local file or a network URL through getPlayUrl, and the
 * player's prepared, completion and error callbacks then set the state. Progress, duration,
 * buffering and status go out as local broadcasts, and a Handler reposts the progress update every
 * second while playing. State is shared with AudioApplication (rows, offRows, tb, mark,
 * play_State, curPositon, articId), and a resume record may be written to preferences on destroy.
 */
package com.ralnolio.sound;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.PlayControlActivity;
import com.ralnolio.app.R;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.SharePrefenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @描述: 音乐播放Service
 * 
 */
public class SoundServer extends Service {

	/**
	 * 地址
	 */
	public static final String SERVER_STRING = "com.ralnolio.sound.SoundServer";

	/**
	 * Playback state codes held in state and copied to application.play_State. Command handlers
	 * compare against them, e.g. type 1 turns PLAYING into a pause and PAUSE into a resume.
	 */
	public static final int STATE_PLAYING = 1;

	public static final int STATE_PAUSE = 2;

	public static final int STATE_STOP = 3;

	public static final int STATE_PREPARE = 4;

	public static final int STATE_CLICKPLAY = 5;

	public static final int STATE_NORMAL = 6;

	/** 播放状态 **/
	private int state = STATE_NORMAL;

	/**
	 * The single player instance, created in onCreate and reused for every item through reset().
	 * onDestroy releases it and sets it to null.
	 */
	private MediaPlayer mediaPlayer;

	/** 播放的数据 **/
	private ArrayList<BookArticleRow> audios;

	/** 当前播放的Position **/
	private static int currentMusic = -1;

	/** 开始播放的进度 **/
	private int currentPosition = 0;

	private LocalBroadcastManager broadManager;

	/** 更新音乐进度 **/
	private static final int TRAIN_MUSIC = 2;

	/** 更新音频总时长 **/
	private static final int UPDATE_DURATION = 3;

	/** 更新当前音频位置 **/
	private static final int UPDATE_CURRENTMUSIC = 4;

	/**
	 * UPDATE_STATUS makes the handler broadcast "updataStatus" with status 1 when playing and 2
	 * for every other state, so PREPARE, STOP and NORMAL all report 2.
	 */
	private static final int UPDATE_STATUS = 5;

	/**
	 * Holds the cache key generated from tb.pic, used to look up a cached cover file before
	 * falling back to the remote address.
	 */
	String imgUrl;
	String articName;
	String bookname;

	/**
	 * Book metadata copied from application.tb on type -1 commands. onDestroy writes a resume
	 * record only when this is non-null.
	 */
	private TransmissionBean tb = null;

	/**
	 * The Handler belongs to the main thread, where the service is constructed, so every status
	 * broadcast and the one-second progress loop run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 更新音乐进度 . **/
			case TRAIN_MUSIC:
				// toUpdateProgress reposts TRAIN_MUSIC to itself while playing, which forms the
				// progress loop.
				toUpdateProgress();
				break;
			/** 更新时长 **/
			case UPDATE_DURATION:
				toUpdateDuration();
				break;
			case UPDATE_CURRENTMUSIC:
				toUpdateCurrentMusic();
				break;
			case UPDATE_STATUS:
				Intent intent = new Intent("updataStatus");
				if (state == STATE_PLAYING) {
					intent.putExtra("status", 1);
				} else {
					intent.putExtra("status", 2);
				}
				broadManager.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};
	private int duration;
	private AudioApplication application;

	private AudioManager mAudioManager = null;

	/**
	 * Remembers whether a transient focus loss caused the pause, so regaining focus resumes only
	 * in that case. A long loss leaves playback paused.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		private boolean mPausedByTransientLossOfFocus = false;

		/*
		 * 1.AUDIOFOCUS_GAIN ： 获得音频焦点 2.AUDIOFOCUS_LOSS ： 失去了音频焦点，并且会持续相当长的时间，所以要做好清理的准备
		 * 3.AUDIOFOCUS_LOSS_TRANSIENT ： 暂时失去了音频焦点，但是应该不久就会回到焦点的
		 * 4.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
		 * 暂时失去焦点，但是允许使用很小的声音(low volume)播放，也就就是所谓的duck操作
		 */
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS: // 失去焦点，会持续很长时间
				// The state check makes the callback a no-op when nothing is playing, so the flag
				// stays unset and a later gain will not start playback.
				if (mediaPlayer != null && state == STATE_PLAYING) {
					pause();
					mPausedByTransientLossOfFocus = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 失去焦点，很短一段时间会再回来
			// No ducking is attempted: both transient kinds of loss pause outright.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 失去焦点，允许以低音量播放
				if (mediaPlayer != null && state == STATE_PLAYING) {
					pause();
					mPausedByTransientLossOfFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN: // 重新得到焦点
												// 这里之前没有播放音乐，就没有重新开始播放了
												// 得到焦点时，如果满足之前暂时失去焦点（mPausedByTransientLossOfFocus）并且不在播放的时候重新开始播放
				if (mediaPlayer != null && state == STATE_PAUSE
						&& mPausedByTransientLossOfFocus) {
					mPausedByTransientLossOfFocus = false;
					play();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化MediaPlayer
		initMediaPlay();
		IntentFilter intentFilter = new IntentFilter();
		kill = new killBroadCast();
		intentFilter.addAction("killSys");

		// Registered as an ordinary receiver so that the notification's close PendingIntent, which
		// is a broadcast, reaches it. onDestroy unregisters it.
		registerReceiver(kill, intentFilter);
		audios = new ArrayList<BookArticleRow>();

		cache = CacheManager.getManager();

		application = (AudioApplication) getApplication();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested once for the service's lifetime, not once per item. The result is not
		// checked.
		mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		// 监听手机系统
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Ringing and off-hook both pause playback. Returning to idle does not resume it.
		telManager.listen(new MyPhoneStateChanged(),
				PhoneStateListener.LISTEN_CALL_STATE);

		notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		// Must run before contentView is assigned, because it creates notificationView.
		initzationNotification();
		// FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the user from swiping the
		// notification away.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_icon;
		notification.contentView = notificationView;
		Intent intent = new Intent(this, PlayControlActivity.class);
		// Tapping the notification body opens PlayControlActivity.
		PendingIntent pendIntent = PendingIntent.getActivity(this,
				NOTIFICATION_STARTTAG, intent, 0);
		notification.contentIntent = pendIntent;

		share = SharePrefenceUtils.getUtils();

		broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
	}

	private CacheManager cache;

	private NotificationManager notiManager;
	private Notification notification;
	private static final int NOTIFICATION_STARTTAG = 101;
	/**
	 * One id shared by startForeground, notify and cancel, so all of them act on the same
	 * notification.
	 */
	private static final int NOTIFICATION_TAG = 100;

	private RemoteViews notificationView;

	/**
	 * Each button gets its own PendingIntent with a distinct request code. The play, previous and
	 * next intents differ only in extras, which PendingIntent matching ignores, so without
	 * distinct codes they would collapse into one. Play, previous and next come back into
	 * onStartCommand as types 1, 2 and 3. Close goes to the kill receiver.
	 */
	private void initzationNotification() {
		notificationView = new RemoteViews(getPackageName(),
				R.layout.play_notification_layout);
		notificationView.setOnClickPendingIntent(R.id.notification_player,
				play_PendingIntent());
		notificationView.setOnClickPendingIntent(R.id.notification_next,
				next_PendingIntent());
		notificationView.setOnClickPendingIntent(R.id.notification_previous,
				previous_PendingIntent());
		notificationView.setOnClickPendingIntent(R.id.notification_close,
				closeIntent());
	}

	/**
	 * Sets the title from the book name and the subtitle from the current row, then reposts the
	 * notification. onPrepared calls it once a new item starts.
	 */
	private void upStatus() {
		if (notificationView != null) {
			if (application.tb.name != null) {
				notificationView.setTextViewText(R.id.notification_title,
						application.tb.name);
			}
			if (row != null && row.article_name != null) {
				notificationView.setTextViewText(R.id.notification_Subtitle,
						row.article_name);
			}
			notiManager.notify(NOTIFICATION_TAG, notification);
		}
	}

	/**
	 * Swaps the play and pause icon to match state and reposts. It runs after every start, resume
	 * and pause.
	 */
	private void upImgStatus() {
		if (state == STATE_PLAYING) {
			notificationView.setImageViewResource(R.id.notification_player,
					R.drawable.pause);
		} else {
			notificationView.setImageViewResource(R.id.notification_player,
					R.drawable.player);
		}
		notiManager.notify(NOTIFICATION_TAG, notification);
	}

	private static final int PENDING_PLAY = 301;

	private PendingIntent play_PendingIntent() {
		Intent intent = new Intent(this, getClass());
		intent.putExtra("type", 1);
		PendingIntent pend = PendingIntent.getService(this, PENDING_PLAY,
				intent, 0);
		return pend;
	}

	private static final int PENDING_CLOSE = 500;

	private PendingIntent closeIntent() {
		// Uses the action the filter in onCreate listens for, so a tap ends in application.exit().
		Intent intent = new Intent("killSys");
		PendingIntent pend = PendingIntent.getBroadcast(this, PENDING_CLOSE,
				intent, 0);
		return pend;
	}

	private static final int PENDING_PREVIOUS = 302;

	private PendingIntent previous_PendingIntent() {
		Intent intent = new Intent(this, getClass());
		intent.putExtra("type", 2);
		PendingIntent pend = PendingIntent.getService(this, PENDING_PREVIOUS,
				intent, 0);
		return pend;
	}

	private static final int PENDING_NEXT = 303;

	private PendingIntent next_PendingIntent() {
		Intent intent = new Intent(this, getClass());
		intent.putExtra("type", 3);
		PendingIntent pend = PendingIntent.getService(this, PENDING_NEXT,
				intent, 0);
		return pend;
	}

	/**
	 * 0 until the first type -1 command, 1 for the online list application.rows, 2 for the offline
	 * list application.offRows. Because it is static, the value outlives any one service instance.
	 */
	public static int sourceType = 0;

	/**
	 * Dispatches on the "type" extra. Every call, including one with a null intent, ends by
	 * putting the service in the foreground with the notification. START_NOT_STICKY means the
	 * system does not restart a killed service without a new command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			// Type -1 loads a playlist, then loads the cover of tb into the notification.
			case -1:
				int source = intent.getIntExtra("sourceType", 1);
				boolean isSame = intent.getBooleanExtra("isSame", false);
				if (source == 1) { // 在线
					if (source != sourceType || !isSame) {
						// 如果当前的播放类型与已保存类型相同 且 数据来源也相同 则不重新给他赋值 继续播放
						audios.clear();
						audios.addAll(application.rows);
						sourceType = source;

					}
				} else if (source == 2) { // 离线
					if (source != sourceType || !isSame
							|| audios.size() != application.offRows.size()) {
						audios.clear();
						audios.addAll(application.offRows);
						sourceType = source;
					}
				}
				tb = application.tb;
				// 加载图片
				if (tb.pic != null) {
					imgUrl = CacheManager.getDefaultFileNameGenerator()
							.generate(tb.pic);
					String url;
					if (cache.isExist(imgUrl)) {
						url = FILE + cache.getMediaFile(imgUrl).getAbsolutePath();
					} else {
						url = tb.pic;
					}
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {

								}

								@Override
								public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1,
										Bitmap arg2) {
									// The bitmap is set only on the RemoteViews. It appears once
									// upStatus or upImgStatus next calls notify.
									notificationView.setImageViewBitmap(
											R.id.notification_Img, arg2);
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
				}
				break;
			// Type 1 is the play/pause toggle: playing pauses, paused resumes, and stopped or
			// never-started begins a fresh item.
			case 1:
				// 开始播放
				if (state == STATE_PLAYING) {
					pause();
				} else if (state == STATE_PAUSE) {
					play();
				} else if (state == STATE_STOP || state == STATE_NORMAL) {
					// With no rows the toast shows, but the code still reaches play() below. When
					// audios is also empty, getPlayUrl returns null and only a status broadcast
					// goes out.
					if (application.rows.isEmpty()) {
						Toast.makeText(getApplicationContext(), "正在加载数据 , 请稍后",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(UPDATE_STATUS);
					} else { // 第一次获取 则保存当前数据源
						if (audios.isEmpty()) {
							audios.addAll(application.rows);
						}
					}
					if (application.mark != null) {
						// The mark is cleared after use, so it is applied only once.
						play(getPositionById(application.mark.article),
								application.mark.time);
						// 使用后置空
						application.mark = null;
					} else { // 选择播放
						// Without a bookmark, playback starts at the first item from 0 ms.
						play(0, 0);
					}
				}
				break;
			case 2:
				// 上一首
				if (application.rows.isEmpty()) {
					Toast.makeText(getApplicationContext(), "正在加载数据 , 请稍后",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(UPDATE_STATUS);
				}
				if (audios.isEmpty()) {
					if (!application.rows.isEmpty()) {
						audios.addAll(application.rows);
					}
				}
				playPrevious();
				break;
			case 3:
				// 下一首
				if (application.rows.isEmpty()) {
					Toast.makeText(getApplicationContext(), "正在加载数据 , 请稍后",
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(UPDATE_STATUS);
				}
				if (audios.isEmpty()) {
					if (!application.rows.isEmpty()) {
						audios.addAll(application.rows);
					}
				}

				playNext();
				break;
			// Type 4 seeks to "time" in ms. While playing it seeks live. In other states it
			// restarts currentMusic at that offset, which onPrepared applies. During PREPARE the
			// request is dropped.
			case 4:
				int curTime = intent.getIntExtra("time", 0);
				if (mediaPlayer != null) {
					if (STATE_PLAYING == state) {
						mediaPlayer.seekTo(curTime);
					} else if (STATE_PREPARE != state && STATE_PLAYING != state) {
						if (audios != null && !audios.isEmpty()) {
							play(currentMusic, curTime);
						}
					}
				}
				break;
			case 9:// 要播放新的音频
				// An unknown id, or 0, makes getPositionById return index 0, so the first item
				// plays.
				int rowid = intent.getIntExtra("row_id", 0);
				play(getPositionById(rowid), 0);
				break;
			// Type 8 re-sends the current information: duration and status while playing, or
			// duration and position while paused. Duration is sent only once toUpdateDuration has
			// stored a non-zero value.
			case 8: // 发送一次持续播放的数据
				if (state == STATE_PLAYING) {
					if(duration != 0){
						handler.sendEmptyMessage(UPDATE_DURATION);				
						handler.sendEmptyMessage(UPDATE_STATUS);
					}
				} else if (state == STATE_PAUSE) {
					if(duration != 0){
						toUpdateDuration();
					}
					// A paused player's position is sent directly here, because toUpdateProgress
					// reports only while playing.
					int progress = mediaPlayer.getCurrentPosition();
					Intent mIntent = new Intent(DRUATION_PROGRESS);
					mIntent.putExtra(DRUATION_PROGRESS, progress);
					broadManager.sendBroadcast(mIntent);
				}
				break;
			case 5:
				stop();
				break;
			case 6: // 结束播放服务
				// Type 6 drops foreground status and asks the service to stop. onDestroy then
				// stops and releases the player and writes the resume record.
				stopForeground(true);
				stopSelf();
				break;
			case 7:
				// Type 7 only resumes from PAUSE. Every other state ignores it.
				play();
				break;
			case 11:// 改变模式为离线播放模式
				// Type 11 reloads the offline list only while offline is the active source, then
				// rebroadcasts duration, whose "st" flag depends on the new list size.
				if (sourceType == 2) {// 是离线模式 才添加列表
					audios.clear();
					audios.addAll(application.offRows);
					handler.sendEmptyMessage(UPDATE_DURATION);
				}
				break;
			default:
				break;
			}
		}
		startForeground(NOTIFICATION_TAG, notification);
		return START_NOT_STICKY;
	}

	/**
	 * 刷新播放进度
	 */
	public static final String DRUATION_PROGRESS = "DRUATION_PROGRESS ";

	/**
	 * Reads the position in ms, broadcasts it and reposts itself after 1000 ms. The loop ends when
	 * state leaves PLAYING, or when pause, next or previous removes the pending message. Example:
	 * 95 s into an item, the extra carries 95000.
	 */
	private void toUpdateProgress() {
		if (mediaPlayer != null && state == STATE_PLAYING) {
			progress = mediaPlayer.getCurrentPosition();
			Intent intent = new Intent(DRUATION_PROGRESS);
			intent.putExtra(DRUATION_PROGRESS, progress);
			broadManager.sendBroadcast(intent);
			handler.sendEmptyMessageDelayed(TRAIN_MUSIC, 1000);
		}
	}

	/**
	 * 刷新总时长及名称
	 */
	public static final String ALL_DURATION = " ALL_DURATION";
	public static final String TRAIN_DATA = "TRAIN_DATA";

	/**
	 * Sends the player's duration in ms with the current row's id and name. "st" is 3 for a
	 * one-item list, 1 at the first index, 2 at the last, and absent in between. Example: with 5
	 * items, index 4 gives st 2 and index 2 gives none.
	 */
	private void toUpdateDuration() {
		if (mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
			Intent intent = new Intent(ALL_DURATION);
			intent.putExtra(ALL_DURATION, duration);
			intent.putExtra("articId", row.id);
			intent.putExtra("articName", row.article_name);
			if (audios.size() == 1) {
				intent.putExtra("st", 3);// 单独的一首歌曲
			} else {
				if (currentMusic == 0) {
					intent.putExtra("st", 1);// 第一首
				} else if ((currentMusic + 1) == audios.size()) {
					intent.putExtra("st", 2);// 最后一首
				}
			}
			broadManager.sendBroadcast(intent);
		}
		
	}

	private void toUpdateCurrentMusic() {
	}

	/**
	 * Binding returns null, so clients can drive the service only through start intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 应该将播放器的数据进行检索 并保存
		// stop() below sets the stopped state, so the state the app was left in is kept first.
		int left = state;
		if (mediaPlayer != null) {
			stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}
		if (share != null && tb != null) {
			// A record is written only if playback was not paused at destroy time and the loop
			// reported some progress. progress is the last value from the one-second loop, so it
			// can trail the real position by up to a second. Otherwise isRecord is set to false.
			if (left != STATE_PAUSE && progress != 0) {
				share.write("isRecord", true);
				share.write("bookName", tb.name);
				share.write("bookId", tb.id);
				share.write("type", tb.type);
				share.write("size", tb.section);
				share.write("score", (float) tb.score);
				share.write("authorName", tb.authorName);
				share.write("artic", row.id);
				share.write("curPosition", row.article_name);
				share.write("duration", progress);
				share.write("img", tb.pic);
			} else {
				share.write("isRecord", false);
			}
		}
		if(kill != null){
			unregisterReceiver(kill);
		}
		audios = null;
	}

	public static final String BUFF_UPDATE = "BUFF_UPDATE ";

	/**
	 * Broadcasts a buffering percentage from 0 to 100. The service itself sends 0 to reset the bar
	 * on stop or skip, and 100 when a local file is used.
	 */
	private void sendUpdate(int precent) {
		Intent intent = new Intent(BUFF_UPDATE);
		intent.putExtra(BUFF_UPDATE, precent);
		broadManager.sendBroadcast(intent);
	}

	public static final String SEND_CONTRAOL = "CONTROAL_SNED";

	/**
	 * Each callback sets state: onPrepared starts playback, completion advances or stops, and an
	 * error marks STOP.
	 */
	private void initMediaPlay() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int precent) {
				sendUpdate(precent);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				// seekTo runs after start with currentPosition, which is 0 for a fresh item and
				// the saved offset in ms for a bookmark or a type 4 request.
				mediaPlayer.start();
				// row was set by getPlayUrl() when this item was chosen, so articId refers to the item
				// being prepared.
				application.articId = row.id; 
				// 将总时长传递
				handler.sendEmptyMessage(UPDATE_DURATION);
				mediaPlayer.seekTo(currentPosition);
				handler.sendEmptyMessage(UPDATE_STATUS);
				handler.sendEmptyMessage(TRAIN_MUSIC);
				// state becomes PLAYING after the status and progress messages are queued. The
				// Handler reads state only when it handles them, later on the same thread, so the
				// broadcast reports 1 and the progress loop runs.
				state = STATE_PLAYING;
				upStatus();
				upImgStatus();
				application.play_State = state;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Advances only while a later item exists. After the last item playback stops.
				if (currentMusic < audios.size() - 1) {
					playNext();
				} else {
					stop();
				}
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Returning true marks every info event as handled. Nothing else is done with
				// them.
				return true;
			}
		});
		// Returning true tells MediaPlayer the error is handled, so OnCompletionListener is not
		// called afterwards for it.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				Log.i("info", "arg1:" + arg1 + " arg2: " + arg2);

				Toast.makeText(getApplicationContext(), "当前章节数据源出现错误",
						Toast.LENGTH_SHORT).show();
				// state moves to STOP directly, without stop(), so a later type 1 starts a fresh
				// item through play(int,int).
				state = STATE_STOP;
				handler.sendEmptyMessage(UPDATE_STATUS);
				return true;
			}
		});
	}

	private TelephonyManager telManager;

	class MyPhoneStateChanged extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// pause() does nothing unless the player is actually playing, so repeated ringing and
			// off-hook events are harmless.
			switch (state) {
			/** 手机空闲 */
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			/** 电话响 */
			case TelephonyManager.CALL_STATE_RINGING:
				pause();
				break;
			/** 通话中 */
			case TelephonyManager.CALL_STATE_OFFHOOK:
				pause();
				break;
			}
		}
	}

	/**
	 * Keeps currentMusic and application.curPositon in step. currentMusic is static, so the index
	 * outlives this instance.
	 */
	private void setCurrentMusic(int pCurrentMusic) {
		// 设置当前的Music
		currentMusic = pCurrentMusic;
		application.curPositon = currentMusic;
		handler.sendEmptyMessage(UPDATE_CURRENTMUSIC);
	}

	private void stopSysMusic() {
		Intent intent = new Intent("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "pause");
		broadManager.sendBroadcast(intent);
	}

	private BookArticleRow row;
	private SharePrefenceUtils share;
	/** 进度 **/
	int progress = 0;

	/**
	 * 播放列表中指定位置的音频
	 * 
	 * @param currentMusic
	 *            音频在列表中的位置
	 * @param pCurrentPosition
	 *            需要播放的进度
	 */
	private void play(int currentMusic, int pCurrentPosition) {
		// 判断当前状态
		String url = getPlayUrl(currentMusic);
		// A null URL means getPlayUrl rejected the index or the network rule. The index, player
		// and state stay untouched, and only the status is rebroadcast.
		if (url == null) {
			handler.sendEmptyMessage(UPDATE_STATUS);
			return;
		}
		setCurrentMusic(currentMusic);
		stopSysMusic();

		currentPosition = pCurrentPosition;
		// reset returns the player to idle, which setDataSource requires even when the previous
		// item is still playing.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
			// PREPARE marks the wait for prepareAsync. Type 4 ignores seeks during it, and
			// onPrepared replaces it with PLAYING.
			state = STATE_PREPARE;
			mediaPlayer.prepareAsync();
		} catch (IOException e1) {
		}

	}

	/**
	 * play()前:进行是否为暂停判断
	 */
	private synchronized void play() {
		// Resume applies only to PAUSE. It restarts the one-second progress loop that pause()
		// removed.
		if (mediaPlayer != null && state == STATE_PAUSE) {
			mediaPlayer.start();
			state = STATE_PLAYING;
			application.play_State = state;
			handler.sendEmptyMessage(TRAIN_MUSIC);
			upImgStatus();
			handler.sendEmptyMessage(UPDATE_STATUS);
		}
	}

	/**
	 * Checks isPlaying() rather than state, so a player that is still preparing is not paused. The
	 * "stopmusic" broadcast carries type 2 here and type 1 from stop().
	 */
	public synchronized void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			Intent stopMusic = new Intent("stopmusic");
			stopMusic.putExtra("type", 2);
			broadManager.sendBroadcast(stopMusic);
			state = STATE_PAUSE;
			upImgStatus();
			application.play_State = state;
			handler.sendEmptyMessage(UPDATE_STATUS);
			handler.removeMessages(TRAIN_MUSIC);
		}
	}

	/**
	 * The state guard makes repeated calls no-ops. stop followed by reset returns the player to
	 * idle, the buffering bar goes to 0, and the notification is cancelled.
	 */
	public synchronized void stop() {
		// 停止
		if (mediaPlayer != null && state != STATE_STOP) {
			sendUpdate(0);
			mediaPlayer.stop();
			mediaPlayer.reset();
			state = STATE_STOP;
			application.play_State = state;
			Intent intent = new Intent("stopmusic");
			intent.putExtra("type", 1);
			broadManager.sendBroadcast(intent);
			handler.sendEmptyMessage(UPDATE_STATUS);
			notiManager.cancel(NOTIFICATION_TAG);
		}
	}

	/**
	 * At the last index it only shows a toast and rebroadcasts status. Example: with 10 items and
	 * currentMusic 9, 10 >= 10 blocks the advance. Otherwise it stops the progress loop and clears
	 * buffering before play().
	 */
	private synchronized void playNext() {
		// 下一首
		if (audios != null) {
			if (currentMusic + 1 >= audios.size()) {
				// 如果是播放最后一首在当前的播放类型
				Toast.makeText(getApplicationContext(), "当前已到最后一章",
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(UPDATE_STATUS);
			} else {
				// 移除进度更新
				handler.removeMessages(TRAIN_MUSIC);
				sendUpdate(0);
				// 还原缓冲进度
				play((currentMusic + 1), 0);
			}
		} else {
			Toast.makeText(this, "未设置数据源", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirror of playNext. At index 0, or -1 before anything has played, it stays put.
	 */
	private synchronized void playPrevious() {
		// 上一首
		if (audios != null) {
			if (currentMusic - 1 < 0) {
				Toast.makeText(getApplicationContext(), "当前为第一章",
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(UPDATE_STATUS);
			} else {
				// 移除进度更新
				handler.removeMessages(TRAIN_MUSIC);
				sendUpdate(0);
				// 还原缓冲进度
				play((currentMusic - 1), 0);
			}
		} else {
			Toast.makeText(this, "未设置数据源", Toast.LENGTH_SHORT).show();
		}
	}

	private static final String FILE = "file://";
	private killBroadCast kill;

	/**
	 * Scans audios in order for a matching row id and returns the first hit. An id of 0, no match
	 * or a null list all return 0, so a missing row plays the first item.
	 */
	public int getPositionById(int id) {
		if (audios != null) {
			if (id != 0) {
				int size = audios.size();
				for (int i = 0; i < size; i++) {
					BookArticleRow row = audios.get(i);
					if (row.id == id) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Chooses a source and also sets row, which toUpdateDuration, upStatus, onPrepared and
	 * onDestroy read. With netStatus 0, or 2 while application.isLoading is set, only an existing
	 * local file is allowed. Any other status prefers the local file and otherwise returns
	 * row.audio. An out-of-range index returns null, with a toast only in the first two branches.
	 */
	public String getPlayUrl(int current) {
		String url;
		if (NetStatusReceiver.netStatus == 0) {
			// 没有可用网络 只播放本地文件
			if (audios != null && !audios.isEmpty() && current >= 0 && current < audios.size()) {
				row = audios.get(current);
				// -----------------
				File file;
				if (row.loacalPath == null) {
					file = null;
				} else {
					file = new File(row.loacalPath);
				}
				if (file != null && file.exists()) {
					// Reporting 100 shows a local file as fully buffered, since no buffering
					// callbacks describe it.
					sendUpdate(100);
					return file.getAbsolutePath();
				} else {
					Toast.makeText(this, "当前手机没有可用网络，不能在线播放网络数据",
							Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			Toast.makeText(this, "当前手机没有可用网络，不能在线播放网络数据", Toast.LENGTH_SHORT)
					.show();
			return null;
		} else if (NetStatusReceiver.netStatus == 2 && application.isLoading) {
			// 手机网络 只播放本地文件
			if (audios != null && !audios.isEmpty() && current >= 0 && current < audios.size()) {
				row = audios.get(current);
				// -----------------
				File file;
				if (row.loacalPath == null) {
					file = null;
				} else {
					file = new File(row.loacalPath);
				}
				if (file != null && file.exists()) {
					sendUpdate(100);
					return file.getAbsolutePath();
				} else {
					Toast.makeText(this, "检测当前为手机网络，不能在线播放网络数据",
							Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			Toast.makeText(this, "检测当前为手机网络，不能在线播放网络数据", Toast.LENGTH_SHORT)
					.show();
			return null;
		} else {// 其余情况 本地文件不存在时在线播放
			if ((audios != null && !audios.isEmpty() && current >= 0 && current < audios.size())) {
				row = audios.get(current);
			} else {
				return null;
			}
			File file;
			if (row.loacalPath == null) {
				file = null;
			} else {
				file = new File(row.loacalPath);
			}
			if (file != null && file.exists()) {
				sendUpdate(100);
				return file.getAbsolutePath();
			} else {
				url = row.audio;
			}
		}

		return url;
	}

	/**
	 * Any "killSys" broadcast, including the one from the notification close button, calls
	 * application.exit().
	 */
	class killBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			application.exit();
		}

	}
}
