/*
 * Wraps one Volley RequestQueue and ImageLoader in a singleton that initialize(Context) must
 * create before getVolleyUtils is called. Images go through an in-memory LruCache sized in
 * kilobytes, and bitmaps that leave it are handed to FileUitls.SaveImg. Each of the four request
 * methods sends a GET for a JSON object, reads an outer tp flag and an inner data object, and
 * reports the parsed result or an error code to a callback interface. Every request is tagged and
 * uses the same 5-second, one-retry policy.
 */
package com.ralnolio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.app.R;
import com.ralnolio.broadcast.NetStatusReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtils {
	public static final int CANCEL_TAG_OBJ = 0x0001;
	public static final int CANCEL_TAG_LIST = 0x0002;
	public static final int CANCEL_TAG_MESSAGE = 0x0003;

	/**
	 * These are values of data.code that userRequest maps to a message: 1 is success and the
	 * negatives are failures.
	 */
	public static final int REGISTER_SUCCESS = 0x0001;
	public static final int REGISTER_ERROR_EMAIL = -0x0001;
	public static final int REGISTER_ERROR_PASSLEN = -0x0002;
	public static final int REGISTER_ERROR_HASREGISTER = -0x0003;
	public static final int REGISTER_ERROR_ADDINFO = -0x0004;
	/**
	 * ERROR_CODE_OUT matches a tp of 0, which getJsonArr treats as a failed answer.
	 * ERROR_CODE_NOLOGIN is -0x14, which is -20, the same not-logged-in code that getJsonArr tests
	 * as a literal.
	 */
	public static final int ERROR_CODE_OUT = 0x0;
	public static final int ERROR_CODE_IN = -10;
	public static final int ERROR_CODE_NOLOGIN =-0x14;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private static VolleyUtils volley;
	private Context mContext;

	private LruCache<String, Bitmap> lruCache;

	private VolleyUtils(Context context) {
		mContext=context;
		initMemory(context);
		initImageLoader();
	}

	/**
	 * Only the first call creates the singleton; later calls keep the first Context and ignore the
	 * one passed.
	 */
	public static void initialize(Context context) {
		if (volley == null) {
			volley = new VolleyUtils(context);
		}
	}

	/**
	 * When initialize has not run first, this calls ExceptionUtils.throwExe with a message.
	 */
	public static VolleyUtils getVolleyUtils() {
		if (volley == null)
			ExceptionUtils.throwExe("未初始化对象 先调用initialize()方法");
		return volley;
	}

	private void initMemory(Context context) {
		queue = Volley.newRequestQueue(context);
		// The cache limit is one eighth of the maximum heap in kilobytes, so a 256 MB heap gives
		// 268435456 / 1024 / 8 = 32768 KB.
		int max = (int) Runtime.getRuntime().maxMemory() / 1024 / 8;
		lruCache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each bitmap is sized in kilobytes so that it matches the unit of the limit.
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// LruCache calls this on eviction and also when a key is removed or replaced, so
				// each of these cases hands the old bitmap to FileUitls.SaveImg.
				FileUitls.SaveImg(key, oldValue);
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	private void initImageLoader() {
		// ImageLoader reads and fills this cache by URL, so every loaded image passes through the
		// LruCache above.
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				lruCache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return lruCache.get(url);
			}
		});
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			ExceptionUtils.throwExe("未初始化对象");
		}
		return imageLoader;
	}

	public RequestQueue getQueue() {
		if (queue == null) {
			ExceptionUtils.throwExe("未初始化对象");
		}
		return queue;
	}

	/**
	 * Parses data[param] as a JSON array into an ArrayList through the TypeToken, then passes it
	 * to getListDate together with data.total, which is 0 when absent.
	 */
	public synchronized  <E> void getJsonArr(String url,final String param, final CallDateListener call,
                                             final TypeToken ty, String tag) {
		JsonObjectRequest obj = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A tp of 0 is reported as ERROR_CODE_OUT with a network-error message before
					// data is read.
					if (response.getInt("tp") == ERROR_CODE_OUT) {
						call.onError(ERROR_CODE_OUT, "网络连接错误");
					} else {
						JSONObject data = response.getJSONObject("data");
						// Only codes 1, -20 and -1 reach the callback; any other code produces no
						// call.
						if (data.getInt("code") == 1) {
							JSONArray arr = data.getJSONArray(param);
							Gson g = new Gson();

							ArrayList<E> list = g.fromJson(arr.toString(), ty.getType());

								call.getListDate(list,data.optInt("total"));
						} else if (data.getInt("code") == -20) {
							call.onError(-20, "用户未登录");
						} else if (data.getInt("code") == -1) {
							call.onError(-1, "数据异常");
						}
					}
				} catch (Exception e) {
					// JSON or Gson exceptions end here with only a log line, so no callback runs
					// for them.
					Log.i("info", "a" + e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DLog.d(error.getMessage());
				DLog.d("解析错误");
				// Transport failures, including a timeout after the retry, reach the caller as
				// code 900.
				call.onError(900, error.getMessage());
			}
		});
		obj.setTag(tag);
		// The first timeout is 5000 ms with one retry and a backoff of 1.0, so the retry's timeout
		// grows by 5000 * 1.0 to 10000 ms.
		obj.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(obj);
	}

	public void userRequest(String url,final CallMessage call, String tag) {
		// With netStatus 0 the error -505 is reported at once and no request is queued; the
		// message comes from the error_NoNet string resource.
		if (NetStatusReceiver.netStatus == 0) {
			call.getErrorMessage(-505, mContext.getResources().getString(R.string.error_NoNet));
		} else {
			JsonObjectRequest obj = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// A tp of 0 ends the request as a failure before data is read.
						if (response.getInt("tp") == 0) {
							call.getErrorMessage(0, "网络异常,注册失败");
						} else {
							JSONObject data = response.getJSONObject("data");
							int code = data.getInt("code");

							if (code == REGISTER_ERROR_EMAIL) {
								call.getErrorMessage(REGISTER_ERROR_EMAIL, "注册失败 ,您输入邮箱格式不正确");
							} else if (code == REGISTER_ERROR_PASSLEN) {
								call.getErrorMessage(REGISTER_ERROR_PASSLEN, "注册失败,您输入密码长度小于6,请重新输入");
							} else if (code == REGISTER_ERROR_HASREGISTER) {
								call.getErrorMessage(REGISTER_ERROR_HASREGISTER, "注册失败,您输入邮箱已被注册,请更换");
							} else if (code == REGISTER_ERROR_ADDINFO) {
								call.getErrorMessage(REGISTER_ERROR_ADDINFO, "注册失败,添加用户信息失败");
							} else if (code == REGISTER_SUCCESS) {
								// On success the token field goes to getMessage, and optString
								// gives an empty string when data has no token.
								call.getMessage(REGISTER_SUCCESS, data.optString("token"));
							} else {
								// Any code not listed is passed through unchanged with a generic
								// message.
								call.getErrorMessage(code, "错误");
							}
						}
					} catch (JSONException e) {
						// A malformed answer only prints a stack trace, and the callback is not
						// called.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Transport failures are logged and reported like a tp 0 answer.
					DLog.d(error.getMessage());
					call.getErrorMessage(0, "网络异常,注册失败");
				}
			});
			obj.setTag(tag);
			obj.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
			queue.add(obj);
		}
	}

	/**
	 * Reports data.code and data.msg through getMessage whatever the code is, but only a tp of 1
	 * leads to that call; other tp values produce no callback.
	 */
	public void requestMsg(String url, final CallMessage call, String tag) {
		JsonObjectRequest obj = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("tp") == 1) {
						JSONObject data = response.getJSONObject("data");
						call.getMessage(data.getInt("code"), data.getString("msg"));
					}
				} catch (JSONException e) {
					// -200 marks a missing or malformed field in the answer.
					call.getErrorMessage(-200, e.getMessage());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// -100 marks a transport failure, unlike the 900 used by getJsonArr and
				// requestObj.
				call.getErrorMessage(-100, error.getMessage());
			}
		});
		obj.setTag(tag);
		obj.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(obj);
	}
	/**
	 * Deserializes either the whole data object, when params is null, or data[params], only when
	 * code is 1, into one object of the TypeToken's type.
	 */
	public <E> void requestObj(String url, final String params, final CallDateObj call, final TypeToken ty, String tag){

		JsonObjectRequest obj=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getInt("tp")==1){
					JSONObject data=response.getJSONObject("data");
						Gson g = new Gson();
					// With params null the code field is not checked, so any data object is
					// parsed.
					if(params==null){
						E e = g.fromJson(data.toString(), ty.getType());
						call.getObj(e,data.optInt("total"));
					}else{
						if(data.getInt("code")==1) {

								E e = g.fromJson(data.getJSONObject(params).toString(), ty.getType());
								call.getObj(e, data.optInt("total"));

						}else if(data.getInt("code")==ERROR_CODE_NOLOGIN){
							// Code -20 maps to ERROR_CODE_NOLOGIN; other codes, and any tp other
							// than 1, end with no callback.
							call.onError(ERROR_CODE_NOLOGIN,"the token is outData please logIn");
						}
					}
					}
				} catch (JsonSyntaxException e) {
					// Parse errors only print a stack trace and never reach call.onError.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("info",""+error.getMessage());
				call.onError(900, error.getMessage());
			}
		});
		obj.setTag(tag);
		obj.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));

		queue.add(obj);
	}

	/**
	 * This is the callback for getJsonArr; E is chosen by the caller and must match the
	 * TypeToken's type.
	 */
	public interface CallDateListener<E>{
		void getListDate(ArrayList<E> list, int total);
		void onError(int error,String msg);
	}

	public interface CallDateObj<E>{
		void getObj(E e,int total);
		void onError(int error,String msg);
	}
	
	/**
	 * This is the callback for userRequest and requestMsg: getMessage runs on success or for any
	 * requestMsg code, and getErrorMessage runs on failure.
	 */
	public interface CallMessage {
		void getMessage(int code, String message);

		void getErrorMessage(int code, String message);
	}


}
