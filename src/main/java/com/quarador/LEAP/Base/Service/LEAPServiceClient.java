/*
 * Wraps an Apache HttpClient for an Android app that calls a remote service by posting form fields
 * and reading text or JSON back, and that also downloads, resumes and uploads files. The call
 * methods build the form with buildParams, append a cached session id fetched by getsid, and send
 * it through doPost. callServiceWithJSONResult then turns the JSON reply into a typed value.
 * doPost shares one lazily built client, the header map and the serverBusy and sessionExpired
 * flags, and reacts to response headers by running the registered session, update or network task
 * lists. Calls, downloads and uploads catch their failures and report them as null or false
 * instead of throwing.
 */
package com.quarador.LEAP.Base.Service;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Net.Escape;
import com.quarador.LEAP.Base.RPC.JSONRPCResult;
import com.quarador.LEAP.Base.Util.GzipCompressingEntity;
import com.quarador.LEAP.Base.Util.HttpUtils;
import com.quarador.LEAP.Base.Util.ProcessHandler;
import com.quarador.LEAP.Base.Util.StringUtils;
import com.quarador.LEAP.Base.Util.UploadBitmapEntity;
import com.quarador.LEAP.Base.Util.UploadFileEntity;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LDownloadFileProgressHandler;
import com.quarador.android.LNetHelper;
import com.quarador.android.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * LEAP服务客户端
 */
public class LEAPServiceClient
{
	/**
	 * Charset name used as the client's content charset and to decode each doPost response body in
	 * entityToString.
	 */
	private final String charset = "UTF-8";

	/**
	 * Sent as the Cookie header by keepAlive and close; both do nothing while it is null.
	 */
	private String cookie = null;
	private boolean keepCookie = true;
	private String url = null;
	private boolean useGzip = true;
	private boolean compressData = true;

	private boolean returnJSONObject = true;

	/**
	 * Extra headers that doPost adds to each request; downloads and uploads do not send them.
	 */
	private HashMap<String, String> headers = null;

	/**
	 * Session id cached by getsid and appended to every callService URL; once non-empty it is
	 * reused until setsid replaces it.
	 */
	private String sid = null;
	private String serverUrl = null;
	private String serviceName = "leap";

	/**
	 * Milliseconds to wait for a free pooled connection. The connect and socket values below are
	 * the client defaults and the timeouts used by call overloads that take none; socketTimeout
	 * also bounds getsid's retry window.
	 */
	private int poolTimeout = (10 * 1000);
	private int connectTimeout = (20 * 1000);
	private int socketTimeout = (20 * 1000);

	/**
	 * Extra sid requests getsid makes after a failed first one, so with 2 there are at most three
	 * attempts.
	 */
	private int retryCount = 2;

	/**
	 * Built on first use by getHttpClient and shared by all requests; getCookies reads it without
	 * creating it.
	 */
	private DefaultHttpClient httpClient = null;
	/**
	 * Set when a 404 carries the busy marker, so the update tasks run once per busy episode; any
	 * 200 clears it.
	 */
	private boolean serverBusy = false;

	/**
	 * Listener lists: update tasks run when the server reports busy, session tasks when it reports
	 * an expired session, and net tasks when doPost throws. Each add method ignores null and tasks
	 * already present.
	 */
	private List<Runnable> updateTasks = new ArrayList<Runnable>();
	private List<Runnable> sessionTasks = new ArrayList<Runnable>();
	private List<Runnable> netTasks = new ArrayList<Runnable>();

	/**
	 * Keeps doPost from rerunning the session tasks for the error header while an expiry is
	 * already signaled; the next 200 clears it.
	 */
	private boolean sessionExpired = false;

	/**
	 * url is the base endpoint to which the type, sid and remark query strings are appended;
	 * keepCookie gates keepAlive and close.
	 */
	public LEAPServiceClient(String url, boolean keepCookie)
	{
		super();
		this.keepCookie = keepCookie;
		this.url = url;
		this.headers = new HashMap<String, String>();
	}

	/**
	 * Posts with no form body using the default timeouts; getsid and getServiceTime use it for
	 * requests carried entirely in the query string.
	 */
	public String post(String url)
	{
		return doPost(this.connectTimeout, this.socketTimeout, url, null);
	}

	/**
	 * Runs the update tasks in registration order. An exception from one is swallowed and skips
	 * the tasks after it; the network and session runners below behave the same way.
	 */
	private void runUpdateTasks()
	{
		try
		{
			if (this.updateTasks != null)
			{
				for (Runnable r : this.updateTasks)
				{
					r.run();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	private void runNetTasks()
	{
		try
		{
			if (this.netTasks != null)
			{
				for (Runnable r : this.netTasks)
				{
					r.run();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	private void runSessionTasks()
	{
		try
		{
			if (this.sessionTasks != null)
			{
				for (Runnable r : this.sessionTasks)
				{
					r.run();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the whole entity as text in 1024-char chunks, so the result does not depend on the
	 * declared length being accurate. A read error is logged and gives null, and the stream is
	 * closed on every path.
	 */
	private String entityToString(HttpEntity entity, Charset charset)
	{
		InputStream instream = null;
		try
		{
			if (entity == null)
			{
				return null;
			}
			// The length is cast to int below, so anything larger is refused here rather than
			// wrapped.
			if (entity.getContentLength() > Integer.MAX_VALUE)
			{
				LogHelper.getInstance().e("Request toString error: ContentLength greater than Integer.MAX_VALUE");
				return null;
			}
			int i = (int) entity.getContentLength();
			if (i < 0)
			{
				// An unknown length (-1) only sets the initial buffer capacity to 4096 chars; the
				// buffer grows as more text arrives.
				i = 4096;
			}
			instream = entity.getContent();
			if (instream == null) { return null; }
			Reader reader = new InputStreamReader(instream, charset);
			CharArrayBuffer buffer = new CharArrayBuffer(i);
			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) != -1)
			{
				buffer.append(tmp, 0, l);
			}
			return buffer.toString();
		}
		catch (Exception e)
		{
			LogHelper.getInstance().e("Request toString error: " + e.getMessage());
			return null;
		}
		finally
		{
			if (instream != null)
				try
				{
					instream.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	/**
	 * Builds a log string from the service, method and requestData fields only, for example
	 * "service:x method:y requestData:z ". Fields such as callService and returnJSON are left out,
	 * and null params or any failure give null.
	 */
	private String describeParams(List<NameValuePair> params)
	{
		if (params != null)
		{
			try
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < params.size(); i++)
				{
					NameValuePair nvp = params.get(i);
					if ((nvp == null) || (nvp.getName() == null))
					{
						continue;
					}
					if ("service".equals(nvp.getName()))
					{
						sb.append("service:");
						sb.append(nvp.getValue()).append(" ");
					}
					else if ("method".equals(nvp.getName()))
					{
						sb.append("method:");
						sb.append(nvp.getValue()).append(" ");
					}
					else if ("requestData".equals(nvp.getName()))
					{
						sb.append("requestData:");
						sb.append(nvp.getValue()).append(" ");
					}
				}
				return sb.toString();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Returns the response body only for a 200 that carries no session-error header, and null in
	 * every other case. It checks the URL and the network state first, applies the per-call
	 * timeouts and the header map, and sends params as a UTF-8 form. It then inspects the error
	 * header, the status, the server-time header and the two spellings of the last-error-code
	 * header, in that order.
	 */
	private String doPost(int connectTimeout, int socketTimeout, String url, List<NameValuePair> params)
	{
		HttpEntity entity = null;
		HttpPost post = null;
		try
		{
			// An empty URL returns before any request is built; the finally block still runs but
			// has nothing to release.
			if (TextUtils.isEmpty(url)) { return null; }
			// 判断没网
			if (LNetHelper.getInstance().getNetState() == 0) { return null; }
			HttpClient httpClient = getHttpClient();
			if (httpClient == null) { return null; }
			post = new HttpPost(url);
			// Timeouts set on the request params override the client defaults for this call only.
			HttpConnectionParams.setConnectionTimeout(post.getParams(), connectTimeout);
			HttpConnectionParams.setSoTimeout(post.getParams(), socketTimeout);
			if (this.headers != null)
			{
				for (String key : this.headers.keySet())
				{
					post.addHeader(key, this.headers.get(key));
				}
			}
			if (params != null)
			{
				// With null params, as from post(url), the request has no body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			// Request start time; paired with et below to estimate the server clock offset.
			long st = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(post);
			boolean parseResult = true;
			if (response == null)
			{
				parseResult = false;
			}
			else
			{
				// An error header of -1 marks an expired session and the body is skipped. The
				// session tasks run only on the first such response, because the flag stays set
				// until a later 200 clears it.
				Header errorHeader = response.getFirstHeader("error");
				if ((errorHeader != null) && (!TextUtils.isEmpty(errorHeader.getValue())))
				{
					if ("-1".equals(errorHeader.getValue()))
					{
						parseResult = false;
						if (!this.sessionExpired)
						{
							this.sessionExpired = true;
							runSessionTasks();
						}
					}
				}
			}
			if (parseResult)
			{
				long et = System.currentTimeMillis();
				StatusLine sl = response.getStatusLine();
				if (sl != null)
				{
					if (HttpStatus.SC_OK == sl.getStatusCode())
					{
						// A 200 ends any busy or expired state, so a later busy 404 or error
						// header can trigger its tasks again.
						this.serverBusy = false;
						this.sessionExpired = false;
						// Server time in milliseconds. A missing, empty, unparsable or
						// non-positive value leaves the stored offset unchanged.
						Header st997Header = response.getFirstHeader("ServerTime997");
						long st997 = 0L;
						if ((st997Header != null) && (!TextUtils.isEmpty(st997Header.getValue())))
						{
							try
							{
								st997 = Long.valueOf(st997Header.getValue()).longValue();
							}
							catch (Exception e)
							{
							}
							if (0L < st997)
							{
								// Clock offset, taking the server stamp as made halfway through
								// the round trip. Example: st=10000, et=10400 and a header of
								// 10150 give 10400-(10150+200)=50 ms.
								long serverTimeInterval = et - (st997 + (et - st) / 2L);
								FrameworkManager.getInstance().setServerTimeInterval(serverTimeInterval);
							}
						}
						// Both header spellings treat 88888 or -1 as session expiry; the body is
						// discarded and null returned. sessionExpired was cleared just above, so
						// this path runs the session tasks on each such response, unlike the
						// error-header path.
						Header errorHeader = response.getFirstHeader("lrs-lasterrorcode");
						if ((errorHeader != null) && (!TextUtils.isEmpty(errorHeader.getValue())) && (
							("88888".equals(errorHeader.getValue()))
								|| ("-1".equals(errorHeader.getValue()))))
						{
							if (!this.sessionExpired)
							{
								this.sessionExpired = true;
								runSessionTasks();
							}
							post.abort();
							return null;
						}
						errorHeader = response.getFirstHeader("lrslasterrorcode");
						if ((errorHeader != null) && (!TextUtils.isEmpty(errorHeader.getValue())) && (
							("88888".equals(errorHeader.getValue()))
								|| ("-1".equals(errorHeader.getValue()))))
						{
							if (!this.sessionExpired)
							{
								this.sessionExpired = true;
								runSessionTasks();
							}
							post.abort();
							return null;
						}
						// The body is read fully here, before the finally block closes its stream
						// and aborts the request.
						entity = response.getEntity();

						if (entity != null)
						{
							return entityToString(entity, Charset.forName(charset));
						}
						else
						{
							return null;
						}
					}
					else
					{
						// A 404 with lr_msg_code 599 marks the server busy, and the update tasks
						// run once until a 200 clears serverBusy. Other non-200 responses, and
						// busy responses while the flag is already set, are only logged.
						if (HttpStatus.SC_NOT_FOUND == sl.getStatusCode())
						{
							Header lr_msg_code_header = response.getFirstHeader("lr_msg_code");
							if ((lr_msg_code_header != null) && (lr_msg_code_header.getValue() != null)
								&& ("599".equals(lr_msg_code_header.getValue())) && (!this.serverBusy))
							{
								this.serverBusy = true;
								runUpdateTasks();
								post.abort();
								return null;
							}
						}
						LogHelper.getInstance().e("leap call error: response status:" + sl.getStatusCode() + "; parameter:" + describeParams(params));
					}
				}
			}
		}
		catch (UnknownHostException e)
		{
			// Host lookup failures and pool timeouts run the net tasks without logging; any other
			// exception also logs the URL, the params and the stack trace.
			runNetTasks();
		}
		catch (ConnectionPoolTimeoutException e)
		{
			runNetTasks();
		}
		catch (Exception e)
		{
			runNetTasks();
			LogHelper.getInstance().e("leap call error: " + (!TextUtils.isEmpty(url) ? url + " " : "") + describeParams(params) + "  " + Log.getStackTraceString(e));
		}
		finally
		{
			// Runs on every path, including the early returns, closing the content stream and
			// aborting the request.
			try
			{
				if ((entity != null) && (entity.getContent() != null))
				{
					entity.getContent().close();
				}
			}
			catch (Exception e)
			{
			}
			if (post != null)
			{
				post.abort();
			}
		}
		return null;
	}

	public void cleanUpdateTask()
	{
		try
		{
			if (this.updateTasks != null)
			{
				this.updateTasks.clear();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void removeUpdateTask(Runnable task)
	{
		try
		{
			if ((this.updateTasks != null) && (task != null) && (this.updateTasks.contains(task)))
			{
				this.updateTasks.remove(task);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Tasks are compared with equals, so registering the same task twice still makes it run only
	 * once per trigger.
	 */
	public void addUpdateTask(Runnable task)
	{
		try
		{
			if ((this.updateTasks != null) && (task != null) && (!this.updateTasks.contains(task)))
			{
				this.updateTasks.add(task);
			}
		}
		catch (Exception e)
		{
		}
	}

	public void cleanSessionTask()
	{
		try
		{
			if (this.sessionTasks != null)
			{
				this.sessionTasks.clear();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void addSessionTask(Runnable task)
	{
		try
		{
			if ((this.sessionTasks != null) && (task != null) && (!this.sessionTasks.contains(task)))
			{
				this.sessionTasks.add(task);
			}
		}
		catch (Exception e)
		{
		}
	}

	public void cleanNetTask()
	{
		try
		{
			if (this.netTasks != null)
			{
				this.netTasks.clear();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void addNetTask(Runnable task)
	{
		try
		{
			if ((this.netTasks != null) && (task != null) && (!this.netTasks.contains(task)))
			{
				this.netTasks.add(task);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The default timeouts are fixed into the client when it is built; doPost sets each call's
	 * own connect and socket timeouts on its request. poolTimeout limits the wait for a pooled
	 * connection, and connectTimeout and socketTimeout limit each socket. Any failure
	 * during construction returns null, and callers treat that as no client.
	 */
	public DefaultHttpClient getNewHttpClient()
	{
		DefaultHttpClient ret = null;
		try
		{
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, this.charset);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// User-Agent built from the Android release, manufacturer, brand, model and build
			// display values.
			HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (LEAP; " + "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + "; " + Build.BRAND + " " + Build.MODEL + "; " + Build.DISPLAY + ") LEAP/6.0");
			ConnManagerParams.setTimeout(params, this.poolTimeout);
			HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout);
			HttpConnectionParams.setSoTimeout(params, this.socketTimeout);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// A thread-safe connection manager lets concurrent calls share this one client. http
			// uses port 80 and https port 443 with the default socket factories.
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
			ret = new DefaultHttpClient(ccm, params);

			ret.addRequestInterceptor(new HttpRequestInterceptor()
			{
				public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException
				{
					// Requests gzip unless the caller already set Accept-Encoding.
					if (!request.containsHeader("Accept-Encoding"))
					{
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});
			ret.addResponseInterceptor(new HttpResponseInterceptor()
			{
				public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException
				{
					// When the response's Content-Encoding lists gzip, the entity is replaced by a
					// GzipCompressingEntity wrapper before callers read it; other encodings pass
					// through unchanged.
					HttpEntity entity = response.getEntity();
					Header ceheader = entity.getContentEncoding();
					if (ceheader != null)
					{
						HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++)
						{
							if (codecs[i].getName().equalsIgnoreCase("gzip"))
							{
								response.setEntity(new GzipCompressingEntity(response.getEntity()));

								return;
							}
						}
					}
				}
			});
		}
		catch (Exception e)
		{
			ret = null;
		}
		return ret;
	}

	public void setHttpClient(DefaultHttpClient client)
	{
		this.httpClient = client;
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. If building fails, the
	 * field stays null, null is returned and the next call tries again.
	 */
	public synchronized HttpClient getHttpClient()
	{
		if (this.httpClient == null)
		{
			this.httpClient = getNewHttpClient();
		}
		return this.httpClient;
	}

	/**
	 * Returns the cookies in the client's store, or null if no client has been built yet or the
	 * store is missing.
	 */
	public List<Cookie> getCookies()
	{
		try
		{
			if (this.httpClient != null)
			{
				CookieStore cookieStore = this.httpClient.getCookieStore();
				if (cookieStore != null)
					return cookieStore.getCookies();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public String getServerUrl()
	{
		return this.serverUrl;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * Headers take effect in doPost only; a put with an existing key replaces its value.
	 */
	public void addHeader(String key, String value)
	{
		if (this.headers != null)
		{
			this.headers.put(key, value);
		}
	}

	public void removeHeader(String key)
	{
		if (this.headers != null)
		{
			this.headers.remove(key);
		}
	}

	public void clearHeaders()
	{
		if (this.headers != null)
		{
			this.headers.clear();
		}
	}

	/**
	 * Builds the form fields for a call. The service name is sent as both service and callService,
	 * returnJSON mirrors returnJSONObject, and requestData is added only when there are
	 * parameters. Any exception gives null.
	 */
	private List<NameValuePair> buildParams(String serviceName, String methodName, Object[] parameters)
	{
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("service", serviceName));
			params.add(new BasicNameValuePair("callService", serviceName));
			if (this.returnJSONObject)
			{
				params.add(new BasicNameValuePair("returnJSON", "true"));
			}
			else
			{
				params.add(new BasicNameValuePair("returnJSON", "false"));
			}
			params.add(new BasicNameValuePair("method", methodName));
			if ((parameters != null) && (parameters.length > 0))
			{
				String[] objParams = new String[parameters.length];
				int k = 0;
				for (k = 0; k < parameters.length; k++)
				{
					// Each argument becomes a string: strings as they are, numbers and booleans
					// through String.valueOf, and anything else as JSON. Null arguments stay null
					// in the array. Example: ("a", 5, true) becomes the string array a, 5, true
					// before serialization.
					Object v = parameters[k];
					if (v != null)
					{
						if ((v instanceof String))
						{
							objParams[k] = v.toString();
						}
						else if ((v instanceof Integer))
						{
							objParams[k] = String.valueOf(v);
						}
						else if ((v instanceof Long))
						{
							objParams[k] = String.valueOf(v);
						}
						else if ((v instanceof Number))
						{
							objParams[k] = String.valueOf(v);
						}
						else if ((v instanceof Boolean))
						{
							objParams[k] = String.valueOf(v);
						}
						else if ((v instanceof BigDecimal))
						{
							objParams[k] = String.valueOf(v);
						}
						else
						{
							objParams[k] = JSONSerializer.getInstance().Serialize(v);
						}
					}
				}
				// The string array is serialized to JSON, passed through Escape.escape and then
				// URL-encoded. UrlEncodedFormEntity in doPost encodes the value once more when it
				// is sent.
				String strParams = JSONSerializer.getInstance().Serialize(objParams);
				strParams = Escape.escape(strParams);
				strParams = URLEncoder.encode(strParams, "UTF-8");
				params.add(new BasicNameValuePair("requestData", strParams));
			}
			if (params.size() > 0)
			{
				return params;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Returns the cached sid, or fetches one as the body of a type 997 request. With the defaults
	 * there is a first attempt plus up to two retries 50 ms apart, stopping once 20000 ms have
	 * passed since the first began. Each attempt carries a fresh four-character _z value cut from
	 * a random UUID. When every attempt fails the result is null or empty.
	 */
	public String getsid()
	{
		try
		{
			if (!TextUtils.isEmpty(this.sid)) { return this.sid; }
			long startTime = System.currentTimeMillis();
			this.sid = post(this.url + "?type=" + "997" + "&_z=" + UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4));
			if (TextUtils.isEmpty(this.sid))
			{
				// A slow failed first attempt, such as one that hit the full socket timeout, skips
				// the retries.
				if (System.currentTimeMillis() - startTime >= this.socketTimeout) { return null; }
				for (int i = 0; i < this.retryCount; i++)
				{
					Thread.sleep(50L);
					this.sid = post(this.url + "?type=" + "997" + "&_z=" + UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4));
					if (!TextUtils.isEmpty(this.sid)) { return this.sid; }
					if (System.currentTimeMillis() - startTime >= this.socketTimeout) { return null; }
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Quarador", "getSid error: " + Log.getStackTraceString(e));
		}
		return this.sid;
	}

	public void setsid(String sid)
	{
		this.sid = sid;
	}

	/**
	 * Reads the body of a type 998 request as epoch milliseconds; a missing or non-numeric body
	 * gives null.
	 */
	public Date getServiceTime()
	{
		String responseText = null;
		try
		{
			responseText = post(this.url + "?type=" + "998");
			if (responseText != null)
			{
				Date date = new Date();
				date.setTime(Long.parseLong(responseText));
				return date;
			}
			return null;
		}
		catch (Exception e)
		{
			responseText = null;
		}
		return null;
	}

	/**
	 * Fetches the whole body into memory in 10 KB reads with Connection: close. An empty URL, a
	 * non-200 status (after an abort) or any failure gives null, and a 200 without an entity gives
	 * an empty array.
	 */
	public byte[] download(String url)
	{
		byte[] result = null;
		InputStream instream = null;
		ByteArrayOutputStream output = null;
		try
		{
			if (url != null && !("".equals(url)))
			{
				HttpClient httpClient = this.getHttpClient();
				if (httpClient == null) { return null; }
				HttpGet get = new HttpGet(URI.create(url));
				get.addHeader("Connection", "close");
				HttpResponse response = httpClient.execute(get);
				if (response != null)
				{
					StatusLine sl = response.getStatusLine();
					if (sl == null)
					{
						return null;
					}
					if (HttpStatus.SC_OK == sl.getStatusCode())
					{
						output = new ByteArrayOutputStream();
						HttpEntity entity = response.getEntity();
						if (entity != null)
						{
							instream = entity.getContent();
						}
						if (instream != null)
						{
							byte[] tmp = new byte[1024 * 10];
							int l;
							while ((l = instream.read(tmp)) != -1)
							{
								output.write(tmp, 0, l);
							}
						}
						result = output.toByteArray();
					}
					else
					{
						get.abort();
					}
				}
			}

		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
			try
			{
				if (instream != null)
				{
					instream.close();
				}
				if (output != null)
				{
					output.close();
				}

			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Downloads url into f, or into output when one is given, resuming from an existing file.
	 * ProcessHandler receives the start, progress, completion and error callbacks and can cancel
	 * between reads; fphandler may transform each buffer before it is written. f must be non-null
	 * even when output is given, because its name and length are used. Returns true only when the
	 * bytes received reach the total size.
	 */
	public boolean download(String url, File f, final ProcessHandler phandler, LDownloadFileProgressHandler fphandler, OutputStream output)
	{
		boolean result = false;
		InputStream instream = null;
		OutputStream os = output;
		try
		{
			if (TextUtils.isEmpty(url)) { return false; }
			long location = 0;
			long totalSize = 0;
			if (f == null) { return false; }
			String fileName = f.getName();
			HttpClient httpClient = this.getHttpClient();
			if (httpClient == null) { return false; }
			HttpGet get = new HttpGet(URI.create(url));
			// 已有文件时回退1024字节后续传
			if (1024 < f.length())
			{
				// Example: a 5000-byte file gives location 3976 and the header bytes=3976-. A file
				// of 1024 bytes or less restarts from 0.
				location = f.length() - 1024;
			}
			get.addHeader("RANGE", "bytes=" + location + "-");
			get.addHeader("Connection", "close");
			HttpResponse response = httpClient.execute(get);
			if (response != null)
			{
				if (get.isAborted())
				{
					if (phandler != null)
					{
						phandler.onError("下载已取消", null);
					}
					return false;
				}
				// A 200 carries the whole file, so writing restarts at 0. A 206 means the range
				// was honored, and Content-Range gives the actual start and total.
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT)
				{
					if (status != HttpStatus.SC_OK)
					{
						if (status == HttpStatus.SC_PARTIAL_CONTENT)
						{
							Header header = response.getFirstHeader("Content-Range");
							if (header != null)
							{
								String rangeStr = header.getValue();
								if (StringUtils.isNotEmpty(rangeStr))
								{
									// Content-Range: bytes start-end/total
									rangeStr = rangeStr.substring(6);

									// substring(6) drops the "bytes " prefix. Example: "bytes
									// 3976-9999/10000" gives location 3976 and totalSize 10000; a
									// value without '-' is read whole as the start.
									if (-1 < rangeStr.indexOf("-"))
									{
										String[] tmp = rangeStr.split("-");
										if (tmp != null)
										{
											if (0 < tmp.length)
											{
												location = Long.parseLong(tmp[0]);
											}
											if (1 < tmp.length && 1 <= tmp[1].indexOf('/'))
											{
												totalSize = Long.parseLong(tmp[1].split("/")[1]);
											}
										}
									}
									else
									{
										location = Long.parseLong(rangeStr);
									}
								}
							}
						}
					}
					else
					{
						location = 0;
					}
					HttpEntity entity = response.getEntity();
					if (entity != null)
					{
						// Without a total from Content-Range the entity length is used. A total
						// that is still 0 or unknown aborts as a failure, because both the
						// progress figures and the completion check divide by or compare against
						// it.
						if (0 >= totalSize)
						{
							totalSize = entity.getContentLength();
						}
						if (0 >= totalSize)
						{
							get.abort();
							if (phandler != null)
							{
								phandler.onError("下载失败", null);
							}
							return false;
						}
						if (phandler != null)
						{
							phandler.onStart(totalSize);
						}
						// With no caller stream, the file is opened read-write and, when location
						// is positive, cut to the resume point and positioned there. The wrapper's
						// close also closes the RandomAccessFile.
						if (os == null)
						{
							final RandomAccessFile rasf = new RandomAccessFile(f, "rw");
							if (0 < location)
							{
								rasf.setLength(location);
								rasf.seek(location);
							}
							os = new FileOutputStream(rasf.getFD())
							{

								@Override
								public void close() throws IOException
								{
									super.close();
									rasf.close();
								}
							};
						}
						if (os != null)
						{
							long doSize = 0;
							instream = entity.getContent();
							if (instream != null)
							{
								byte[] tmp = new byte[1024 * 10];
								int l;
								while ((l = instream.read(tmp)) != -1)
								{
									// Cancellation is checked before each buffer is written, so
									// the chunk just read is dropped.
									if (phandler != null && phandler.getCancle())
									{
										phandler.onError("用户取消下载", null);
										get.abort();
										return false;
									}
									if (fphandler != null)
									{
										// preprocess may return a different array; only its first
										// l bytes are written.
										tmp = fphandler.preprocess(tmp, l, fileName);
									}
									os.write(tmp, 0, l);
									doSize += l;
									if (0 < l && phandler != null)
									{
										// Percentage of the whole file, including the resumed
										// part. Example: location 3976, 5000 bytes written and a
										// total of 10000 give 8976/100.0, truncated to 89.
										phandler.onProcess((long) ((doSize + location) / (totalSize / 100.0F)), doSize + location);
									}
								}
								if (get.isAborted())
								{
									if (phandler != null)
									{
										phandler.onError("下载已取消", null);
									}
									return false;
								}
								if (0 < l)
								{
									if (phandler != null)
									{
										phandler.onError("下载已取消", null);
									}
									return false;
								}
								// A stream that ends short of the total is reported as cancelled,
								// and the bytes written so far stay in the file.
								if (doSize + location < totalSize)
								{
									if (phandler != null)
									{
										phandler.onError("下载已取消", null);
									}
									return false;
								}
								if (phandler != null)
								{
									phandler.onComplete();
								}
								return true;
							}
						}
					}
				}
				else
				{
					// Any status other than 200 or 206 aborts the request and reports a request
					// failure.
					get.abort();
					if (phandler != null)
					{
						phandler.onError("请求失败", null);
					}
					return false;
				}
			}
		}
		catch (Exception e)
		{
			if (phandler != null)
			{
				phandler.onError("错误", e);
			}
			result = false;
		}
		finally
		{
			// Closes the input and the output, including an output stream supplied by the caller.
			try
			{
				if (instream != null)
				{
					instream.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (Exception e)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Building the URL calls getsid first, which may block on its own requests and retries; the
	 * built form is then sent and the raw body or null returned.
	 */
	public String callService(int connectTimeout, int socketTimeout, String serviceName, String methodName, Object... parameters)
	{
		return doPost(connectTimeout, socketTimeout, this.url + "?sid=" + getsid(), buildParams(serviceName, methodName, parameters));
	}

	/**
	 * Returns null without any request while FrameworkManager reports an offline login; otherwise
	 * uses the default service name and timeouts. The other overloads differ only in which of
	 * these values they take from their arguments.
	 */
	public Object call(String methodName, Class<?> clas, Object... parameters)
	{
		if (FrameworkManager.getInstance().isOfflineLogin()) { return null; }
		return callServiceWithJSONResult(this.connectTimeout, this.socketTimeout, this.serviceName, methodName, clas, parameters);
	}

	public Object call(int connectTimeout, int socketTimeout, String methodName, Class<?> clas, Object... parameters)
	{
		if (FrameworkManager.getInstance().isOfflineLogin()) { return null; }
		return callServiceWithJSONResult(connectTimeout, socketTimeout, this.serviceName, methodName, clas, parameters);
	}

	public Object call(String serviceName, String methodName, Class<?> clas, Object... parameters)
	{
		if (FrameworkManager.getInstance().isOfflineLogin()) { return null; }
		return callServiceWithJSONResult(this.connectTimeout, this.socketTimeout, serviceName, methodName, clas, parameters);
	}

	public Object call(int connectTimeout, int socketTimeout, String serviceName, String methodName, Class<?> clas, Object... parameters)
	{
		if (FrameworkManager.getInstance().isOfflineLogin()) { return null; }
		return callServiceWithJSONResult(connectTimeout, socketTimeout, serviceName, methodName, clas, parameters);
	}

	/**
	 * Turns the raw JSON reply into an object with JSONSerializer; a null reply or a parse failure
	 * gives null.
	 */
	private Object callAndDeserialize(int connectTimeout, int socketTimeout, String serviceName, String methodName, Object... parameters)
	{
		try
		{
			String responseText = this.callService(connectTimeout, socketTimeout, serviceName, methodName, parameters);
			if (responseText != null)
			{
				return JSONSerializer.getInstance().DeSerialize(responseText);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Only a JSONRPCResult with a non-empty result string yields a value. Its dataType, a
	 * java.sql.Types code, picks the conversion: INTEGER with "42" gives Integer 42, and DECIMAL
	 * gives a BigDecimal. Other codes deserialize the string into clas, or generically when clas
	 * is null. Blank names, other reply types and any parse error give null.
	 */
	public Object callServiceWithJSONResult(int connectTimeout, int socketTimeout, String serviceName, String methodName, Class<?> clas, Object... parameters)
	{
		try
		{
			if (serviceName == null || "".equals(serviceName) || methodName == null || "".equals(methodName))
			{
				return null;
			}
			Object result = callAndDeserialize(connectTimeout, socketTimeout, serviceName, methodName, parameters);
			if (result != null && (result instanceof JSONRPCResult))
			{
				JSONRPCResult jrs = (JSONRPCResult) result;
				if (jrs != null)
				{
					String val = jrs.getResult();
					if (val != null && !"".equals(val))
					{
						if (jrs.getDataType() == Types.VARCHAR)// 12
						{
							return val;
						}
						else if (jrs.getDataType() == Types.DECIMAL)// 3
						{
							return new BigDecimal(val);
						}
						else if (jrs.getDataType() == Types.INTEGER)// 4
						{
							return Integer.parseInt(val);
						}
						else if (jrs.getDataType() == Types.FLOAT)// 6
						{
							return Float.valueOf(val);
						}
						else if (jrs.getDataType() == Types.BIGINT)// -5
						{
							return Long.parseLong(val);
						}
						else if (jrs.getDataType() == Types.BOOLEAN)// 16
						{
							// Case-insensitive: "TRUE" and "true" both give true, and anything
							// else gives false.
							if (val.toLowerCase().equals("true"))
							{
								return true;
							}
							return Boolean.parseBoolean(val);
						}
						else
						{
							if (clas != null)
							{
								return JSONSerializer.getInstance().DeSerialize(val, clas);
							}
							return JSONSerializer.getInstance().DeSerialize(val);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Posts the bitmap through UploadBitmapEntity, which receives the request and proHandler. A
	 * 200 gives the UTF-8 body; any other status aborts the request and gives null. Unlike doPost,
	 * it skips the header map and the network-state check.
	 */
	private String uploadBitmapRequest(String url, Bitmap bitmap, String name, Bitmap.CompressFormat encodeType, int quality, ProcessHandler proHandler)
	{
		String responseText = null;
		if (url == null || "".equals(url) || bitmap == null) { return null; }
		HttpClient httpClient = this.getHttpClient();
		if (httpClient == null) { return null; }
		try
		{
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UploadBitmapEntity(bitmap, encodeType, quality, httpPost, name, proHandler));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null)
			{
				StatusLine sl = response.getStatusLine();
				if (HttpStatus.SC_OK == sl.getStatusCode())
				{
					HttpEntity entity = response.getEntity();
					if (entity != null)
					{
						responseText = EntityUtils.toString(entity, "UTF-8");
					}
				}
				else
				{
					httpPost.abort();
				}
			}
		}
		catch (Exception e)
		{
			responseText = null;
		}
		return responseText;
	}

	/**
	 * Same flow as uploadBitmapRequest, with UploadFileEntity streaming the file.
	 */
	private String uploadFileRequest(String url, File file, ProcessHandler proHandler)
	{
		String responseText = null;
		if (url == null || "".equals(url) || file == null) { return null; }
		HttpClient httpClient = this.getHttpClient();
		if (httpClient == null) { return null; }
		try
		{
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UploadFileEntity(file, httpPost, proHandler));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null)
			{
				StatusLine sl = response.getStatusLine();
				if (HttpStatus.SC_OK == sl.getStatusCode())
				{
					HttpEntity entity = response.getEntity();
					if (entity != null)
					{
						responseText = EntityUtils.toString(entity, "UTF-8");
					}
				}
				else
				{
					httpPost.abort();
				}
			}
		}
		catch (Exception e)
		{
			responseText = null;
		}
		return responseText;
	}

	/**
	 * Posts straight to the given URL, without the type=3 query that uploadFile adds.
	 */
	public String uploadFileByOverWrite(String url, File file, ProcessHandler proHandler)
	{
		return uploadFileRequest(url, file, proHandler);
	}

	public String uploadFileByOverWrite(String url, File file)
	{
		return uploadFileRequest(url, file, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, String remark, boolean httpNeedHeadGzip, ProcessHandler proHandler)
	{
		// These overloads fill in quality 9, a null encodeType and no progress handler where the
		// caller gives none, then delegate to the full uploadBitmap.
		return this.uploadBitmap(bitmap, name, null, 9, remark, httpNeedHeadGzip, proHandler);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, int quality, String remark, boolean httpNeedHeadGzip, ProcessHandler proHandler)
	{
		return this.uploadBitmap(bitmap, name, null, quality, remark, httpNeedHeadGzip, proHandler);
	}

	public String uploadBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat encodeType, String remark)
	{
		return this.uploadBitmap(bitmap, name, encodeType, 9, remark, false, null);
	}

	public String uploadBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat encodeType, int quality, String remark)
	{
		return this.uploadBitmap(bitmap, name, encodeType, quality, remark, false, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat encodeType, String remark, boolean httpNeedHeadGzip)
	{
		return this.uploadBitmap(bitmap, name, encodeType, 9, remark, httpNeedHeadGzip, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, String remark)
	{
		return this.uploadBitmap(bitmap, name, null, 9, remark, false, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, String remark, boolean httpNeedHeadGzip)
	{
		return this.uploadBitmap(bitmap, name, null, 9, remark, httpNeedHeadGzip, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, int quality, String remark, boolean httpNeedHeadGzip)
	{
		return this.uploadBitmap(bitmap, name, null, quality, remark, httpNeedHeadGzip, null);
	}

	/**
	 * @param remark
	 *            url后的参数,如test.do?test=1&fff=2，其中test=1&fff=2就是remark
	 *            ，用&链接，不包含url的问号
	 */
	public String uploadBitmap(Bitmap bitmap, String name, Bitmap.CompressFormat encodeType, int quality, String remark, boolean httpNeedHeadGzip, ProcessHandler proHandler)
	{
		try
		{
			// The URL is the base plus type=3, with remark appended after '&'. Example: base /svc
			// and remark a=1 give /svc?type=3&a=1.
			String url = this.url + "?type=3";
			if (remark != null && !("".equals(remark)))
			{
				url = url + "&" + remark;
			}
			return uploadBitmapRequest(url, bitmap, name, encodeType, quality, proHandler);
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public String uploadFile(File file, String remark, boolean httpNeedHeadGzip, ProcessHandler proHandler)
	{
		try
		{
			// Builds the URL the same way as uploadBitmap, then calls uploadFileRequest with the
			// given handler.
			String url = this.url + "?type=3";
			if (remark != null && !("".equals(remark)))
			{
				url = url + "&" + remark;
			}
			return uploadFileRequest(url, file, proHandler);
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * 
	 * @param file
	 * @param remark
	 *            非null且非""时用&追加到上传路径后
	 * @return
	 */
	public String uploadFile(File file, String remark, boolean httpNeedHeadGzip)
	{
		try
		{
			String url = this.url + "?type=3";
			if (remark != null && !("".equals(remark)))
			{
				url = url + "&" + remark;
			}
			return uploadFileRequest(url, file, null);
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public boolean isKeepCookie()
	{
		return keepCookie;
	}

	public void setKeepCookie(boolean keepCookie)
	{
		this.keepCookie = keepCookie;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isUseGzip()
	{
		return useGzip;
	}

	public void setUseGzip(boolean useGzip)
	{
		this.useGzip = useGzip;
	}

	public boolean isReturnJSONObject()
	{
		return returnJSONObject;
	}

	public void setReturnJSONObject(boolean returnJSONObject)
	{
		this.returnJSONObject = returnJSONObject;
	}

	public boolean isCompressData()
	{
		return compressData;
	}

	public void setCompressData(boolean compressData)
	{
		this.compressData = compressData;
	}

	/**
	 * 忽略响应错误，仅保活
	 */
	public void keepAlive()
	{
		// Sends only when cookies are kept and a cookie string is held. The cookie goes out as a
		// plain Cookie header through HttpUtils, not through this client's cookie store.
		if (this.keepCookie && this.cookie != null)
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", this.cookie);
			HttpUtils.post3(this.url + "?type=" + 997, headers);
		}
	}

	public void close()
	{
		// Same guard and header as keepAlive, posting a type 999 request instead; the shared
		// HttpClient itself is left open.
		if (this.keepCookie && this.cookie != null)
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", this.cookie);
			HttpUtils.post3(this.url + "?type=" + 999, headers);
		}
	}
}
