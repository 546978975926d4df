/*
 * Drives the side menu of MainActivity: it shows the user's avatar and nickname, routes each menu
 * entry to its activity, and lets a signed-in user change their nickname in a popup. onCreate
 * loads the token from SharePrefenceUtils into AudioApplication, and onActivityCreated then
 * fetches the user info with it. The success callback updates application.userInfo and the views,
 * while error -20 clears the stored token. The host activity calls setPic, startLoading,
 * setProgress, endLoading, backImg and setName to show avatar changes, and onDestroyView cancels
 * both requests.
 */
package com.ralnolio.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnolio.app.AudioApplication;
import com.ralnolio.app.ListenRecordActivity;
import com.ralnolio.app.LoginActivity;
import com.ralnolio.app.MainActivity;
import com.ralnolio.app.MybookmarkActivity;
import com.ralnolio.app.R;
import com.ralnolio.app.SelectHeadPicActivity;
import com.ralnolio.app.SettingActivity;
import com.ralnolio.app.UnlineActivity;
import com.ralnolio.bean.UserInfo;
import com.ralnolio.customView.CircleImageView;
import com.ralnolio.utils.ExceptionUtils;
import com.ralnolio.utils.ImageLoaderUtils;
import com.ralnolio.utils.RequestUtils;
import com.ralnolio.utils.SharePrefenceUtils;
import com.ralnolio.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 主Activity左侧的Fragment
 *
 */
public class LeftFragment extends Fragment implements View.OnClickListener
{
	private View mainView;
	private LinearLayout llLog, llSettting;
	private CircleImageView userPic;
	private TextView userName,change;
	private MainActivity mActivity;
	public static final String TAG = "LeftFragment";
	protected AudioApplication application;
	/**
	 * Request code for the login screen opened from the login entry; because the fragment starts
	 * it, the result comes back to this fragment's onActivityResult.
	 */
	public static final int LOG_CODE = 15;
	/**
	 * Created lazily by initPop on the first tap on the name, then reused.
	 */
	PopupWindow upName;
	/**
	 * Kept so that onDestroyView can cancel them.
	 */
	private HttpHandler<String> nameHander,userHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		application = (AudioApplication) mActivity.getApplication();
		// Read before the views exist so that checkUserInfo and onStart can test it.
		application.token = SharePrefenceUtils.getUtils().readString("token");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.menu_left, container, false);
		change = (TextView) mainView.findViewById(R.id.sliding_changeId);
		llLog = (LinearLayout) mainView.findViewById(R.id.sliding_logId);
		llSettting = (LinearLayout) mainView.findViewById(R.id.sliding_setting);
		userPic = (CircleImageView) mainView.findViewById(R.id.sliding_imageViewId);
		llSettting.setOnClickListener(this);
		llLog.setOnClickListener(this);
		userPic.setOnClickListener(this);
		userName = (TextView) mainView.findViewById(R.id.sliding_name);
		userName.setOnClickListener(this);
		mainView.findViewById(R.id.sliding_bookmark).setOnClickListener(this);
		mainView.findViewById(R.id.sliding_myRecordId).setOnClickListener(this);
		mainView.findViewById(R.id.sliding_unLinePageId).setOnClickListener(this);
		return mainView;
	}
	
	private void checkUserInfo()
	{
		//如果用户存在的话，那么直接更新用户的信息，
        if(!TextUtils.isEmpty(application.token))
        {
        	String url = "https://api.app.example/api.php?&agent=v2&act=user_info&oprate=get_user_info&token="+application.token;
            userHandler = RequestUtils.getRequestUtils().RequestObj(url, "userinfo",
                       new TypeToken<UserInfo>() {}, new RequestUtils.CallJsonObj<UserInfo>()
                       {
							
							@Override
							public void onstart()
							{
								
							}
							
							@Override
							public void onSuceess(UserInfo result, int total)
							{
								// Stored in the application so that backImg and setName can
								// repaint from it later.
								application.userInfo = result;
								ImageLoaderUtils.displayPic(application.userInfo.avatar, userPic);
								userName.setText(application.userInfo.nikename);
							}
							
							@Override
							public void onError(int errCode, String msg)
							{
								// Any other error code is ignored and the current views are left
								// as they are.
								if(errCode == -20)
								{
									//说明用户的身份已经过期了，那么需要用户重新登陆
									Toast.makeText(mActivity, "当前身份已经过期,请重新登陆", Toast.LENGTH_LONG).show();
									application.userInfo = null;
									application.token = null;
									// Clearing the saved token as well keeps the next onCreate
									// from reloading the expired one.
									SharePrefenceUtils.getUtils().write("token", null);
								}
							}
                       });
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		checkUserInfo();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Only changes the label; a signed-out user keeps the layout's default text.
		if (!TextUtils.isEmpty(application.token))
		{
			change.setText("切换账户");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.sliding_imageViewId:
				if(TextUtils.isEmpty(application.token))	
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}else
				{
					Intent intent = new Intent(mActivity, SelectHeadPicActivity.class);
					// Started from the activity with request code 1, so the result goes to
					// MainActivity and not to this fragment.
					mActivity.startActivityForResult(intent, 1);
					mActivity.overridePendingTransition(R.anim.head_pop_in, 0);
				}
				break;
			// 点击姓名弹出popupwindown
			case R.id.sliding_name:
				if(TextUtils.isEmpty(application.token))	
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}else
				{
					if (upName == null)
					{
						initPop();
					}
					upName.showAtLocation(mainView, Gravity.CENTER, 0, 0);
				}
				break;
			case R.id.sliding_bookmark:
				// These two entries test only for null, so an empty but non-null token counts as
				// signed in here, unlike the avatar and name entries.
				if (application.token != null)
				{
					Intent intent = new Intent(mActivity, MybookmarkActivity.class);
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.sliding_myRecordId:
				if (application.token != null)
				{
					Intent intent = new Intent(mActivity, ListenRecordActivity.class);
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.sliding_unLinePageId:
			{
				// This entry opens UnlineActivity without checking the token.
				Intent intent = new Intent(mActivity, UnlineActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.sliding_logId:
			{
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, LOG_CODE);
				break;
			}
			case R.id.sliding_setting:
				Intent intent = new Intent(mActivity, SettingActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void initPop()
	{
		// Inflated without a parent because the popup window supplies its own.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.upname_pop_layout, null);
		Button cancel = (Button) view.findViewById(R.id.pop_cancle);
		//点击除了popupwindow 之外的 地方 都去除popupWindow
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upName.dismiss();
			}
			
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				upName.dismiss();
			}

		});
		Button ok = (Button) view.findViewById(R.id.popOk);
		final EditText edit = (EditText) view.findViewById(R.id.pop_changeName);
		// The hint shows the name displayed when the popup is first built; because the popup is
		// reused, later renames don't update it.
		edit.setHint(userName.getText());
		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(TextUtils.isEmpty(edit.getText().toString()))
				{
					Toast.makeText(mActivity, "请输入新昵称", Toast.LENGTH_SHORT).show();
				}else
				{
					try
					{
						// The nickname is URL-encoded as UTF-8 before it goes into the query
						// string, so for example a space becomes "+".
						final String name = URLEncoder.encode(edit.getText().toString(), "utf-8");
						String url = "https://api.app.example/api.php?act=user_info&oprate=update_user_nikename&nickname="+name+"&token="+application.token;
						nameHander = RequestUtils.getRequestUtils()
								.RequestMsg(url, new RequestUtils.CallMessage()
						{
							
							@Override
							public void onstart()
							{
								
							}
							
							@Override
							public void onSuceess(int code, String token)
							{
								// Only code 1 counts as success, but the returned message is shown
								// as a toast whatever the code.
								if(code == 1)
								{
									userName.setText(edit.getText().toString());
									if (application.userInfo != null)
									{
										application.userInfo.nikename = edit.getText().toString();
									}
									if(upName.isShowing())
									{
										upName.dismiss();
									}
								}
								ToastUtils.showToast(mActivity, token);
							}
							
							@Override
							public void onError(int code, String msg)
							{
								ToastUtils.showToast(mActivity, code + "");
							}
						});
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		// The last argument makes the popup focusable so the EditText can take keyboard input.
		upName = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		upName.setAnimationStyle(R.style.popAAnimation);
	}

	public void setPic(Bitmap map)
	{
		// Ignores calls made before onCreateView and calls with a null bitmap.
		if (userPic != null && map != null)
		{
			userPic.setImageBitmap(map);
		}
	}

	public void startLoading()
	{
		userPic.setUp(true);
	}

	public synchronized void setProgress(int progress)
	{
		// Negative progress is reported through ExceptionUtils.throwExe with a message.
		if (progress < 0) ExceptionUtils.throwExe("progres 不能为负");
		userPic.setProgress(progress);
	}

	public void endLoading()
	{
		userPic.setUp(false);
	}

	public void backImg()
	{
		// Restores the avatar from application.userInfo and does nothing when no user info is
		// loaded.
		if (application.userInfo != null)
		{
			ImageLoaderUtils.displayPic(application.userInfo.avatar, userPic);
		}
	}

	public void setName()
	{
		if (application.userInfo != null)
		{
			userName.setText(application.userInfo.nikename);
		}
	}
	
	@Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// Both handlers are null until their request starts; both callbacks write to views of this
    	// layout, so any request still running is cancelled here.
    	if(nameHander!=null)
    	{
    		nameHander.cancel();
    	}
    	
    	if(userHandler!=null)
    	{
    		userHandler.cancel();
    	}
    	
    }
}
