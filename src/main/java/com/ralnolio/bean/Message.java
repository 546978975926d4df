package com.ralnolio.bean;

/**
 * 我的消息: one entry of MyMessageActivity's list (date, time and text).
 */
public class Message {
	private String date;
	private String time;
	private String message;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
