/*
 * Registers an account from an email and a password entered twice. Every edit of the email field
 * rebuilds the dropdown suggestions from the fixed domain list. Submit validates the fields before
 * sending a GET request with the encoded values. The request's onStart creates the progress dialog
 * that the other callbacks dismiss, and a successful reply stores the returned token on the
 * application and closes the screen. onStop cancels a pending request and closes the dialog.
 */
package com.ralnolio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnolio.adapter.AutoCompleTextViewAdapter;
import com.ralnolio.utils.ToastUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener {

    private TextView loginTextView;
    /**
     * Suffixes offered by autoAddEmails. Each starts with "@", so it can be appended to the part
     * typed before "@".
     */
    private static final String[] list = { "@qq.com", "@163.com", "@mail.com",
            "@gmail.com", "@yahoo.com", "@msn.com" };

    private AutoCompleTextViewAdapter adapter;
    private AutoCompleteTextView email;
    private EditText password, aPassword;
    /**
     * The two %s slots take the email and then the password, filled by String.format in onClick.
     */
    private String url = "https://api.app.example/api.php?act=user_info&oprate=register&name=%s&pwd=%s";
    private Button regButton;
    private HttpHandler<String> registerHandler;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        findUI();
        setUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // The suggestion list is cleared before it is rebuilt, so suggestions for the previous
        // text never remain.
        adapter.mList.clear();
        autoAddEmails(input);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void autoAddEmails(String input) {
        String autoEmail = null;

        // 有字符输入
        if (input.length() > 0) {
            for (int i = 0; i < list.length; i++) {
                if (input.contains("@")) {
                    String filter = input.substring(input.indexOf("@") + 1,
                            input.length());
                    if (list[i].contains(filter)) {
                        autoEmail = input.substring(0, input.indexOf("@"))
                                + list[i];
                        adapter.mList.add(autoEmail);
                    }
                } else {
                    autoEmail = input + list[i];
                    adapter.mList.add(autoEmail);
                }
            }
        } else {
            return;
        }
    }

    @Override
    protected void onStop() {
        // Cancelling stops the request callbacks from touching this screen after it leaves the
        // foreground.
        if (registerHandler != null)
            registerHandler.cancel();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_personButtonId:
            finish();
            break;
        case R.id.submitButton:

            if (TextUtils.isEmpty(email.getText())) {
                email.requestFocus();
                email.setError("邮箱为空,请输入邮箱");
            } else if (password.getText().toString().trim().length() < 6) {
                password.requestFocus();
                password.setError("输入密码长度小于6");
                password.setText("");
                aPassword.setText("");
            } else if (!TextUtils.equals(password.getText(), aPassword.getText())) {
                aPassword.setError("输入密码不一致");
                aPassword.requestFocus();
                aPassword.setText("");

            } else {
                // Uri.encode keeps characters such as "@", "&" or spaces from breaking the query
                // string.
                getData(String.format(url, Uri.encode(email.getText().toString()), Uri.encode(password
                        .getText().toString())));
            }
            break;
        case R.id.register_log_Id:
            // The link turns gray and the login screen opens. This screen then finishes, so going
            // back does not return to it.
            Intent intent=new Intent(RegisterActivity.this, LoginActivity.class);
            loginTextView.setTextColor(Color.GRAY);
            startActivity(intent);
            finish();
            break;
        }
    }

    /**
     * 从xml里面获取样式对象
     */
    @Override
    protected void findUI() {

        head_left = (ImageButton) findViewById(R.id.title_personButtonId);
        head_text = (TextView) findViewById(R.id.title_Id);
        head_Music=(ImageButton) findViewById(R.id.title_musicButtonId);
        loginTextView = (TextView) findViewById(R.id.register_log_Id);
        email = (AutoCompleteTextView) findViewById(R.id.inputEmail_Id);
        password = (EditText) findViewById(R.id.inputpassword_Id);
        aPassword = (EditText) findViewById(R.id.inputsubPass_Id);
        regButton = (Button) findViewById(R.id.submitButton);
    }

    private void getData(String url) {
        registerHandler = request.getClient().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The dialog is created in onStart, so this code relies on onStart having
                        // run. onSuccess also calls this method with nulls, which it ignores.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToast(getApplicationContext(), getResources()
                                .getString(R.string.error_NetErr));

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        try {
                            JSONObject obj = new JSONObject(response.result);
                            // A tp of 1 means data carries code and msg. msg is always toasted;
                            // code 1 also saves the token and closes the screen, while any other
                            // code leaves the form open. Any other tp, or any parse error, goes to
                            // onFailure.
                            int tp = obj.getInt("tp");
                            if (tp == 1) {
                                JSONObject object = obj.getJSONObject("data");
                                int code = object.getInt("code");
                                String error = object.getString("msg");
                                ToastUtils.showToast(getApplicationContext(), error);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (code == 1) {
                                    application.token = object.getString("token");
                                    ToastUtils.showToast(getApplicationContext(), "注册成功");
                                    finish();
                                }
                            } else {
                                onFailure(null, null);
                            }
                        } catch (Exception e) {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = new ProgressDialog(RegisterActivity.this,
                                R.style.CustomProgressDialog);
                        dialog.show();
                        dialog.setContentView(R.layout.progress);// 自定义进度条样式
                    }

                });

    }

    @Override
    protected void setUI() {
        head_left.setOnClickListener(this);
        head_text.setText("注册遨播账号");
        init();
        adapter = new AutoCompleTextViewAdapter(this);
        loginTextView.setOnClickListener(this);
        // Suggestions drop down only after four characters are typed.
        email.setThreshold(4);
        email.setAdapter(adapter);
        email.addTextChangedListener(this);
        loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regButton.setOnClickListener(this);
    }

}
