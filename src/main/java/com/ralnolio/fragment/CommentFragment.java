/*
 * Fragment that loads the first page of comments for one item. onCreate reads the id and type from
 * the arguments. Unless NetStatusReceiver.status is 0, onCreateView disables the list, builds a
 * signed URL for page 1 and sends it through ApiClient to CommentSuccessListener or
 * CommentErrorListener. onDestroy cancels a pending request.
 */
package com.ralnolio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.adapter.CommentAdapter;
import com.ralnolio.app.R;
import com.ralnolio.bean.CommentArr;
import com.ralnolio.broadcast.NetStatusReceiver;
import com.ralnolio.customView.MyListView;
import com.ralnolio.http.ApiClient;
import com.ralnolio.http.ParamBuilder;
import com.ralnolio.http.ParamSigner;

import java.util.ArrayList;

public class CommentFragment extends Fragment {

	MyListView listView;
	int type = 0;
	int bookId = 0;
	ArrayList<CommentArr> comments;
	CommentAdapter adapter;
	private com.lidroid.xutils.http.HttpHandler<String> request;
	protected ApiClient dataManager;
	TextView emptyText;
	private LinearLayout emptyView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View comment = inflater.inflate(R.layout.view_comment, container, false);
		listView = (MyListView)comment.findViewById(R.id.comment_listView);
		emptyView = (LinearLayout)comment.findViewById(R.id.empty_view);
		// When status is 0, only the empty view is shown and no request is sent.
		if(NetStatusReceiver.status == 0){
			emptyView.setVisibility(View.VISIBLE);
			return comment;
		}
		listView.setEnabled(false);
		emptyText = (TextView)comment.findViewById(R.id.empty);
		String url = buildCommentUrl(1);
		loadComments(url, "commentArr");
		return comment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		comments= new ArrayList<CommentArr>();
		dataManager = ApiClient.getInstance();
		Bundle bundle= getArguments();
		if(bundle!=null){
			bookId= bundle.getInt("id");
			type = bundle.getInt("type");
		}
	}
	
	/**
	 * Assembles the act, oprate, id, type, page and size parameters, with size fixed at 10, and
	 * returns the signed result as the request URL.
	 */
	private String buildCommentUrl(int page){
		ParamBuilder builder= new ParamBuilder();
		builder.put("act", "book_detail").put("oprate", "get_book_detail_comment").put("id", bookId);
		// Type 1 is sent as type 1 and type 2 as type 5; any other type sends no type parameter.
		if(type==1){
			builder.put("type", 1);
		}else if(type==2){
			builder.put("type", 5);
		}
		builder.put("page", page).put("size", 10);
		return ParamSigner.sign(builder.build());
	}
	
	private void loadComments(String url, String tag) {
		// The handler is kept in request so that onDestroy can cancel it.
		request = dataManager.get(url, tag, new CommentSuccessListener(this), new CommentErrorListener(this));
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending request, whose listeners hold a reference to this fragment.
		if(request!=null){
			request.cancel();
		}
		adapter=null;
	}
}
