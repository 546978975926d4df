/*
 * Displays the "text" argument, indented by leading spaces, in a single TextView.
 */
package com.ralnolio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.app.R;

public class PT_Fragment extends Fragment {
	private TextView textView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pt, null);
		textView = (TextView) rootView.findViewById(R.id.pt_textview);		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String text = bundle.getString("text");
			// textView is already set because onCreateView runs first. If the bundle has no
			// "text", string concatenation shows the indent followed by "null".
			textView.setText("        " + text);
		}
	}
}
