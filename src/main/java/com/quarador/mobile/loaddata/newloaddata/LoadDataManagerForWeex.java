/*
 * Sends a page's parameters to url/serviceName/query with OkHttp and reports the outcome to an
 * OnRequestCompleteListener. Both callService variants and callService3 flatten the params through
 * parseParams and toValue into a form or multipart body, then hand it to send, which tags the
 * request with the caller's key and enqueues it. Every outcome, including an exception while
 * building the body, ends in post, which chooses onSuccess or onError and then calls onFinished.
 * The key from getKey is what cancelRequest later matches against request tags.
 */
package com.quarador.mobile.loaddata.newloaddata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Weex页面的网络请求（okhttp）：页面的参数（json对象字符串）作为表单字段POST到 url/serviceName/query，
 * callService3 另以 multipart 带上一个文件。返回的内容（字符串）在主线程交给 onSuccess，
 * 非200、网络异常交给 onError，之后都回调 onFinished。
 */
public class LoadDataManagerForWeex extends LoadDataManagerFather {
    private static LoadDataManagerForWeex loadDataManagerForWeex;
    /**
     * Base client built once per instance. send derives a retrying client from it for each
     * request. cancelRequest finds calls through this client's dispatcher, which OkHttp shares
     * with clients made by newBuilder.
     */
    private OkHttpClient okHttpClient;

    public static LoadDataManagerForWeex getInstance() {
        if (loadDataManagerForWeex == null) {
            synchronized (LoadDataManagerForWeex.class) {
                loadDataManagerForWeex = new LoadDataManagerForWeex();
            }
        }
        return loadDataManagerForWeex;
    }

    public LoadDataManagerForWeex() {
        super(null);
        // connectTimeOut and soTimeOut come from LoadDataManagerFather and are read as
        // milliseconds; soTimeOut bounds both reading and writing.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(soTimeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public void callService(String key, String url, String serviceName, EntityBean bean,
                            OnRequestCompleteListener onRequestCompleteListener) {
        // A null bean becomes null params, which parseParams turns into an empty form, so the
        // request still goes out, just with no fields.
        callService(key, url, serviceName, bean == null ? null : JSONSerializer.getInstance().Serialize(bean),
                onRequestCompleteListener);
    }

    public void callService(String key, String url, String serviceName, String params,
                            OnRequestCompleteListener onRequestCompleteListener) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // Example: {"a":"x","b":{"c":1},"d":null} gives the fields a=x and b={"c":1}; d is
            // dropped because its value is null.
            for (Map.Entry<String, Object> entry : parseParams(params).entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), toValue(entry.getValue()));
                }
            }
            send(key, url, serviceName, builder.build(), onRequestCompleteListener);
        } catch (Exception e) {
            e.printStackTrace();
            post(key, serviceName, null, ResultType.Failure, onRequestCompleteListener);
        }
    }

    /**
     * 请求服务并上传文件
     *
     * @param isCacheData      缓存开关（同 LoadDataManager2.callService2）；上传的结果不缓存，故不使用
     * @param fileFieldName    文件数据的字段名
     * @param fileName         上传的文件名，为空时用本地文件名；传入的是媒体类型（如 image/jpeg）时作为文件的类型
     * @param progressListener 已上传的字节数（在上传线程回调），可为null
     */
    public void callService3(String key, String url, String serviceName, String params, boolean isCacheData,
                             String fileFieldName, File file, String fileName, ProgressListener progressListener,
                             OnRequestCompleteListener onRequestCompleteListener) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : parseParams(params).entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), toValue(entry.getValue()));
                }
            }
            // MediaType.parse returns null for anything that is not a type/subtype string. So
            // "a.jpg" gives no media type and is used as the part's file name, while "image/jpeg"
            // becomes the content type and the local file name is sent instead.
            MediaType mediaType = fileName == null ? null : MediaType.parse(fileName);
            // A null file throws here, and the catch below reports it as Failure.
            String name = fileName == null || fileName.isEmpty() || mediaType != null ? file.getName() : fileName;
            builder.addFormDataPart(fileFieldName, name, fileBody(mediaType, file, progressListener));
            send(key, url, serviceName, builder.build(), onRequestCompleteListener);
        } catch (Exception e) {
            e.printStackTrace();
            post(key, serviceName, null, ResultType.Failure, onRequestCompleteListener);
        }
    }

    private JSONObject parseParams(String params) {
        // Null, empty or blank text, and JSON that parses to null, all yield an empty object, so
        // callers can always iterate the entries. Text that is not a JSON object throws to the
        // caller's catch.
        JSONObject jsonObject = params == null || params.trim().isEmpty() ? null : JSON.parseObject(params);
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

    private String toValue(Object value) {
        // Strings pass through without quotes; any other value is serialized by fastjson, so 5
        // becomes "5" and a nested map becomes its JSON text.
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    private RequestBody fileBody(final MediaType mediaType, final File file, final ProgressListener progressListener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // A declared length lets OkHttp send a Content-Length header. A missing file
                // reports 0 here and then fails when writeTo opens it.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    // total is local, so each call to writeTo counts from zero. Reads take at most
                    // 8192 bytes, so for a 20000-byte file the listener typically sees 8192, 16384
                    // and 20000.
                    long total = 0;
                    long len;
                    while ((len = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, len);
                        total += len;
                        if (progressListener != null) {
                            progressListener.transferred(total);
                        }
                    }
                } finally {
                    // Closing in finally releases the file even when a sink write throws, for
                    // example when the call is cancelled mid-upload.
                    source.close();
                }
            }
        };
    }

    private void send(final String key, String url, final String serviceName, RequestBody body,
                      final OnRequestCompleteListener onRequestCompleteListener) {
        // The key becomes the tag that cancelRequest compares with equals; cancelRequest ignores a
        // null key, so such a request cannot be cancelled by key.
        Request request = new Request.Builder().url(url + "/" + serviceName + "/query").tag(key).post(body).build();
        // 失败的请求最多再重试两次
        OkHttpClient client = okHttpClient.newBuilder().addInterceptor(new RetryInterceptor(2)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, and calls cancelled through cancelRequest, arrive here. A
                // SocketTimeoutException maps to timeOut and anything else maps to Failure.
                post(key, serviceName, null, resultType(e), onRequestCompleteListener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                // A non-2xx response leaves result null with Failure, so the listener gets onError
                // even though the server answered.
                ResultType resultType = ResultType.Failure;
                try {
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    }
                } catch (IOException e) {
                    // A failure while reading the body keeps result null and classifies the error
                    // the same way onFailure does.
                    resultType = resultType(e);
                } finally {
                    // Closing in finally releases the connection whether or not the body was read.
                    response.close();
                }
                post(key, serviceName, result, resultType, onRequestCompleteListener);
            }
        });
    }

    private ResultType resultType(IOException e) {
        return e instanceof SocketTimeoutException ? ResultType.timeOut : ResultType.Failure;
    }

    private void post(final String key, final String serviceName, final String result, final ResultType resultType,
                      final OnRequestCompleteListener onRequestCompleteListener) {
        // Runs the callbacks through the inherited handler rather than on the OkHttp thread. Only
        // result decides success, so an empty body string still goes to onSuccess.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onRequestCompleteListener == null) {
                    return;
                }
                if (result != null) {
                    onRequestCompleteListener.onSuccess(key, serviceName, result);
                } else {
                    onRequestCompleteListener.onError(key, serviceName, resultType);
                }
                // onFinished follows both branches, so a listener gets it once for each delivered
                // outcome.
                onRequestCompleteListener.onFinished(key, serviceName);
            }
        });
    }

    @Override
    public void cancelRequest(String key) {
        if (key == null) {
            return;
        }
        // Both the waiting and the running lists are scanned, because a request may be in either.
        // A cancelled call reports through onFailure, so its listener still gets onError and
        // onFinished.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    @Override
    public String getKey() {
        // Each call returns a fresh random key. Callers must keep the key they pass to callService
        // in order to cancel that request later.
        return UUID.randomUUID().toString();
    }
}
