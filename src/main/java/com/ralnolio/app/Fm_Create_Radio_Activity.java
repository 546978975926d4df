/*
 * Builds a form to create a radio station or edit the current one, with a type grid, a period
 * grid, a name, a description and a picture. onCreate preloads the fields from application.myRadio
 * when it exists, then builds the grids and inputs. On submit the form is checked. If a new
 * picture was picked it is size-checked and uploaded first; otherwise the station is posted
 * without a picture URL, which is only allowed when an existing station has a description. Both
 * pending requests are kept so onDestroy can cancel them.
 */
package com.ralnolio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralnolio.adapter.RadioTypeAdapter;
import com.ralnolio.bean.RadioType;
import com.ralnolio.customView.MyGridView;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RadioData;
import com.ralnolio.utils.ToastUtils;
import com.ralnolio.utils.UpDateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 创建电台页面
 */
public class Fm_Create_Radio_Activity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MyGridView typeGrid;
    private MyGridView periodGrid;
    private EditText nameInput;
    private EditText descInput;
    private ImageView picView;
    private RadioTypeAdapter typeAdapter;
    private RadioTypeAdapter periodAdapter;
    /**
     * typeId 0 means no type is chosen; validateInput rejects it, and findTypeId returns it when
     * no match is found. period holds the period name rather than its id.
     */
    int typeId;
    String period;
    private Button submitButton;
    /**
     * Local path of a newly picked picture, set only when a launched screen returns RESULT_OK with
     * data.
     */
    String picPath;
    String radioName;
    String radioDesc;
    private AsyncHttpClient httpClient;
    RequestHandle picUploadRequest;
    RequestHandle createRequest;
    ProgressDialog progressDialog;
    private View loadingView;
    TextView loadingText;

    // 创建电台
    final void submitRadio(String picUrl) {
        // The dialog may already be up from the picture upload, so it is only shown if not
        // showing. progressDialog must exist before this runs; onClick creates it before the
        // submit paths.
        if (!progressDialog.isShowing()) {
            progressDialog.show();// 显示进度对话框
            progressDialog.setContentView(loadingView);
        }
        // The token travels in the query string while the form fields go in the POST body.
        String url = "https://api.app.example//api.php?act=user_radio&agent=v2&oprate=insert_jion_radio&token="
                + application.token;
        RequestParams params = new RequestParams();
        params.put("tid", typeId);
        params.put("radio_name", radioName);
        params.put("radio_desc", radioDesc);
        // With no URL the radio_pic field is left out entirely, so an edit without a new picture
        // sends no picture value.
        if (!TextUtils.isEmpty(picUrl)) {
            params.put("radio_pic", picUrl);
        }
        params.put("period", period);
        createRequest = httpClient.post(url, params, new CreateRadioCallback(this, picUrl));
    }

    // 检查表单
    private boolean validateInput() {
        // All four fields must be set; the type and period come from grid taps or from myRadio,
        // the name and description from the inputs.
        radioName = nameInput.getText().toString();
        radioDesc = descInput.getText().toString();
        if (typeId == 0 || TextUtils.isEmpty(radioName) || TextUtils.isEmpty(radioDesc)
                || TextUtils.isEmpty(period)) {
            ToastUtils.showToast(getApplicationContext(), "请将资料填写完整");
            return false;
        } else
            return true;
    }

    // 上传电台图片
    private void uploadPic() {
        RequestParams params = new RequestParams();
        try {
            // The picture is sent as a multipart file part named "file".
            params.put("file", new File(picPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        picUploadRequest = httpClient.post("https://api.app.example/api.php?act=user_info&agent=v2&oprate=update_user_radio_pic",
                params, new PicUploadCallback(this));
    }

    // 创建提示框
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(Fm_Create_Radio_Activity.this, R.style.progressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading, null);
        loadingView.findViewById(R.id.loading_bt_cancel).setOnClickListener(new CancelUploadListener(this));
        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
    }

    private void checkPicSizeAndUpload() {
        // The limit is 1024 * 1024 * 2 = 2,097,152 bytes, and the check is strict, so a file of
        // exactly that size is refused with a toast.
        if (new File(picPath).length() < 1024 * 1024 * 2) {
            progressDialog.show();// 显示进度对话框
            progressDialog.setContentView(loadingView);
            uploadPic();
        } else {
            ToastUtils.showToast(getApplicationContext(), "图片过大,请重新选择");
        }
    }

    // 电台类型id查找
    public int findTypeId(ArrayList<RadioType> types, String type) {
        // Returns the id of the first item whose typename equals type, or 0 when the list is null
        // or empty, type is empty, or nothing matches; e.g. a period name not found among
        // RadioData.getPeriods() gives 0, which is then passed to setSelectedId.
        if (types == null || types.isEmpty() || TextUtils.isEmpty(type)) {
            return 0;
        }
        for (RadioType item : types) {
            if (TextUtils.equals(item.typename, type)) {
                return item.id;
            }
        }
        return 0;
    }

    @Override
    protected void findUI() {
        head_left = (ImageButton) this.findViewById(R.id.title_personButtonId);
        head_text = (TextView) this.findViewById(R.id.my_title);
        submitButton = (Button) this.findViewById(R.id.create_button);
        nameInput = (EditText) this.findViewById(R.id.radio_name_input);
        descInput = (EditText) this.findViewById(R.id.desc_input);
        picView = (ImageView) this.findViewById(R.id.radio_pic_input);
        typeGrid = (MyGridView) this.findViewById(R.id.type_grid);
        periodGrid = (MyGridView) this.findViewById(R.id.period_grid);
    }

    @Override
    protected void setUI() {
        head_left.setOnClickListener(this);
        head_text.setText("创建电台");
        submitButton.setOnClickListener(this);
        picView.setOnClickListener(this);
        typeAdapter = new RadioTypeAdapter(RadioData.getTypes(), getApplicationContext());
        typeAdapter.setSelectedId(typeId);
        typeGrid.setAdapter(typeAdapter);
        periodAdapter = new RadioTypeAdapter(RadioData.getPeriods(), getApplicationContext());
        // The period is stored by name, so its id for the adapter is found by looking the name up
        // in the period list.
        periodAdapter.setSelectedId(this.findTypeId(RadioData.getPeriods(), period));
        periodGrid.setAdapter(periodAdapter);
        // These tags let onItemClick tell the two grids apart, since both share this activity as
        // listener.
        typeGrid.setTag(1);
        periodGrid.setTag(2);
        typeGrid.setOnItemClickListener(this);
        periodGrid.setOnItemClickListener(this);
        // Both inputs are filled only when name and description are both non-empty, as when
        // preloaded from myRadio.
        if (!TextUtils.isEmpty(radioName) && !TextUtils.isEmpty(radioDesc)) {
            nameInput.setText(radioName);
            descInput.setText(radioDesc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                picPath = data.getStringExtra("path");
                ImageLoaderUtils.displayPic("file://" + picPath, picView);
            }
        } else if (resultCode == 2) {
            setResult(2);
            this.finish();
        } else if (resultCode == 20) {
            setResult(20);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.radio_pic_input:
                 Intent intent=new Intent(this,SelectPicActivity.class);
                 startActivityForResult(intent, 501);
                 this.overridePendingTransition(R.anim.activity_right_to_left_in, 0);
                break;
            case R.id.create_button:
                if (validateInput()) {
                    if (progressDialog == null)
                        createProgressDialog();
                    if (TextUtils.isEmpty(picPath)) {
                        // Without a new picture, an edit may proceed only if the existing station
                        // has a description; a new station, or one without a description, must
                        // pick a picture.
                        if (application.myRadio==null||TextUtils.isEmpty(application.myRadio.radio_desc)) {
                            ToastUtils.showToast(getApplicationContext(), "请选择图片");
                        } else {
                            submitRadio(null);
                        }
                    } else {
                        checkPicSizeAndUpload();
                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_fm);
        httpClient = UpDateUtils.getAsyncClient();
        String picUrl = null;
        // When editing, the fields are preloaded from myRadio before setUI, which preselects
        // the grids and fills the inputs.
        if (application.myRadio != null) {
            typeId = application.myRadio.type_id;
            period = application.myRadio.period;
            radioName = application.myRadio.radio_name;
            radioDesc = application.myRadio.radio_desc;
            picUrl = application.myRadio.radio_pic;
        }
        this.findUI();
        this.setUI();
        // This replaces the title set in setUI with one that depends on whether myRadio exists.
        head_text.setText(application.myRadio == null ? "创建电台" : "编辑电台");
        // picUrl is the existing station's picture, or null when creating.
        ImageLoaderUtils.displayPic(picUrl, picView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests that exist and have not finished are cancelled, with interruption allowed.
        if (picUploadRequest != null && !picUploadRequest.isFinished())
            picUploadRequest.cancel(true);
        if (createRequest != null && !createRequest.isFinished()) {
            createRequest.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag set in setUI decides which field the tapped item updates.
        int gridTag = Integer.parseInt(parent.getTag().toString());
        RadioType item = (RadioType) parent.getItemAtPosition(position);
        switch (gridTag) {
            case 1:
                // Type taps store the item's id, while period taps store its name; each adapter is
                // given the tapped id so it can mark the selection.
                typeId = item.id;
                typeAdapter.setSelectedId(item.id);
                break;
            case 2:
                period = item.typename;
                periodAdapter.setSelectedId(item.id);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
