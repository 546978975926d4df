package com.ralnolio.app;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
    @Override
    protected void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.back);
        titleText = (TextView) this.findViewById(R.id.my_title);
    }

    @Override
    protected void initData() {
        titleText.setText(this.getResources().getString(R.string.about));
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views, and initViews must run
        // before initData uses backButton and titleText.
        this.setContentView(R.layout.about);
        this.initViews();
        this.initData();
    }

}
