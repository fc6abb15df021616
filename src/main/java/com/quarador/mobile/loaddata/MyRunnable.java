/*
 * Runs one HTTP request on a worker thread with Apache HttpClient, as a POST form or a GET, and
 * passes the decoded body back through ObserverCallBack on the thread whose Looper the
 * constructor's Handler captured. run builds the request with the cookie kept by LoadDataManager,
 * reads a 200 reply (unzipping it when it is marked gzip) and stores any session cookie it finds.
 * The finally block posts the callback on success and failure alike, with resultString null unless
 * a 200 body was read.
 */
package com.quarador.mobile.loaddata;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyRunnable implements Runnable {
	private final Context mContext;
	private static final String TAG = "MyRunnable";
	private String url;
	private Map<String, String> map;
	private int sendType;
	private ObserverCallBack callBack;
	/**
	 * Written on the worker thread and read by the posted callback; stays null for non-200 replies
	 * and on any exception.
	 */
	private String resultString = null;
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread must
	 * have one, and it is where the callback runs.
	 */
	private Handler handler = null;
	private final String mAppVersion;
	/**
	 * Extra POST headers; the seven-argument constructor leaves this null, which the POST branch
	 * checks for.
	 */
	private Map<String, String> headers;
	/** 是否需要缓存 **/
	private boolean isCache;

	/**
	 * Kept as a field so the posted callback can pass the raw response on even when no body was
	 * read.
	 */
	private HttpResponse httpResponse = null;

	public MyRunnable(Context context, String appVersion, int sendType, ObserverCallBack callBack, String url,  Map<String, String> map, Map<String, String> headers, boolean isCache) {

		this.mAppVersion = appVersion;
		this.sendType = sendType;
		this.callBack = callBack;
		this.url = url;
		this.map = map;
		this.isCache = isCache;
		this.mContext = context;
		this.headers = headers;

		handler = new Handler();

	}

	public MyRunnable(Context context, String appVersion, int sendType, ObserverCallBack callBack, String url, Map<String, String> map, boolean isCache) {

		this.mAppVersion = appVersion;
		this.sendType = sendType;
		this.callBack = callBack;
		this.url = url;
		this.map = map;
		this.isCache = isCache;
		this.mContext = context;

		handler = new Handler();

	}

	@Override
	public void run() {
		InputStream is = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Only the connect timeout is set, in milliseconds, so 60000 is one minute.
			params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			// 1 为 POST，2 为 GET
			switch (sendType) {
			case AnsynHttpRequest.POST:
				PrintLog.e("POST", "POST");
				HttpPost httpPost = new HttpPost(url);
				bbSetCookie(httpPost);
				httpPost.addHeader("App-Version", mAppVersion);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.addHeader("OSType", "android");
				if (this.headers != null) {
					for (String key : this.headers.keySet()) {
						httpPost.addHeader(key, this.headers.get(key));
					}
				}
				// 上传参数
				if (map != null) {
					List<NameValuePair> data = new ArrayList<>();
					for (String key : map.keySet()) {
						NameValuePair nameValuePair = new BasicNameValuePair(key, map.get(key));
						data.add(nameValuePair);
					}
					// Form-encodes every map entry as UTF-8, giving a body such as a=1&b=x+y for
					// a=1 and b="x y".
					UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(data, "UTF-8");
					httpPost.setEntity(uefe);
				}
				long start = System.currentTimeMillis();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(start);
				String startTime = df.format(date);
				// 执行post
				httpResponse = httpClient.execute(httpPost);
				long end = System.currentTimeMillis();
				File cacheDir = mContext.getExternalCacheDir();
				String patch = cacheDir != null ? cacheDir.getPath() : null;
			break;

			case AnsynHttpRequest.GET:
				HttpGet httpGet = new HttpGet(url);
				// GET sends the stored cookie whatever the url, and adds no app headers or
				// parameters, so any query must already be in url.
				if (LoadDataManager.getInstance(mContext).getCookie() != null) {
					httpGet.addHeader("Cookie", LoadDataManager.getInstance(mContext).getCookie());
				}
				// get方法
				httpResponse = httpClient.execute(httpGet);
			break;

			default:
			break;
			}
			// 获取返回状态码
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				Header[] gzips = httpResponse.getHeaders("Content-Encoding");
				// 保存 cookie
				getCookies(httpResponse);
				// 获取数据
				is = httpResponse.getEntity().getContent();
				boolean isGzip = false;
				if (gzips.length > 0) {
					for (Header gzip : gzips) {
						// The header value must equal gzip exactly; a value such as "GZIP" or
						// "gzip, deflate" is read as plain text.
						if ("gzip".equals(gzip.getValue())) {
							isGzip = true;
							break;
						}
					}
				}
				if (isGzip) {
					GZIPInputStream gzipInputStream = new GZIPInputStream(is);
					resultString = streamToStr(gzipInputStream);
				} else {
					resultString = streamToStr(is);
				}
			}
		} catch (Exception e) {
			PrintLog.d(TAG, "EEE:" + e.toString());
		} finally {
			if (handler == null) {
				handler = new Handler();
			}
			// Posting from finally means the callback runs after every run, whatever happened; the
			// runnable is removed from ThreadPoolUtils only when a callback is set.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.back(resultString, null, httpResponse);
						ThreadPoolUtils.remove(MyRunnable.this);
					}
				}
			});
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Releases the client's connections, also those of an unread non-200 answer.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

		}
	}
	/**
	 * Adds the stored cookie to a POST unless url names one of the login or registration calls, so
	 * those calls start without the old session. An empty url gets no cookie.
	 */
	private void bbSetCookie(HttpPost httpPost) {
		if (TextUtils.isEmpty(url)) {//解决空指针
			return;
		}
		//有登录的接口，说明是需要登录的，使其它接口重新登录,不需要带cookie
		if (!url.contains("bbt_login_sUserLogin") && !url.contains("bbt_login_iUserReg")
		&& !url.contains("bbt_login_iUserRegByMobile")&& !url.contains("bbt_login_sUserLoginByMobile")) {
			if(LoadDataManager.getInstance(mContext).getCookie()!=null) {
				httpPost.addHeader("Cookie", LoadDataManager.getInstance(mContext).getCookie());
			}
		}
	}

	// 转换返回值
	private String streamToStr(InputStream inputStream) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			inputStream.close();
			out.close();
			byte[] data = out.toByteArray();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}




	// 获取cookId
	private void getCookies(HttpResponse response) {
		// 获取返回头部
		Header[] headers = response.getHeaders("Set-Cookie");

		if (headers == null) {
			return;
		}

		for (int i = 0; i < headers.length; i++) {
			String value = headers[i].getValue();
			String[] split = value.split(";");
			for (int j = 0; j < split.length; j++) {
				String[] split0 = split[j].split("=");
				String key = split0[0].trim();
				if (key != null && key.indexOf("LSID") >= 0) {
					//保存cookid
					saveCookie(split[j]);
					return;
				}

			}
		}
	}

	/**
	 * Keeps the cookie only from the image-code, login or user-info calls; cookies from any other
	 * url are dropped.
	 */
	private void saveCookie(String cookie) {
		if (TextUtils.isEmpty(url)){
			return;
		}
		if (url.contains("nvsiapp_getAppImageCode") || url.contains("nvsiapp_Login") || url.contains("nvsiapp_userInfo")) {
			LoadDataManager.getInstance(mContext).setCookie(cookie);
		}
	}
}
