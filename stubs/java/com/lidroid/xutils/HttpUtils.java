// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: a client with its own request thread pool,
// timeouts and retry count; send() fetches text, download() fetches a file; GET text answers are
// kept for 60 s in the shared sHttpCache (100 KB unless configured) until clear().
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	public final static HttpCache sHttpCache = new HttpCache(100 * 1024);
	/**
	 * Each instance here owns its pool, so configRequestThreadPoolSize affects that instance
	 * alone. In xUtils 2 the request executor is static and shared by every HttpUtils.
	 */
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});
	private int connTimeout = 15000;
	private int soTimeout = 15000;
	private int retryCount = 3;

	public HttpUtils() {
		pool.allowCoreThreadTimeOut(true);
	}

	public HttpUtils(int connTimeout) {
		this();
		this.connTimeout = connTimeout;
		this.soTimeout = connTimeout;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		if (size > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(size);
			pool.setCorePoolSize(size);
		} else {
			pool.setCorePoolSize(size);
			pool.setMaximumPoolSize(size);
		}
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		sHttpCache.setCacheSize(size);
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, null, false, false, connTimeout, soTimeout,
				retryCount, callBack);
		pool.execute(handler);
		return handler;
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>("GET", url, target, autoResume, autoRename, connTimeout,
				soTimeout, retryCount, callBack);
		pool.execute(handler);
		return handler;
	}
}
