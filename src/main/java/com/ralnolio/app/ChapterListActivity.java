/*
 * Shows a title bar and two tabs that swap a chapter list and an offline chapter list in the
 * R.id.fragment container. onCreate builds the views, creates one instance of each fragment and
 * shows the one picked by the sourceType extra. onClick then swaps between those same two
 * instances and recolours the tabs to match. The back key and the title button both close the
 * screen with the same left-to-right animation.
 */
package com.ralnolio.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolio.fragment.ChapterListFragment;
import com.ralnolio.fragment.OffChapterListFragment;

/**
 * 电台节目列表
 */
public class ChapterListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two indicator views are TextViews used only as coloured bars under the tabs; their
     * background colour marks the selected tab.
     */
    private TextView chaptersTab, offlineTab, chaptersIndicator, offlineIndicator;
    private FragmentManager fragmentManager;
    private ChapterListFragment chapterListFragment;
    private OffChapterListFragment offChapterListFragment;
    private int sourceType = 0;

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the cases below then add this screen's own
        // handling for the same view ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.chapters_tab:
                // Both tabs are reset before one is highlighted, so only the tapped tab shows the
                // selected colour after either branch.
                this.resetTabColors();
                chaptersTab.setTextColor(getResources().getColor(R.color.tab_selected_color));
                chaptersIndicator.setBackgroundColor(getResources().getColor(R.color.tab_selected_color));
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace swaps in the fragment created in onCreate rather than a new one, so
                // returning to a tab reuses the same instance.
                fragmentTransaction.replace(R.id.fragment, chapterListFragment);
                fragmentTransaction.commit();
                break;
            case R.id.chapters_off_tab:
                this.resetTabColors();
                offlineTab.setTextColor(getResources().getColor(R.color.tab_selected_color));
                offlineIndicator.setBackgroundColor(getResources().getColor(R.color.tab_selected_color));
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                fragmentTransaction2.replace(R.id.fragment, offChapterListFragment);
                fragmentTransaction2.commit();

                break;
            case R.id.title_personButtonId:
                this.finish();
                overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * 重置tab颜色
     */
    private void resetTabColors() {
        chaptersTab.setTextColor(getResources().getColor(R.color.tab_unselected_text_color));
        chaptersIndicator.setBackgroundColor(getResources().getColor(R.color.tab_unselected_color));
        offlineTab.setTextColor(getResources().getColor(R.color.tab_unselected_text_color));
        offlineIndicator.setBackgroundColor(getResources().getColor(R.color.tab_unselected_color));
    }

    @Override
    protected void findUI() {
        head_left = (ImageButton) this.findViewById(R.id.title_personButtonId);
        head_text = (TextView) this.findViewById(R.id.my_title);
        chaptersTab = (TextView) this.findViewById(R.id.chapters_tab);
        offlineTab = (TextView) this.findViewById(R.id.chapters_off_tab);
        chaptersIndicator = (TextView) this.findViewById(R.id.chapters_indicator);
        offlineIndicator = (TextView) this.findViewById(R.id.off_indicator);
    }

    @Override
    protected void setUI() {
        chaptersTab.setOnClickListener(this);
        offlineTab.setOnClickListener(this);
        head_left.setOnClickListener(this);
        head_text.setText(application.userInfo.nikename);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chapter_list);
        this.findUI();
        // setUI shows application.userInfo.nikename, so userInfo must be set before this screen
        // opens.
        this.setUI();
        // A missing extra gives 1, so the online list is the default; any value other than 2 also
        // lands there.
        sourceType = this.getIntent().getIntExtra("sourceType", 1);
        chapterListFragment = new ChapterListFragment();
        offChapterListFragment = new OffChapterListFragment();
        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 2 表示显示离线列表
        if (sourceType == 2) {
            fragmentTransaction.replace(R.id.fragment, offChapterListFragment);
        } else {
            fragmentTransaction.replace(R.id.fragment, chapterListFragment);
        }
        fragmentTransaction.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the screen closes with the same animation as the title button,
        // instead of the default transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
