/*
 * Checks that SQLBookOperator keeps cached book pages apart by type and key, reads them back in
 * insertion order, and that deleteOutData removes them only once their age passes the limit for
 * the current network state. The subclass Later moves the clock that getSysTime reports, so a test
 * can jump ahead in time without waiting. The network state is set through the static
 * NetStatusReceiver.netStatus field. Each test sets that field before it checks deleteOutData, so
 * it can rely on the value.
 */
package com.ralnolio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ralnolio.bean.BookDetailBean;
import com.ralnolio.broadcast.NetStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SQLBookOperatorTest {

	/**
	 * The inserts run while shift is still 0, so rows are stamped with the real time. Raising
	 * shift afterwards makes deleteOutData see that many milliseconds as having passed.
	 */
	static class Later extends SQLBookOperator {
		long shift;
		Later(int type) { super(type); }
		@Override protected long getSysTime() { return System.currentTimeMillis() + shift; }
	}

	/**
	 * Ids run from `from` to from+n-1. For example, page(1, 3) gives ids 1, 2 and 3 named book1 to
	 * book3, which all repeat ids already stored by page(1, 15).
	 */
	private ArrayList<BookDetailBean> page(int from, int n) {
		ArrayList<BookDetailBean> list = new ArrayList<BookDetailBean>();
		for (int i = from; i < from + n; i++) {
			BookDetailBean b = new BookDetailBean();
			b.id = i;
			b.book_name = "book" + i;
			b.book_score = 4.5;
			list.add(b);
		}
		return list;
	}

	@Test
	public void storesPageByTypeAndDropsItAfterTheNetworkTimeOut() {
		Later books = new Later(-3);
		books.insertDatas(page(1, 15), "offBook", 40);
		books.insertDatas(page(1, 3), "offBook", 40); // a repeated page adds nothing
		new SQLBookOperator(5).insertDatas(page(100, 2), "offBook", 2);

		ArrayList<BookDetailBean> read = books.searchList("offBook");
		assertEquals(15, read.size());
		// The first row read back is the first one inserted.
		assertEquals("book1", read.get(0).book_name);
		// The third argument of insertDatas (40) comes back from getTotal as the overall total,
		// separate from the 15 rows actually stored.
		assertEquals(40, books.getTotal());

		NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_WIFI;
		books.shift = 9 * 60 * 1000; // within WiFi's ten minutes
		// The array holds the type, as text, whose rows may be removed.
		assertFalse(books.deleteOutData("offBook", new String[] { "-3" }));
		books.shift = 11 * 60 * 1000;
		assertTrue(books.deleteOutData("offBook", new String[] { "-3" }));
		assertEquals(0, books.searchList("offBook").size());
		assertEquals(2, new SQLBookOperator(5).searchList("offBook").size());
		// These reads are not asserted. They run only so the check below covers every operator's
		// open and close.
		new SQLRadioOperation(5).searchList("offRadio");
		new SQLScenceOperator(5).searchList("offScence", null);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // every read closed what it opened
		DatabaseManager.getInstance().closeDatabase();
		assertFalse(db.isOpen());
	}

	@Test
	public void mobileKeepsRowsLongerAndNoNetworkKeepsThem() {
		Later books = new Later(-3);
		books.insertDatas(page(1, 2), "offBook", 2);
		NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_MOBILE;
		books.shift = 20 * 60 * 1000;
		assertFalse(books.deleteOutData("offBook", new String[] { "-3" }));
		NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_INAVAILABLE;
		books.shift = 24L * 60 * 60 * 1000;
		assertFalse(books.deleteOutData("offBook", new String[] { "-3" }));
		assertEquals(2, books.searchList("offBook").size());
	}
}
