/*
 * Holds one lazily created instance that owns an xUtils HttpUtils client and a Gson parser, and
 * sends GET requests whose JSON replies share one envelope. The envelope has a top-level tp flag
 * and a data object carrying code, total and payload fields. Each request method reports through
 * its callback interface: onstart first, then at most one of onSuceess or onError, with JSON
 * errors reported as code 0. Callers get the instance through getRequestUtils, which creates it on
 * first use.
 */
package com.ralnolio.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {
	private Gson gson;
	private static RequestUtils utils = null;
	private HttpUtils client = null;

	// 初始化
	private RequestUtils() {
		// Connection and socket timeouts are 5000 ms, up to 8 requests run at once, each is
		// retried up to 3 times, and the response cache holds 2 MB (1024 * 1024 * 2 = 2,097,152
		// bytes).
		client = new HttpUtils(5000);
		client.configRequestThreadPoolSize(8);
		client.configSoTimeout(5000);
		client.configTimeout(5000);
		client.configRequestRetryCount(3);
		client.configHttpCacheSize(1024 * 1024 * 2);
		gson = new Gson();
	}

	/**
	 * Creates the instance only when none exists; later calls keep the first one.
	 */
	public static void inization() {

		if (utils == null) {

			utils = new RequestUtils();
		}
	}

	public static RequestUtils getRequestUtils() {
		if (utils == null) {
			inization();

		}
		return utils;
	}

	public HttpUtils getClient() {

		return client;
	}

	/**
	 * E is the type Gson builds from the response; total comes from data.total and is 0 when
	 * absent.
	 */
	public interface CallJsonObj<E> {
		void onstart();

		void onSuceess(E data, int total);

		void onError(int code, String message);
	}

	public interface CallJsonArr<E> {
		void onstart();

		void onSuceess(ArrayList<E> data, int total);

		void onError(int code, String message);
	}

	public interface CallMessage {
		void onstart();

		void onSuceess(int code, String msg);

		void onError(int code, String message);
	}

	/**
	 * params names the array inside data, and token must describe a type that Gson builds as an
	 * ArrayList, because the result is cast to ArrayList. A missing or 0 tp reports code 0. A
	 * data.code of 1 delivers the list, -1 and -20 report errors, and any other code calls neither
	 * callback. Example: {tp:1,data:{code:1,total:5,items:[...]}} with params "items" passes the
	 * parsed items and 5.
	 */
	public HttpHandler<String> RequestJsonArr(String url, final String params, final TypeToken token, final CallJsonArr<?> call) {
		HttpHandler<String> handler = client.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				call.onError(arg0.getExceptionCode(), arg0.getLocalizedMessage());

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject o;
				try {
					o = new JSONObject(arg0.result);
					if (o.optInt("tp") == 0) {

						call.onError(0, "解析异常");
					} else {
						JSONObject object = o.getJSONObject("data");
						int code = object.optInt("code");
						if (code == 1) {
							JSONArray array = object.getJSONArray(params);
							call.onSuceess((ArrayList) gson.fromJson(array.toString(), token.getType()), object.optInt("total"));
						} else if (code == -1) {

							call.onError(-1, "数据异常");
						} else if (code == -20) {

							call.onError(-20, "未登录");
						}

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing data object or array ends here with code 0.
					e.printStackTrace();

					call.onError(0, "" + e.getLocalizedMessage());
				}

			}

			@Override
			public void onStart() {

				super.onStart();
				call.onstart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);

			}

		});

		return handler;
	}

	/**
	 * Only tp 0 and tp 1 are handled; other values call neither callback. With params null the
	 * whole data object is parsed and code is not checked. Otherwise code 1 parses data[params],
	 * -20 asks the user to log in, and every other code reports -1. getInt throws when code is
	 * missing, which ends in the catch block with code 0.
	 */
	public HttpHandler<String> RequestObj(String url, final String params, final TypeToken<?> token, final CallJsonObj call) {
		HttpHandler<String> handler = client.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				call.onError(arg0.getExceptionCode(), arg0.getLocalizedMessage());

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject o;
				try {
					o = new JSONObject(arg0.result);
					if (o.optInt("tp") == 0) {

						call.onError(0, "解析异常");
					} else if (o.optInt("tp") == 1) {

						JSONObject object = o.getJSONObject("data");
						if (params == null) {

							call.onSuceess(gson.fromJson(object.toString(), token.getType()), object.optInt("total"));
						} else if (object.getInt("code") == 1) {

							call.onSuceess(gson.fromJson(object.getJSONObject(params).toString(), token.getType()), object.optInt("total"));
						} else if (object.getInt("code") == -20) {

							call.onError(-20, "the token is outData please logIn");
						} else {
							call.onError(-1, "数据异常");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

					call.onError(0, e.getLocalizedMessage());
				}

			}

			@Override
			public void onStart() {

				super.onStart();
				call.onstart();
			}

		});
		return handler;
	}

	/**
	 * Passes data.code and data.msg to onSuceess whatever the code is, so callers must check the
	 * code themselves. A missing tp, data, code or msg reports code 0, and any tp other than 1
	 * calls neither callback.
	 */
	public HttpHandler<String> RequestMsg(String url, final CallMessage call) {

		HttpHandler<String> handler = client.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				call.onError(arg0.getExceptionCode(), arg0.getLocalizedMessage());

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject o;
				try {
					o = new JSONObject(arg0.result);
					if (o.getInt("tp") == 1) {

						JSONObject obj = o.getJSONObject("data");
						call.onSuceess(obj.getInt("code"), obj.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					call.onError(0, e.getLocalizedMessage());
				}

			}

			@Override
			public void onStart() {

				super.onStart();
				call.onstart();
			}

		});

		return handler;
	}

}
