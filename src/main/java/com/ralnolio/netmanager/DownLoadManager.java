/*
 * Keeps a singleton queue of XutlsDown tasks, one per chapter, identified by the chapter id
 * together with the book id, and all tasks share one HttpUtils client. initable must run before
 * getManager returns anything but null; the constructor refills the queue from the downArtic rows
 * returned by searchList with STATE_SUCCESS as the argument. Tasks report back through downSuccess
 * and downError, which remove them from the queue; a success for the book in application.tb also
 * adds the row to application.offRows in sorted order. putByBook sets downAll to 1 in downBook,
 * and removeByBook sets it back to 0.
 */
package com.ralnolio.netmanager;

import android.content.ContentValues;
import android.content.Intent;

import com.lidroid.xutils.HttpUtils;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.bean.BookArticleRow;
import com.ralnolio.bean.TransmissionBean;
import com.ralnolio.db.SQLArticOperation;
import com.ralnolio.sound.SoundServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DownLoadManager implements XutlsDown.CallBack{

	/**
	 * Codes stored in BookArticleRow.status; startAll, stopAll and DownService's polling read
	 * them.
	 */
	public static final int STATE_PREPARE=1;// 准备下载
	public static final int STATE_DOWING=3;
	public static final int STATE_PAUSE=4;
	public static final int STATE_SUCCESS=6;
	public static final int STATE_CANCEL=5;
	public static final int STATE_ERROR=7;
	private static DownLoadManager manager;
	private ArrayList<XutlsDown>downQueue;
	private AudioApplication application;
	private SQLArticOperation so;
	private HttpUtils client;
	public ArrayList<XutlsDown> getDownQueue() {
		return downQueue;
	}
	private DownLoadManager(AudioApplication audio) {
		application=audio;
		downQueue = new ArrayList<XutlsDown>();
		so = SQLArticOperation.getManager();
		// One client for every task, limited to two request threads.
		client=new HttpUtils().configRequestThreadPoolSize(2);
		ArrayList<BookArticleRow> rows=so.searchList("downArtic", new String[]{STATE_SUCCESS+""});
		for(BookArticleRow row:rows){
			XutlsDown download=new XutlsDown(row, so, application,client);
			download.setDownSuccessListener(this);
			downQueue.add(download);
		}
	}

	/**
	 * Only the first call creates the manager; later calls ignore their argument.
	 */
	public static void initable(AudioApplication audio) {
		if (manager == null) {
			manager = new DownLoadManager(audio);
		}
	}

	public static DownLoadManager getManager() {
		return manager;
	}

	/**
	 * Linear scan for the first task matching both the chapter id and the book id; returns null if
	 * none matches.
	 */
	private XutlsDown serch(int id, int bid) {
		XutlsDown content = null;
		if (downQueue != null && !downQueue.isEmpty()) {
			for (XutlsDown down : downQueue) {
				if (down.getArticId() == id && down.getBookId() == bid) {
					content = down;
					break;
				}
			}
		}
		return content;
	}
	/**
	 * Checks the database through so, not the in-memory queue.
	 */
	private boolean isExist(int id,int bid){
		return so.isExist(new String[]{id+"",bid+""});
	}
	public void putByBook(ArrayList<BookArticleRow> list) {
		// Inserts a downBook row for application.tb, or only sets downAll to 1 if the row exists;
		// then every row is stamped with that book's id, name and type before queueing.
		if(!so.isExist("downBook",new String[]{application.tb.id+""})){
			ContentValues values = new ContentValues();
			TransmissionBean tb=application.tb;
			values.put("id", tb.id);
			values.put("type", tb.type);
			values.put("name", tb.name);
			values.put("pic", tb.pic);
			values.put("author_name", tb.authorName);
			values.put("score", tb.score);
			values.put("section", tb.section);
			values.put("curDowntotal", 0);
			values.put("downAll", 1);
			so.insertData("downBook", values);
		}else{
			ContentValues values = new ContentValues();
			values.put("downAll", 1);
			so.upData("downBook", values,"id =  "+ application.tb.id,null);
		}
		TransmissionBean tb=application.tb;
		for(BookArticleRow row:list){
			row.bookId=tb.id;
			row.bookName=tb.name;
			row.type=tb.type;
			put(row);
		}
	}
	
	/**
	 * Returns false when the database already holds this chapter and book pair; the queue itself
	 * is not checked.
	 */
	public boolean put(BookArticleRow row){
		boolean result=false;
		if(!isExist(row.id, row.bookId)){
			XutlsDown download=new XutlsDown(row, so, application,client);
			download.setDownSuccessListener(this);
			downQueue.add(download);
			result=true;
		}
		return result;
	}

	public boolean stop(int id, int bid) {
		boolean success = false;
		XutlsDown down = serch(id, bid);
		if (down != null) {
			down.stop();
			success = true;
		}
		return success;
	}

	public boolean start(int id, int bid) {
		boolean success = false;
		XutlsDown down = serch(id, bid);
		if (down != null) {
			down.startDown();
			success = true;
		}
		return success;
	}

	public boolean remove(int id, int bid) {
		boolean success = false;
		XutlsDown down = serch(id, bid);
		if (down != null) {
			down.cancel();
			downQueue.remove(down);
			success = true;
		}
		return success;
	}

	public void removeByBook(int bid) {
		if (downQueue != null && !downQueue.isEmpty()) {
			// The iterator's remove allows tasks to be deleted during the scan without breaking
			// the iteration.
			Iterator<XutlsDown> it = downQueue.iterator();
			while (it.hasNext()) {
				XutlsDown down = it.next();
				if (down.getBookId() == bid) {
					down.cancel();
					it.remove();
				}
			}
		}
		// downAll is reset only if the book has a downBook row.
		if(so.isExist("downBook",new String[]{bid+""})){
			ContentValues values = new ContentValues();
			values.put("downAll", 0);
			so.upData("downBook", values,"id = "+ bid,null);
		}

	}

	public void removeAll() {
		if (downQueue != null && !downQueue.isEmpty()) {
			for (XutlsDown down : downQueue) {
				down.cancel();
			}
			downQueue.clear();
			return;
		}
	}

	public void startAll() {
		if (downQueue != null && !downQueue.isEmpty()) {
			for (XutlsDown down : downQueue) {
				// Only paused tasks are restarted; tasks in any other state are left alone.
				if(down.getRow().status==STATE_PAUSE){
					down.startDown();
				}
			}
			return;
		}
	}
	public void stopAll() {
		if (downQueue != null && !downQueue.isEmpty()) {
			for (XutlsDown down : downQueue) {
				// Only preparing or downloading tasks are stopped.
				if (down.getRow().status == STATE_PREPARE
						|| down.getRow().status == STATE_DOWING) {
					down.stop();
				}
			}
			return;
		}
	}

	@Override
	public synchronized void downSuccess(int artic,int bid) {
		if(downQueue!=null && !downQueue.isEmpty()){
			for(XutlsDown down:downQueue){
				if(down.getArticId()==artic && down.getBookId()==bid){
					if(bid==application.tb.id){
						application.offRows.add(down.getRow());
						Collections.sort(application.offRows);
						if(SoundServer.sourceType==2){
							Intent intent=new Intent(application.getApplicationContext(),SoundServer.class);
							intent.putExtra("type", 11);
							application.getApplicationContext().startService(intent);
						}
					}
					downQueue.remove(down);
					break;
				}
			}
		}
	}
	@Override
	public void downError(int artic,int bid) {
		if(downQueue!=null && !downQueue.isEmpty()){
			for(XutlsDown down:downQueue){
				if(down.getArticId()==artic && down.getBookId()==bid){
					// A failed task leaves the queue and its row status is reset to 0.
					downQueue.remove(down);
					down.getRow().status=0;
					break;
				}
			}
		}
	}
}
