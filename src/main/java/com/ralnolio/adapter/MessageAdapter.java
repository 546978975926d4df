/*
 * Turns each Message in the inherited list into a two-line platform row. A row view handed back by
 * the list is reused, and only its texts are rewritten.
 */
package com.ralnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.bean.Message;

import java.util.ArrayList;

/**
 * Rows of MyMessageActivity: the message text, and under it its date and time.
 */
public class MessageAdapter extends BasicAdapter<Message> {
	public MessageAdapter(ArrayList<Message> products, Context context) {
		super(products, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row already has the two-line layout, so only a missing one is inflated, from
		// the parent's context rather than the stored one.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		Message message = products.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(message.getMessage());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getDate() + " " + message.getTime());
		return convertView;
	}
}
