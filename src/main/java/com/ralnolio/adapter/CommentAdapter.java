/*
 * Renders CommentArr entries as comment rows: avatar, user name, time, text, overall score, and up
 * to three labelled category ratings drawn as star strips. getView inflates a row or recycles one
 * through the ViewHolder kept in the tag. It routes each Score by its type to one of three
 * label/star pairs, then fills the shared fields. The private drawStart turns a numeric score into
 * five full, half or empty star images at two points per star.
 */
package com.ralnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.app.R;
import com.ralnolio.bean.CommentArr;
import com.ralnolio.bean.Score;
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class CommentAdapter extends BasicAdapter<CommentArr>{
	public CommentAdapter(ArrayList<CommentArr> products, Context context) {
		super(products, context);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(CircleImageView) view.findViewById(R.id.comment_imageId);
			viewHolder.userName=(TextView) view.findViewById(R.id.comment_nameId);
			viewHolder.createTime=(TextView) view.findViewById(R.id.comment_timeId);
			viewHolder.commentSummary=(TextView) view.findViewById(R.id.comment_summaryId);
			viewHolder.kind_1=(TextView) view.findViewById(R.id.comment_kind1Id);
			viewHolder.kind_2=(TextView) view.findViewById(R.id.comment_kind2Id);
			viewHolder.kind_3=(TextView) view.findViewById(R.id.comment_kind3Id);
			viewHolder.starts_1=(LinearLayout) view.findViewById(R.id.star1_linearId);
			viewHolder.starts_2=(LinearLayout) view.findViewById(R.id.star2_linearId);
			viewHolder.starts_3=(LinearLayout) view.findViewById(R.id.star3_linearId);
			viewHolder.tvScore=(TextView) view.findViewById(R.id.second_scoreId);
			view.setTag(viewHolder);
		}else {
			// Recycled rows are blanked first, including all three star layouts. drawStart only
			// appends images, so stars would otherwise accumulate across binds.
			viewHolder=(ViewHolder) view.getTag();
			viewHolder.imageView.setImageResource(R.drawable.background);
			viewHolder.userName.setText("");
			viewHolder.createTime.setText("");
			viewHolder.commentSummary.setText("");
			viewHolder.kind_1.setText("");
			viewHolder.kind_2.setText("");
			viewHolder.kind_3.setText("");
			viewHolder.tvScore.setText("");
			viewHolder.starts_1.removeAllViews();
			viewHolder.starts_2.removeAllViews();
			viewHolder.starts_3.removeAllViews();
		}
		CommentArr articleBean=products.get(position);
		// Scores whose type is not 1, 2 or 3 are skipped. A category missing from the list keeps
		// an empty label and no stars. If two scores share a type, the label is overwritten and
		// drawStart appends five more images to the same layout.
		int size=articleBean.socres.size();
		for(int i=0;i<size;i++){
			Score score=articleBean.socres.get(i);
			if(score.type==1){
				viewHolder.kind_1.setText(score.typename);
				drawStart(viewHolder.starts_1, score.score);
			}else if(score.type==2){
				viewHolder.kind_2.setText(score.typename);
				drawStart(viewHolder.starts_2, score.score);
			}else if(score.type==3){
				viewHolder.kind_3.setText(score.typename);
				drawStart(viewHolder.starts_3, score.score);
			}
		}
		viewHolder.userName.setText(articleBean.user_name);
		viewHolder.createTime.setText(articleBean.create_at);
		viewHolder.commentSummary.setText(articleBean.com_content);
		// Prefixing "" turns com_score into text rather than a value setText could read as a
		// resource id.
		viewHolder.tvScore.setText(""+articleBean.com_score);
		ImageLoaderUtils.displayPic(articleBean.avatar, viewHolder.imageView);
		return view;
	}
	/**
	 * Appends exactly five star images unless linear is null, in which case nothing is drawn. Full
	 * stars = (int)(score/2). A half star appears only when (int)(score%2) is nonzero. For
	 * example, 7 gives 3 full, 1 half and 1 empty. 6.5 gives 3 full and 2 empty, since (int)0.5 is
	 * 0. Any score of 10 or more gives five full stars.
	 */
	private void drawStart(LinearLayout linear,double score){
		if(linear==null)
			return;
		int fillstar=(int)(score/2);  
		int halfstar=(int)(score%2);
		for(int i=0;i<5;i++){ 
			ImageView iv=new ImageView(context);
			if(i<fillstar){
				iv.setImageResource(R.drawable.fillstar);  
			}else if(halfstar!=0){
				// Clearing the flag means only the first slot after the full stars can be half;
				// later slots fall through to empty.
				halfstar=0;
				iv.setImageResource(R.drawable.halfstar);  
			}else {
				iv.setImageResource(R.drawable.emptystar);  
			}
			iv.setPadding(6, 6, 0, 0);
			linear.addView(iv);
		}
	}
	/**
	 * Per-row cache of child views, filled once when the row is inflated.
	 */
	class ViewHolder{
		public CircleImageView imageView;
		public TextView userName;
		public TextView createTime;
		public TextView commentSummary;
		public TextView kind_1;
		public TextView kind_2;
		public TextView kind_3;
		public LinearLayout starts_1;
		public LinearLayout starts_2;
		public LinearLayout starts_3;
		public TextView tvScore;
	}

}
