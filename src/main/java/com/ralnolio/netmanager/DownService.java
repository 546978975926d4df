/*
 * Receives download commands as the "type" int extra (constants 1 to 10) and forwards them to the
 * DownLoadManager singleton, using application.rows and the book bean as the current book. The
 * manager comes from getManager in onCreate, so DownLoadManager.initable must have run first.
 * After each non-null command a polling loop starts: NotificationStatus broadcasts NOTI_STATUS and
 * re-posts itself every 800 ms while any queued task is preparing or downloading. isWifi gates
 * adding and starting tasks on login and network state, and onDestroy pauses active downloads.
 */
package com.ralnolio.netmanager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.broadcast.NetStatusReceiver;

public class DownService extends Service {
	public static final int PUT_ARTIC = 1;
	public static final int REMOVE_ARTIC = 2;
	public static final int PUT_BOOK = 3;
	public static final int REMOVE_BOOK = 4;
	public static final int START_ARTIC = 5;
	public static final int PAUSE_ARTIC = 6;
	public static final int START_ALL = 7;
	public static final int PAUSE_ALL = 8;
	public static final int REMOVE_ALL = 9;
	public static final int KILL_SELF = 10;
	public static final String NOTI_STATUS = "notificationStatus";
	public static final int NOTI_START = 200;
	public DownLoadManager downManager;
	public AudioApplication application;
	public TransmissionBean bean;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case NOTI_START:
				NotificationStatus();
				break;
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		downManager = DownLoadManager.getManager();
		application = (AudioApplication) getApplication();
		// Taken once in onCreate; the service handles many commands, so a later reassignment of
		// application.tb is not seen by the bean-based commands.
		bean = application.tb;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			switch (intent.getIntExtra("type", 0)) {
			case PUT_ARTIC:
				// A missing articId defaults to 0 and normally matches no row, which gives the
				// "choose a chapter" toast; the book id that getRowById sets is then overwritten
				// with bean.id.
				if (isWifi()) {
					int articId = intent.getIntExtra("articId", 0);
					BookArticleRow row = getRowById(articId);
					if (row != null) {
						row.bookId = bean.id;
						row.bookName = bean.name;
						boolean flag = downManager.put(row);
						if (flag)
							Toast.makeText(getApplicationContext(), "添加成功",
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(),
									"添加失败,已存在任务", Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(getApplicationContext(),
								"添加失败,请选择需要下载章节", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case REMOVE_ARTIC:
				int artic = intent.getIntExtra("articId", 0);
				int bid = intent.getIntExtra("bookId", 0);
				// Missing extras default to 0 and the command is then ignored.
				if (artic != 0 && bid != 0) {
					downManager.remove(artic, bid);
				}
				break;
			case PUT_BOOK:
				// Queues the whole book only once chapter rows are loaded.
				if (application.rows != null && !application.rows.isEmpty())
				downManager.putByBook(application.rows);
				break;
			case REMOVE_BOOK:
				downManager.removeByBook(bean.id);
				break;
			case START_ARTIC:
				if (isWifi()) {
					int aid = intent.getIntExtra("articId", 0);
					int bookid = intent.getIntExtra("bookId", 0);
					if (aid != 0 && bookid != 0) {
						downManager.start(aid, bookid);
					}
				}
				break;
			case PAUSE_ARTIC:
				int pauseArtic = intent.getIntExtra("articId", 0);
				int pauseBook = intent.getIntExtra("bookId", 0);
				if (pauseArtic != 0 && pauseBook != 0) {
					downManager.stop(pauseArtic, pauseBook);
				}
				break;
			case START_ALL:
				if (isWifi()) {
					downManager.startAll();
				}
				break;
			case PAUSE_ALL:
				downManager.stopAll();
				break;
			case REMOVE_ALL:
				downManager.removeAll();
				break;
			case KILL_SELF:
				stopSelf();
				break;
			default:
				break;
			}
			// Runs for every non-null intent, KILL_SELF included; startHandler posts only when no
			// NOTI_START is pending, so only one polling loop runs.
			startHandler();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startHandler() {
		if (!handler.hasMessages(NOTI_START))
			handler.sendEmptyMessage(NOTI_START);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void NotificationStatus() {
		Intent intent = new Intent(NOTI_STATUS);
		sendBroadcast(intent);
		if (downManager.getDownQueue() != null
				&& !downManager.getDownQueue().isEmpty()) {
			for (XutlsDown down : downManager.getDownQueue()) {
				if (down.getRow().status == DownLoadManager.STATE_PREPARE
						|| down.getRow().status == DownLoadManager.STATE_DOWING) {
					// The broadcast goes out on every tick, but the next tick is scheduled only
					// while some task has status 1 or 3, so the loop stops by itself.
					handler.sendEmptyMessageDelayed(NOTI_START, 800);
					break;
				}
			}
		}

	}

	/**
	 * Returns the first matching row in application.rows and stamps it with the current book's
	 * name and id; returns null if no row matches.
	 */
	private BookArticleRow getRowById(int aid) {
		if (application.rows != null && !application.rows.isEmpty()) {
			for (BookArticleRow row : application.rows) {
				if (row.id == aid) {
					row.bookName = application.tb.name;
					row.bookId=application.tb.id;
					return row;
				}
			}
		}
		return null;
	}

	public void onDestroy() {
		downManager.stopAll();
		super.onDestroy();
	}

	/**
	 * No token opens LoginActivity (NEW_TASK is needed when starting from a service); netStatus 0
	 * refuses; isLoading false allows; isLoading true with netStatus 2 refuses; any other case
	 * allows. Example: token set, netStatus 2, isLoading true gives false.
	 */
	public boolean isWifi() {
		if (TextUtils.isEmpty(application.token)) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.putExtra("type", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			return false;
		} else if (NetStatusReceiver.netStatus == 0) {
			Toast.makeText(this, "当前手机没有可用网络，不能下载", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!application.isLoading) {
			return true;
		} else if (NetStatusReceiver.netStatus == 2) {
			Toast.makeText(this, "检测当前为手机网络，不能下载", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
}
