/*
 * Runs one HTTP request on whatever thread executes it, using settings such as url, map, cookID,
 * timeouts and cache options that come from inherited state and must be set before run. If caching
 * is on, it first tries a cached body for the URL. Otherwise it sends a GET or a form-encoded
 * POST, reads a 200 response as UTF-8 text (unzipping it when the response says gzip), and writes
 * that text back to the cache. Set-Cookie headers are scanned for a session cookie, which is
 * passed to onCookIDListener. The result, or null after any exception, is delivered through
 * handler.post to callBack.
 */
package com.quarador.mobile.loaddata.newloaddata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * @explain:
 * httpget与httppost的线程
 */
public class HttpRunnable extends HttpRunnableFather {

    @Override
    public void run() {
        InputStream is = null;

        // Any exception from the cache lookup, connecting or reading is caught below and sets the
        // result to null, and the finally block still delivers a callback.
        try {
            /*判断是否是加载缓存*/
            if (loadCache) {
                resultString = ConfigCache.getUrlCache(url, cacheDic, context, mobileTimeOut, wifiTimeOut);
                // A non-empty cached body ends the request early, but the return still runs
                // finally, so callBack gets the cached string without any network call.
                if (resultString != null && !resultString.isEmpty()) {
                    return;
                }
            }

            HttpClient httpClient = new DefaultHttpClient();// 相当于一个浏览器的客户端!!!!!!!!
            // A timeout of zero or less leaves the client's default in place.
            if (connectTimeOut > 0) {
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut);

            }
            if (soTimeOut > 0) {
                httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeOut);
            }
            // Only requestType 1 selects GET; every other value, including 0, takes the POST
            // branch.
            if (requestType == 1) {
                HttpGet httpGet = new HttpGet(url);
                if (cookID != null && !cookID.isEmpty()) {
                    httpGet.addHeader("Cookie", cookID);
                };
                httpResponse = httpClient.execute(httpGet);
            } else {
				/*用post方式*/
                HttpPost httpPost = new HttpPost(url);
                // Only null is skipped here, so an empty cookID still adds a Cookie header to a
                // POST.
                if (cookID != null) {
                    httpPost.addHeader("Cookie", cookID);
                }
                //添加header属性App-Version
                httpPost.addHeader("App-Version", appVersion);
                httpPost.addHeader("Accept-Encoding", "gzip");//支持gzip压缩

                // Each map entry becomes one form field; with a null map the POST is sent with no
                // body.
                if (map != null) {
                    List<NameValuePair> vps = new ArrayList<NameValuePair>();
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = map.get(key);
                        vps.add(new BasicNameValuePair(key, value));
                    }
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(vps, HTTP.UTF_8);//utf-8防止乱码
                    httpPost.setEntity(entity);
                }
                httpResponse = httpClient.execute(httpPost);
            }

            // For any other status the body is not read and resultString keeps its prior value,
            // while httpResponse still reaches the callback.
            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {// 如果相应的状态码为200

                /*响应头中取得Content-Encoding*/
                Header[] head = httpResponse.getHeaders("Content-Encoding");

                /*拿取并保存cookieid*/
                getCookies(httpResponse);

                is = httpResponse.getEntity().getContent();

                /*判断是否是gzip压缩*/
                boolean isEncode = false;
                // Only a value exactly equal to "gzip" turns on decompression; for example "GZIP"
                // or "gzip, deflate" is read as plain bytes.
                if (head.length > 0) {
                    for (Header h : head) {
                        if ("gzip".equals(h.getValue())) {
                            isEncode = true;
                            break;
                        }
                    }
                }
                if (isEncode) {
                    /*用流读取响应网络数据*/
                    GZIPInputStream gzip = new GZIPInputStream(is);
                    resultString = streamToStr(gzip);
                } else {
                    /*用流读取响应网络数据*/
                    resultString = streamToStr(is);
                }
                // Only text read from a 200 response is written to the cache, keyed by url and
                // cacheDic.
                if (loadCache) {
                    //保存到缓存中
                    ConfigCache.setUrlCache(resultString, url, cacheDic, context);
                }
            }
        } catch (final Exception e) {
            resultString = null;
        } finally {
            if (handler != null) {
                // The callback runs later on the handler's thread, and resultString and
                // httpResponse are read when that Runnable runs, not when it is posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.back(resultString, null, httpResponse, HttpRunnable.this);
                        }
                    }
                });
            }
            // On success streamToStr has already closed the stream; this close also covers paths
            // where reading stopped before that.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and then decodes all the bytes as UTF-8; on
     * an IOException it returns null instead of throwing.
     */
    private String streamToStr(InputStream is) {
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        try {
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] datas = new byte[1024];
            while ((len = is.read(datas)) != -1) {
                bos.write(datas, 0, len);
            }
            is.close();
            bos.close();
            data = bos.toByteArray();
            // The bytes are decoded in one pass, so a multi-byte character split across two chunks
            // is still decoded correctly.
            String resultString = new String(data, "UTF-8");//转化为字符串格式!!!
            return resultString;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存cookID
     */
    private void getCookies(HttpResponse httpResponse) {
        Header[] headers = httpResponse.getHeaders("Set-Cookie");
        if (headers == null) {
            return;
        }
        for (int i = 0; i < headers.length; i++) {
            String value = headers[i].getValue();
            // Each header is split into attributes; for example "JSESSIONID=abc; Path=/" yields
            // "JSESSIONID=abc", whose name contains SESSIONID, so that whole pair is passed to the
            // listener.
            String[] va = value.split(";");
            for (int j = 0; j < va.length; j++) {
                String string = va[j].split("=")[0].trim();
                if (string != null && string.indexOf("SESSIONID") >= 0) {
                    if (onCookIDListener != null) {
                        onCookIDListener.onCookID(va[j]);
                    }
                    // Scanning stops at the first match, so any later session cookie in the same
                    // response is not reported.
                    return;
                }
            }
        }
    }

}
