package com.ralnolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.app.ScenceRowsActivity;
import com.ralnolio.utils.ViewUtils;

/**
 * One page of the home scene pager (scence_viewpagerId): four scenes, each a picture and a name.
 * A tap opens ScenceRowsActivity with the scene's "id", "name" and picture "imgId".
 */
public abstract class ScencePageFragment extends Fragment {
	private static final int[] CELLS = { R.id.scence_cell1, R.id.scence_cell2,
			R.id.scence_cell3, R.id.scence_cell4 };
	private static final int[] IMAGES = { R.id.scence_img1, R.id.scence_img2,
			R.id.scence_img3, R.id.scence_img4 };
	private static final int[] NAMES = { R.id.scence_name1, R.id.scence_name2,
			R.id.scence_name3, R.id.scence_name4 };

	/** The four scene ids of this page, as ScenceRowsActivity knows them. */
	protected abstract int[] getScenceIds();

	/** The names that go with getScenceIds(). */
	protected abstract String[] getScenceNames();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scence_page, container, false);
		int[] ids = getScenceIds();
		String[] names = getScenceNames();
		for (int i = 0; i < CELLS.length; i++) {
			final int id = ids[i];
			final String name = names[i];
			final int imgId = ViewUtils.getImgId(id);
			((ImageView) view.findViewById(IMAGES[i])).setImageResource(imgId);
			((TextView) view.findViewById(NAMES[i])).setText(name);
			view.findViewById(CELLS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ScenceRowsActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("imgId", imgId);
					startActivity(intent);
				}
			});
		}
		return view;
	}
}
