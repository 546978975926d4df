package com.ralnolio.app;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
    @Override
    protected void findUI() {
        head_left = (ImageButton) this.findViewById(R.id.title_personButtonId);
        head_text = (TextView) this.findViewById(R.id.my_title);
    }

    @Override
    protected void setUI() {
        head_text.setText(this.getResources().getString(R.string.about));
        head_left.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findUI looks up the views, and findUI must run
        // before setUI uses head_left and head_text.
        this.setContentView(R.layout.about);
        this.findUI();
        this.setUI();
    }

}
