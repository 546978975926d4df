/*
 * Shared base for fragments hosted by PlayControlActivity. onCreate casts the host activity and
 * its application and reads the isSame, articId and isSetData arguments, which subclasses use when
 * they load data through getDatas. sendData passes isSame on to SoundServer, and addEmptyView
 * builds a hidden placeholder text for empty lists.
 */
package com.ralnolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.adapter.RowItemAdapter;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.PlayControlActivity;
import com.ralnolio.app.R;
import com.ralnolio.sound.SoundServer;

import java.util.ArrayList;

public abstract class BaseFragment<E> extends Fragment {
    protected ArrayList<E> products;
    protected boolean isSetData;
    protected boolean isSame;
    protected RowItemAdapter adapter;
    protected PlayControlActivity mActivity;
    protected AudioApplication application;
    protected int articId;
    protected int play_time;
    protected int total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PlayControlActivity, or this cast throws ClassCastException.
        mActivity = (PlayControlActivity) getActivity();
        application = (AudioApplication) mActivity.getApplication();
        Bundle bundle = getArguments();
        // Without arguments the three values keep their defaults of false, 0 and false.
        if (bundle != null) {
            //可以用来 判断 两次的数据是否 相同。
            isSame = bundle.getBoolean("isSame");
            articId = bundle.getInt("articId");
            isSetData = bundle.getBoolean("isSetData");
        }
    }

    /**
     * 第一次打开页面的时候 获取所有的需要的数据.
     */
    protected abstract void getDatas();

    protected void sendData(int sourceType) {
        Intent intent = new Intent(mActivity, SoundServer.class);
        // type is always -1 here, while sourceType comes from the caller and isSame from the
        // fragment arguments.
        intent.putExtra("type", -1);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("isSame", isSame);
        mActivity.startService(intent);
    }

    /**
     * @param tips 添加空的View空布局
     * @return TextView 返回值，方便后续设置View的状态
     */
    protected TextView addEmptyView(String tips) {
        TextView nullText = new TextView(mActivity);
        // The height is 70 dp converted to pixels, for example 140 px at density 2.0, and the
        // width fills the parent.
        nullText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * getResources()
                .getDisplayMetrics().density)));
        nullText.setText(tips);
        nullText.setGravity(Gravity.CENTER);
        nullText.setTextColor(getResources().getColor(R.color.text));
        // setTextSize with a plain float uses scaled pixels (sp).
        nullText.setTextSize(18);
        // Starts GONE so a caller shows it only once the list is known to be empty.
        nullText.setVisibility(View.GONE);
        return nullText;
    }

}
