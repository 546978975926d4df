/*
 * Shows a swipe-menu list of two fixed messages built in memory, with no network call. onCreate
 * wires the header, sets MessageMenuCreator on the list, fills the messages field and hands it to
 * MessageAdapter. onStart attaches MessageMenuItemClickListener, given this activity, each time
 * the screen starts.
 */
package com.ralnolio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolio.adapter.MessageAdapter;
import com.ralnolio.bean.Message;
import com.ralnolio.swipemenulistview.SwipeMenuCreator;
import com.ralnolio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	private SwipeMenuListView messageList = null;
	
	private SwipeMenuCreator menuCreator;
	ArrayList<Message> messages = null;
		
	
	MessageAdapter messageAdapter;
	
	/**
	 * Replaces the messages field and also returns it; onCreate ignores the return value and reads
	 * the field, so the assignment is what the adapter depends on.
	 */
	protected ArrayList<Message> loadMessages(){
		messages   = new ArrayList<Message>();
		Message message = new Message();
		message.setDate("15-01");
		message.setTime("15:30");
		message.setMessage("您的上传作品通过了审核。");
		messages.add(message);
		
		Message message1 = new Message();
		message1.setDate("16-01");
		message1.setTime("16:30");
		message1.setMessage("您的上传作品未通过了审核，请重新编辑。");
		messages.add(message1);
		
		return messages;
	}
	
	protected void findUI() {
		head_left = (ImageButton) findViewById(R.id.title_personButtonId);
		head_text = (TextView) findViewById(R.id.middleText);
		head_Music = (ImageButton) findViewById(R.id.iconRight);
		messageList = (SwipeMenuListView) findViewById(R.id.messageList);
	}

	protected void setUI() {
		head_left.setOnClickListener(this);
		head_text.setText("我的消息");
		
		init();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);

		findUI();

		setUI();
		
		
		menuCreator = new MessageMenuCreator(this);
		
		messageList.setMenuCreator(menuCreator);
		
		
		// Must run before the adapter is built; otherwise messages is still null when passed to
		// MessageAdapter.
		loadMessages();
		messageAdapter = new MessageAdapter(messages,
				getApplicationContext());
		
		messageList.setAdapter(messageAdapter);

	}

	@Override
	protected void onStart() {
		// Set in onStart rather than onCreate, so a new listener object is made every time the
		// screen comes back to the foreground.
		messageList.setOnMenuItemClickListener(new MessageMenuItemClickListener(this));
		
		
		super.onStart();
	}

}
