/*
 * Downloads one chapter's audio to a temporary file inside a per-book media folder. Progress is
 * kept in the BookArticleRow and copied into the downBook and downArtic tables through
 * SQLArticOperation. The constructor works out the target path, inserts the database rows and
 * starts the download unless the row is paused. After that, startDown, stop and cancel all work
 * through the same HttpHandler. The download callbacks move row.status from prepare to downloading
 * and then to success or error, and report the outcome to an optional CallBack.
 */
package com.ralnolio.netmanager;

import android.content.ContentValues;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.utils.CacheManager;
import com.ralnolio.utils.VolleyUtils;

import java.io.File;
import java.io.IOException;

/**
 * 下载
 */

public class XutlsDown {
	private HttpUtils client = null;
	/**
	 * Set on each startDown call; stop and cancel use it to abort the transfer, and it stays null
	 * if no download was ever started.
	 */
	public HttpHandler<File> handler;
	private BookArticleRow row;
	private AudioApplication application;
	private SQLArticOperation so;
	private CallBack call;
	private int bookId;
	private int articId;
	private String token;
	private String path;
	private CacheManager cacheManager;
	/**
	 * Final .mp3 location. It stays null when bookName or audio is null or the path falls outside
	 * the media folder; path is then null too, so startDown does nothing.
	 */
	File aimFile;
	String msg = "\thttp://api.listenhub.example/api.php?&agent=v2&act=book_detail&oprate=book_add_download&book_id=4709&article_id=203709&down_direct=1&down_type=1&token=YOUR_TOKEN";
	private String url = "https://api.listenhub.example/api.php?&agent=v2&act=book_detail&oprate=book_add_download&book_id=%d&article_id=%d&down_type=1&type=%s&token=%s";

	interface CallBack {
		public void downSuccess(int articId, int bookId);

		public void downError(int articId, int bookId);
	}

	public XutlsDown(BookArticleRow row, SQLArticOperation so,
			AudioApplication application, HttpUtils client) {
		aimFile = null;
		this.row = row;
		this.articId = row.id;
		this.bookId = row.bookId;
		this.so = so;
		token = application.token;
		this.client = client;
		this.application = application;
		// 在构造函数中，初始化数据库
		if (row.bookName != null && row.audio != null) {
			cacheManager = CacheManager.getManager();
			cacheManager.getMediaFile();
			File mediaDir = new File(cacheManager.getMediaFile(), "");
			File file = new File(cacheManager.getMediaFile(), row.bookName);
			File target = new File(file, row.article_name + ".mp3");

			// Both the book folder and the .mp3 must resolve inside the media folder, so names
			// containing separators or '..' cannot place files elsewhere; if either check fails,
			// no rows are inserted.
			if (isWithin(mediaDir, file) && isWithin(mediaDir, target)) {
				if (!file.exists()) {
					file.mkdirs();
				}

				path = file.getAbsolutePath();
				aimFile = target;
				// Passing 0 stores downAll as 0 when a new book row is created.
				insertData(0);
			}
		}
		// A paused row is restored without downloading; startDown must be called later to resume
		// it.
		if (row.status != DownLoadManager.STATE_PAUSE) {
			startDown();
		}

	}

	/**
	 * Returns true only when target's canonical path lies strictly below base: with base /m,
	 * /m/b/x.mp3 passes but /m itself and /m2/x fail because of the appended separator. An
	 * IOException counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A null listener is ignored and any earlier one is kept; returns this so calls can be
	 * chained.
	 */
	public XutlsDown setDownSuccessListener(CallBack call) {
		if (call != null)
			this.call = call;
		return this;
	}

	@SuppressWarnings("deprecation")
	public void startDown() {

		row.status = DownLoadManager.STATE_PREPARE;

		if (row != null && path != null) {

			// Writes to <path>/<article_name>.temp, the same name that cancel deletes; the
			// finished file is renamed to aimFile on success.
			handler = client.download(row.audio, path + "/" + row.article_name
					+ ".temp", true, false, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

					row.status = DownLoadManager.STATE_SUCCESS;
					// 通知服务器下载完成
					VolleyUtils.getVolleyUtils().requestMsg(
							String.format(url, row.bookId, row.id, row.type,
									token), new VolleyUtils.CallMessage() {

								@Override
								public void getMessage(int stutusCode,
										String message) {

								}

								@Override
								public void getErrorMessage(int stutusCode,
										String message) {

								}

							}, "ABC");

					// The database work runs on a new thread: the chapter is marked successful,
					// and the book size is updated only if a downBook row exists for it.
					new Thread() {
						public void run() {
							so.upStatus(row.id, row.bookId, DownLoadManager.STATE_SUCCESS);
							if (so.isExist("downBook",
									new String[] { row.bookId + "" })) {

								// 如果存在bookId
								so.upBookSize(row.bookId);
							}
						};
					}.start();

					// The listener runs before the temporary file is renamed, so when it runs,
					// aimFile and row.loacalPath may not yet point at the finished file.
					if (call != null)
						call.downSuccess(articId, bookId);
					arg0.result.renameTo(aimFile);
					row.loacalPath = aimFile.getAbsolutePath();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					row.status = DownLoadManager.STATE_ERROR;
					// The chapter's row goes, so the chapter can be added again.
					so.deleteSections(articId, bookId);
					Toast.makeText(application, row.bookName + ": "
							+ row.article_name + "下载出现错误", Toast.LENGTH_SHORT)
							.show();
					if (call != null)
						call.downError(row.id, row.bookId);
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. If total is 0, the
					// division yields Infinity or NaN, which the int cast turns into
					// Integer.MAX_VALUE or 0.
					row.precent = (int) (current * 1.0 / total * 100);
					row.totalSize = total;
					row.curSize = current;
					so.upPrecent(row.id, row.bookId, DownLoadManager.STATE_DOWING, row.precent,
							row.curSize, row.totalSize);
				}

				@Override
				public void onStart() {
					row.status = DownLoadManager.STATE_DOWING;
					super.onStart();
					// Saves the current progress with the downloading state as soon as the
					// transfer begins.
					so.upPrecent(row.id, row.bookId, DownLoadManager.STATE_DOWING, row.precent,
							row.curSize, row.totalSize);
				}
			});
		}

	}

	/**
	 * 暂停
	 */
	public void stop() {
		if (handler != null) {
			handler.cancel();
		}

		// Saves the paused state together with the last known progress, so a later startDown can
		// continue from the same row.
		so.upPrecent(row.id, row.bookId, DownLoadManager.STATE_PAUSE, row.precent, row.curSize,
				row.totalSize);
		row.status = DownLoadManager.STATE_PAUSE;
	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		// Finished downloads are left alone. Otherwise the transfer is aborted, the temporary file
		// is removed, and the chapter row and the book size are rolled back.
		if (row.status != DownLoadManager.STATE_SUCCESS) {
			if (handler != null) {
				handler.cancel();
			}
			row.status = 0;
			File deleFile = new File(path + "/" + row.article_name + ".temp");
			if (deleFile.exists()) {
				deleFile.delete();
			}

			so.deleteSections(articId, bookId);
			so.deBookSize(row.bookId);
		}

	}

	public int getArticId() {
		return articId;
	}

	public int getBookId() {
		return bookId;
	}

	public BookArticleRow getRow() {
		return row;
	}

	/**
	 * Adds the book row from application.tb only if no downBook row has row.bookId, and the
	 * chapter row only if none matches both its id and bookId, so repeated calls add no
	 * duplicates. aimFile must be set, because its path is stored as localPath.
	 */
	public void insertData(int tag) {
		if (!so.isExist("downBook", new String[] { row.bookId + "" })) {

			ContentValues cv = new ContentValues();
			TransmissionBean tb = application.tb;
			cv.put("id", tb.id);
			cv.put("type", tb.type);
			cv.put("name", tb.name);
			cv.put("pic", tb.pic);
			cv.put("author_name", tb.authorName);
			cv.put("score", tb.score);
			cv.put("section", tb.section);
			cv.put("curDowntotal", 0);
			cv.put("downAll", tag);
			so.insertData("downBook", cv);
		}

		if (!so.isExist(new String[] { row.id + "", row.bookId + "" })) {
			ContentValues cv = new ContentValues();
			cv.put("book_id", row.bookId);
			cv.put("id", row.id);
			cv.put("article_name", row.article_name);
			cv.put("audio", row.audio);
			cv.put("duration", row.duration);
			cv.put("totalSize", row.totalSize);
			cv.put("curSize", row.curSize);
			cv.put("precent", row.precent);
			cv.put("type", row.type);
			cv.put("statu", row.status);
			cv.put("bookName", row.bookName);
			cv.put("localPath", aimFile.getAbsolutePath());
			cv.put("artic_index", row.article_index);
			so.insertData("downArtic", cv);
		}
	}
}
