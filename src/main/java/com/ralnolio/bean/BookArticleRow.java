/*
 * Holds one chapter or episode row plus its download state, and can be passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must always change together. Identity rests on id, bookId
 * and type in both equals and hashCode, while compareTo orders rows by article_index.
 */
package com.ralnolio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookArticleRow extends BaseBean implements Parcelable,
		Comparable<BookArticleRow> {

	public String article_name;
	public int article_index;
	public String audio;
	public String duration;
	public int freeCharge;
	public int kubi;
	public int vip_type;
	public int is_sync;
	public int ul_echo;

	public int type; // 0 book 1 radio
	public long curSize;// 下载开始大小
	public int precent; // 下载百分比

	/*
	 * 0 未下载 1 开始下载 2 暂停 3 下载完成 4. 正在下载
	 */
	public int status;
	public int bookId; // 书籍id 从 1开始到n
	public long totalSize;
	public String bookName;
	public String loacalPath;
	public String boyin_name;
	public int step;

	public int describeContents() {
		return 0;
	}

	public BookArticleRow() {

	}

	/**
	 * Rebuilds a row from a Parcel filled by writeToParcel; fields that writeToParcel does not
	 * write keep their default values.
	 */
	public BookArticleRow(Parcel in) {
		article_name = in.readString();
		article_index = in.readInt();
		audio = in.readString();
		duration = in.readString();
		freeCharge = in.readInt();
		kubi = in.readInt();
		vip_type = in.readInt();
		is_sync = in.readInt();
		ul_echo = in.readInt();

		// 读取顺序须与 writeToParcel 的写入顺序一致
		id = in.readInt();
		bookId = in.readInt();
		type = in.readInt();
		status = in.readInt();
		curSize = in.readLong();
		totalSize = in.readLong();
		precent = in.readInt();
		bookName = in.readString();
		loacalPath = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(article_name);
		dest.writeInt(article_index);
		dest.writeString(audio);
		dest.writeString(duration);
		dest.writeInt(freeCharge);
		dest.writeInt(kubi);
		dest.writeInt(vip_type);
		dest.writeInt(is_sync);
		dest.writeInt(ul_echo);

		dest.writeInt(id);
		dest.writeInt(bookId);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeLong(curSize);
		dest.writeLong(totalSize);
		dest.writeInt(precent);
		dest.writeString(bookName);
		dest.writeString(loacalPath);
	}

	/**
	 * Lets the Android framework recreate single rows and arrays of rows from a Parcel.
	 */
	public static final Creator<BookArticleRow> CREATOR = new Creator<BookArticleRow>() {
		public BookArticleRow createFromParcel(Parcel source) {
			return new BookArticleRow(source);
		}

		public BookArticleRow[] newArray(int size) {
			return new BookArticleRow[size];
		}
	};

	@Override
	public int hashCode() {
		// Mixes only the three fields that equals compares, so equal rows always give equal
		// hashes; for example id 2, bookId 1 and type 0 give 16.
		return id * 3 + bookId * 10 + type * 4;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BookArticleRow) {
			BookArticleRow row = (BookArticleRow) obj;
			if (this.id == row.id && this.bookId == row.bookId
					&& this.type == row.type) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int compareTo(BookArticleRow rhs) {
		int thisIndex = article_index;
		int rhsIndex = rhs.article_index;
		// A negative result puts this row first; for example index 3 against index 5 gives -2.
		return thisIndex - rhsIndex; // 按照章节索引升序排列
	}

}
