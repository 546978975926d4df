/*
 * Collects a title and a name for an article and sends them as a GET request whose URL carries all
 * fields. It creates a new article when the r_id extra is 0 or absent and updates that article
 * otherwise. On submit the form is checked, a non-cancelable loading dialog is shown, and the
 * request is sent with a callback chosen by the same id. The request handle is kept so that
 * onDestroy can cancel a request still in flight.
 */
package com.ralnolio.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.StringUtils;
import com.ralnolio.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * 上传文章
 */
public class Fm_Create_Audio_Activity extends BaseActivity {
    private EditText titleInput;
    private EditText boyinNameInput;
    String title, boyinName;
    private Button submitButton;
    String intentFileName;
    int articleId;
    private LinkedHashMap<String, Object> requestParams;
    ProgressDialog progressDialog;
    private View loadingView;
    TextView loadingText;
    HttpHandler<String> requestHandle;

    // 检查表单
    private boolean validateInput() {
        // Reads both inputs into the fields that buildRequestUrl later encodes, so this must run
        // before any URL is built.
        title = titleInput.getText().toString();
        boyinName = boyinNameInput.getText().toString();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(boyinName)) {
            ToastUtils.showToast(getApplicationContext(), "请将资料填写完整");
            return false;
        } else
            return true;
    }

    // 文章提交
    private void submitArticle() {
        // An id of 0 selects the create path through the raw client with ArticleCreateCallback;
        // any other id goes through RequestMsg with ArticleUpdateCallback. Both URLs come from
        // buildRequestUrl and differ only in the aid value.
        if (articleId == 0)
            requestHandle = request.getClient().send(HttpRequest.HttpMethod.GET, buildRequestUrl(0),
                    new ArticleCreateCallback(this));
        else {
            requestHandle = request.RequestMsg(buildRequestUrl(articleId), new ArticleUpdateCallback(this));

        }
    }

    // 上传中提示框
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(Fm_Create_Audio_Activity.this, R.style.progressDialog);
        // Neither the back key nor a touch outside closes the dialog, so the cancel button in the
        // loading layout is the way out.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
        loadingView.findViewById(R.id.loading_bt_cancel).setOnClickListener(new CancelClickListener(this));
        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
    }

    /**
     * @param aId 文章id 为0表示创建文章
     */
    public String buildRequestUrl(int aId) {
        // A fresh map is built on each call. LinkedHashMap keeps the parameters in insertion
        // order, which is the order handed to StringUtils.geturl.
        requestParams = new LinkedHashMap<String, Object>();
        requestParams.put("act", "user_radio");
        requestParams.put("oprate", "insert_radio_article");
        // For a new article aid is sent as an empty value; otherwise the numeric id, e.g. 42, is
        // sent.
        if (aId == 0)
            requestParams.put("aid", "");
        else
            requestParams.put("aid", aId);
        // If encoding throws, including on a null name, the exception is ignored and any name not
        // yet added is left out of the URL.
        try {
            // geturl takes values as given, so the typed names are encoded here.
            requestParams.put("boyin_name", URLEncoder.encode(boyinName, "UTF-8"));
            requestParams.put("article_name", URLEncoder.encode(title, "UTF-8"));
        } catch (Exception e) {
        }
        requestParams.put("token", application.token);
        return StringUtils.geturl(requestParams);
    }

    @Override
    protected void findUI() {
        submitButton = (Button) this.findViewById(R.id.radio_submit);
        titleInput = (EditText) this.findViewById(R.id.article_name_input);
        boyinNameInput = (EditText) this.findViewById(R.id.file_name_input);
        head_left = (ImageButton) this.findViewById(R.id.title_personButtonId);
        head_text = (TextView) this.findViewById(R.id.my_title);
    }

    @Override
    protected void setUI() {
        submitButton.setOnClickListener(this);
        if (articleId == 0)
            head_text.setText("节目信息");
        else
            head_text.setText("编辑信息");
        head_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.radio_submit:
                if (validateInput()) {
                    // The dialog is built once and reused on later submits; its content view is
                    // set after show on each submit.
                    if (progressDialog == null)
                        createProgressDialog();
                    progressDialog.show();// 显示进度对话框
                    progressDialog.setContentView(loadingView);
                    submitArticle();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_fm_audio);
        if (this.getIntent() != null) {
            intentFileName = this.getIntent().getStringExtra("fname");
            articleId = this.getIntent().getIntExtra("r_id", 0);
        }
        session = SharePrefenceUtils.getUtils();
        // articleId must be read before setUI, which picks the title from it.
        this.findUI();
        this.setUI();
    }

    SharePrefenceUtils session;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending create or update request when the screen is destroyed.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
