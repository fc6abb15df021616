/*
 * OkHttp interceptor that sends a request again when the chain throws IOException, allowing up to
 * maxRetries extra attempts per request.
 */
package com.quarador.mobile.loaddata.newloaddata;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response=null;
        //每个请求各自计数
        int retryCount = 0;
        while (true) {
            try {
                response = chain.proceed(request);
                return response;
            } catch (IOException e) {
                //若是重试次数已经大于最大重试次数，则抛出异常并停止重试发送网络请求
                if (retryCount >= maxRetries) throw e;
                // The counter goes up before each repeat. With maxRetries 2 there are at most 3
                // attempts, and 0 or a negative value gives a single attempt. Responses with HTTP
                // error codes are returned as they are, not retried.
                retryCount++;
            }
        }
    }
}
