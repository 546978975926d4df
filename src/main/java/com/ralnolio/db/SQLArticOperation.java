/*
 * Stores and reads download records for book chapters in the downArtic table and per-book summary
 * rows in downBook, through one shared instance returned by getManager. Each method opens the
 * database via the inherited manager, runs its query or update, closes its cursor and then calls
 * closeDatabase itself. Chapter progress is written by upPrecent and upStatus. upBookSize and
 * deBookSize then recount the chapters with statu 6 into downBook.curDowntotal, which
 * getBookTotal, getBookStatus and searchBook read, so those counts are current only after a
 * recount follows a status change. deleteOffBook also removes the book's .mp3 files from the cache
 * media folder.
 */
package com.ralnolio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.utils.CacheManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 操作下载章节的dao
 * 
 * @see BaseOperator
 */
public class SQLArticOperation extends BaseOperator<BookArticleRow> {
	/**
	 * db中建表的语句
	 */
	String createDownArticl = "create table downArtic(" + "_id"
			+ " integer primary key , book_id integer," + " id integer"
			+ ",article_name varchar" + ",audio varchar"
			+ ",duration varchar" + " , totalSize long"
			+ " , curSize long" + " ,precent integer"
			+ ", type integer" + " , statu integer"
			+ ",localPath integer" + ",artic_index " + ")";

	/**
	 * Shared instance, created on the first getManager call and returned by every later one.
	 */
	private static SQLArticOperation so;

	/**
	 * Private so that instances are obtained only through getManager.
	 */
	private SQLArticOperation() {
		super();
	}

	public static SQLArticOperation getManager() {
		if (so == null) {
			so = new SQLArticOperation();
		}
		return so;
	}

	/**
	 * Supplies the media folder under which deleteOffBook looks for a book's audio files.
	 */
	private CacheManager cache = CacheManager.getManager();

	@Override
	public ArrayList<BookArticleRow> searchList(String tablename) {
		// This overload returns null; only the two-argument form queries the table.
		return null;
	}

	@Override
	public ArrayList<BookArticleRow> searchList(String tablename,
			String[] colums) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// colums supplies the one value bound to the statu <> ? placeholder, so the list holds
		// every chapter whose status differs from that value.
		Cursor cursor = db.rawQuery("select * from " + tablename
				+ " where statu <> ? ", colums);
		ArrayList<BookArticleRow> list = new ArrayList<BookArticleRow>();
		while (cursor.moveToNext()) {
			BookArticleRow roc = new BookArticleRow();
			// Columns are read by position (1 book_id, 2 id, 3 name, 4 audio, and so on up to 13
			// index), so a change in the table's column order shifts these fields.
			roc.bookId = cursor.getInt(1);
			roc.id = cursor.getInt(2);
			roc.article_name = cursor.getString(3);
			roc.audio = cursor.getString(4);
			roc.duration = cursor.getString(5);
			roc.totalSize = cursor.getLong(6);
			roc.curSize = cursor.getLong(7);
			roc.precent = cursor.getInt(8);
			roc.type = cursor.getInt(9);
			roc.status = cursor.getInt(10);
			roc.loacalPath = cursor.getString(11);
			roc.bookName = cursor.getString(12);
			roc.article_index = cursor.getInt(13);
			list.add(roc);
		}
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}

	@Override
	public Cursor searchCursor(String tablename, String[] colums) {
		return null;
	}

	/**
	 * colums must hold the chapter id first and the book id second, matching the two placeholders;
	 * returns true when at least one downArtic row matches.
	 */
	public boolean isExist(String[] colums) {
		SQLiteDatabase db = databaseManager.openDatabase();
		Cursor cursor = db
				.rawQuery(
						"select id from downArtic where id = ? and book_id = ? ",
						colums);
		boolean flag = false;
		if (null != cursor && cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}

	@Override
	public boolean isExist(String tablename, String[] colums, SQLiteDatabase db) {
		// Runs on the database handed in and leaves it open, so the caller keeps control of it;
		// only id is matched.
		Cursor cursor = db.rawQuery("select id from " + tablename
				+ " where id = ?", colums);
		boolean flag = false;
		if (null != cursor && cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	@Override
	public boolean isExist(String tablename, String[] colums) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// Matches on id alone, in whatever table is named; replaceSections uses it on downBook to
		// test for the book row.
		String sql = "select id from " + tablename + " where id = ?";
		Cursor cursor = db.rawQuery(sql, colums);
		boolean flag = false;
		if (null != cursor && cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		databaseManager.closeDatabase();
		return flag;
	}

	/**
	 * Has no body, so a call adds no chapters.
	 */
	@Override
	public void insertDatas(ArrayList<BookArticleRow> list,
			String tablename, int page) {
	}

	/**
	 * 
	 * 匹配相应书籍的章节和数据库的数据
	 * 
	 * @param list
	 *            章节集合
	 * 
	 * @param bookId
	 *            书籍ID
	 * 
	 * 
	 */
	public void replaceSections(ArrayList<BookArticleRow> list, int bookId) {
		// Nothing is merged for a null or empty list, or when bookId is 0.
		if (null == list || list.isEmpty())
			return;
		if (bookId == 0)
			return;
		int statu;
		int precent;
		int curSize;
		int id;
		String localPath;
		int type;
		SQLiteDatabase mDatabase = databaseManager.openDatabase();
		// Stored chapters are looked up only when the book has a downBook row; otherwise the list
		// stays as passed in.
		if (isExist("downBook", new String[] { bookId + "" })) {
			String sql = "select id,book_id ,totalSize ,curSize ,precent,type,statu,localPath,bookName from downArtic where book_id = "
					+ bookId;
			Cursor cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				id = cursor.getInt(0);
				int totalSize = cursor.getInt(2);
				curSize = cursor.getInt(3);
				precent = cursor.getInt(4);
				type = cursor.getInt(5);
				statu = cursor.getInt(6);
				localPath = cursor.getString(7);
				String bookName = cursor.getString(8);
				// Copies stored size, progress, status, type, path and book name onto the first
				// list row with the same chapter id; list rows with no stored chapter keep their
				// values, and stored chapters absent from the list are skipped.
				for (BookArticleRow row : list) {
					if (row.id == id) {
						row.bookId = bookId;
						row.totalSize = totalSize;
						row.bookName = bookName;
						row.status = statu;
						row.precent = precent;
						row.curSize = curSize;
						row.type = type;
						row.loacalPath = localPath;
						break;
					}
				}
			}
			cursor.close();
		}
		databaseManager.closeDatabase();
	}

	/**
	 * Changes only the statu column of the single chapter identified by section id and book id.
	 */
	public void upStatus(int sectionId, int bookId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("statu", status);
		databaseManager.openDatabase().update("downArtic", cv,
				" id = " + sectionId + " and book_id = " + bookId, null);
		databaseManager.closeDatabase();
	}

	/**
	 * 查询下载的书籍
	 * 
	 * @return
	 */
	public ArrayList<TransmissionBean> searchBook() {
		ArrayList<TransmissionBean> list = new ArrayList<TransmissionBean>();
		SQLiteDatabase db = databaseManager.openDatabase();
		// Lists books whose curDowntotal is not 0, reading columns 1 to 7 by position into the
		// bean.
		Cursor cursor = db
				.rawQuery("select * from downBook where curDowntotal != 0 ",
						null);
		while (cursor.moveToNext()) {
			TransmissionBean bean = new TransmissionBean();
			bean.id = cursor.getInt(1);
			bean.type = cursor.getInt(2);
			bean.name = cursor.getString(3);
			bean.pic = cursor.getString(4);
			bean.authorName = cursor.getString(5);
			bean.score = cursor.getDouble(6);
			bean.section = cursor.getInt(7);
			list.add(bean);
		}
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}

	/**
	 * 判断书籍的章节是否已全部下载
	 * 
	 * @return
	 */
	public boolean getBookTotal(int book_id) {
		// True only when the book row exists and its section equals curDowntotal: section 20 with
		// curDowntotal 20 gives true, 20 with 19 gives false, and a missing row gives false.
		boolean flag = true;
		SQLiteDatabase db = databaseManager.openDatabase();
		String sql = "select section,curDowntotal from downBook where id =  "
				+ book_id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int total = cursor.getInt(0);
			int has = cursor.getInt(1);
			cursor.close();
			if (total != has)
				flag = false;
		} else {
			cursor.close();
			flag = false;
		}
		databaseManager.closeDatabase();

		return flag;
	}

	/**
	 * 根据bookId 查找所有状态为完成之后的数据
	 * 
	 * @param tablename
	 * @param bookId
	 * @return
	 */
	public ArrayList<BookArticleRow> searchOffArticByBookId(String tablename,
			int bookId) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// Returns the book's chapters with statu 6, mapped with the same column positions as
		// searchList.
		Cursor cursor = db.rawQuery("select * from " + tablename
				+ " where statu  = 6 and book_id = " + bookId, null);
		ArrayList<BookArticleRow> list = new ArrayList<BookArticleRow>();
		while (cursor.moveToNext()) {
			BookArticleRow roc = new BookArticleRow();
			roc.bookId = cursor.getInt(1);
			roc.id = cursor.getInt(2);
			roc.article_name = cursor.getString(3);
			roc.audio = cursor.getString(4);
			roc.duration = cursor.getString(5);
			roc.totalSize = cursor.getLong(6);
			roc.curSize = cursor.getLong(7);
			roc.precent = cursor.getInt(8);
			roc.type = cursor.getInt(9);
			roc.status = cursor.getInt(10);
			roc.loacalPath = cursor.getString(11);
			roc.bookName = cursor.getString(12);
			roc.article_index = cursor.getInt(13);
			list.add(roc);
		}
		cursor.close();
		databaseManager.closeDatabase();
		return list;
	}

	public int deleteSection(String tablename, String[] colums) {
		// tablename is ignored; rows are removed from downArtic with colums read as id then
		// book_id, and the count of removed rows is returned.
		int id = databaseManager.openDatabase().delete("downArtic",
				"id = ? and book_id = ?", colums);
		databaseManager.closeDatabase();
		return id;
	}

	public void upBookSize(int bookId) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// Recounts the book's downArtic rows with statu 6 and stores the count in
		// downBook.curDowntotal; five such chapters set it to 5.
		db.beginTransaction();
		db.execSQL("update downBook set curDowntotal = "
				+ "(select count(_id) from downArtic where book_id = " + bookId
				+ " and statu = 6 )" + " where id = " + bookId);
		
		
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseManager.closeDatabase();
	}

	public void deBookSize(int bookId) {
		SQLiteDatabase db = databaseManager.openDatabase();
		db.beginTransaction();
		// Same recount as upBookSize, followed by removing the book row if the new count is 0;
		// both statements run in one transaction, so the delete sees the updated count.
		db.execSQL("update downBook set curDowntotal = "
				+ "(select count(_id) from downArtic where book_id = " + bookId
				+ " and statu = 6 )" + " where id = " + bookId );
		db.delete("downBook", "id = " + bookId +" and curDowntotal = 0 ", null);
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseManager.closeDatabase();
	}

	public void upPrecent(int sectionId, int bookId, int flag, int precent,
			long curSize, long totalSize) {
		// flag is written as the chapter's statu, together with the percentage and both byte
		// counts.
		SQLiteDatabase db = databaseManager.openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("precent", precent);
		cv.put("curSize", curSize);
		cv.put("statu", flag);
		cv.put("totalSize", totalSize);
		db.update("downArtic", cv, "id = ? and book_id = ?", new String[] {
				sectionId + "", bookId + "" });
		databaseManager.closeDatabase();
	}

	public void deleteSections(int id, int Bookid) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// Same row selection as deleteSection, with the ids concatenated into the SQL instead of
		// bound.
		db.delete("downArtic", " id = " + id + " and book_id = " + Bookid, null);
		databaseManager.closeDatabase();
	}

	/**
	 * 根据bookId检索书籍状态
	 * 
	 * @param bookId
	 * @return
	 */
	public int getBookStatus(int bookId) {
		SQLiteDatabase db = databaseManager.openDatabase();
		String sql = "select downAll,section,curDowntotal from downBook  where id = "
				+ bookId;
		Cursor cursor = db.rawQuery(sql, null);
		// Result is 0 when the book has no row, 3 when section equals curDowntotal, and otherwise
		// the stored downAll value.
		int status = 0;
		if (cursor.moveToNext()) {
			int section = cursor.getInt(1);
			int hasDownTotal = cursor.getInt(2);
			if (section == hasDownTotal) {
				status = 3;
			} else {
				status = cursor.getInt(0);
			}
		}
		cursor.close();
		databaseManager.closeDatabase();
		return status;
	}

	public boolean deleteOffBook(int bookId, String bookName) {
		SQLiteDatabase db = databaseManager.openDatabase();
		// Removes the book row but only its statu 6 chapters; chapters in other states stay in
		// downArtic.
		db.delete("downBook", " id = " + bookId, null);
		db.delete("downArtic", "book_id = " + bookId + " and statu = 6", null);
		databaseManager.closeDatabase();
		// The book's audio is looked for in a subfolder named after bookName; only .mp3 files
		// directly inside it are deleted, and the folder itself is kept.
		File file = new File(cache.getMediaFile(), bookName);
		if (file.exists()) {
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".mp3");
				}
			};
			for (File f : file.listFiles(filter)) {
				f.delete();
			}
			// Returns true whether or not the folder exists.
			return true;
		}else{
			return true;
		}
	}

	@Override
	protected boolean deleteOutData(String tablename, String[] tag) {
		// Chapters have no expiry handling here; the method only returns false.
		return false;
	}
}
