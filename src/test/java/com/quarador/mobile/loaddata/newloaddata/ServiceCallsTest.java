package com.quarador.mobile.loaddata.newloaddata;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.Objects.EntityBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service calls of the data layer against the backend stand-in: the okhttp calls that the
 * Weex modules make, and the Apache-client managers with their "restate" rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(folder.getRoot());
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void weexServiceCallAnswersThePage() throws Exception {
        Listener listener = new Listener();
        // The first argument is null and the parameters go as a JSON string; the answer reaches
        // onSuccess as a String and is parsed here.
        LoadDataManagerForWeex.getInstance().callService(null, backend.httpUrl() + "/app", "getUser",
                "{\"userId\":\"u1\",\"page\":2}", listener);
        listener.await();

        JSONObject answer = JSON.parseObject((String) listener.result);
        assertEquals("u1", answer.getString("userId"));
        // The page was sent as the number 2; getString gives its text, so the check holds whether
        // the answer carries it as number or string.
        assertEquals("2", answer.getString("page"));
        assertEquals("getUser", answer.getString("serviceName"));
    }

    @Test
    public void weexUploadSendsTheFile() throws Exception {
        File photo = folder.newFile("photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("jpeg bytes".getBytes("UTF-8"));
        out.close();
        Listener listener = new Listener();
        LoadDataManagerForWeex.getInstance().callService3(null, backend.httpUrl() + "/app", "upload",
                "{\"userId\":\"u1\"}", false, "file", photo, "image/jpeg", null, listener);
        listener.await();

        JSONObject answer = JSON.parseObject((String) listener.result);
        assertEquals("u1", answer.getString("userId"));
        JSONObject sent = answer.getJSONArray("files").getJSONObject(0);
        assertEquals("file", sent.getString("field"));
        assertEquals("photo.jpg", sent.getString("fileName"));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(
                new File(folder.getRoot(), "uploads/photo.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void weexServiceCallWithNoServerReportsError() throws Exception {
        // Port 0 makes the system pick a free port, and closing the socket leaves nothing
        // listening there. The call's connection is refused, and the listener gets Failure with no
        // result.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Listener listener = new Listener();
        LoadDataManagerForWeex.getInstance().callService(null, "http://127.0.0.1:" + port + "/app", "getUser",
                "{}", listener);
        listener.await();

        assertNull(listener.result);
        assertEquals(LoadDataManagerFather.ResultType.Failure, listener.error);
    }

    @Test
    public void manager2CallGivesTheAnswerAsBean() throws Exception {
        EntityBean bean = new EntityBean();
        bean.set("userId", "u1");
        Listener listener = new Listener();
        // This manager takes its parameters as an EntityBean and hands the answer back as an
        // EntityBean, not as a string.
        new LoadDataManager2(RuntimeEnvironment.getApplication()).callService("k", backend.httpUrl() + "/app",
                "getUser", bean, listener);
        listener.await();

        EntityBean answer = (EntityBean) listener.result;
        assertEquals("u1", answer.getString("userId"));
        assertEquals("getUser", answer.getString("serviceName"));
    }

    @Test
    public void manager3RoutesByRestate() throws Exception {
        LoadDataManager3 manager = new LoadDataManager3(RuntimeEnvironment.getApplication());
        EntityBean bean = new EntityBean();
        bean.set("userId", "u1");
        Listener ok = new Listener();
        // Without a restate field the answer passes through as success.
        manager.callService("k", backend.httpUrl() + "/app", "getUser", bean, ok);
        ok.await();
        assertEquals("u1", ((EntityBean) ok.result).getString("userId"));

        bean.set("restate", "-99");
        Listener loggedOut = new Listener();
        manager.callService("k", backend.httpUrl() + "/app", "getUser", bean, loggedOut);
        loggedOut.await();
        assertNull(loggedOut.result);
        assertEquals(LoadDataManagerFather.ResultType.Failure, loggedOut.error);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.quarador.loginout", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void manager2AnswersWithTheRequestKey() throws Exception {
        Listener listener = new Listener();
        new LoadDataManager2(RuntimeEnvironment.getApplication()).callService("k2", backend.httpUrl() + "/app",
                "getUser", new EntityBean(), listener);
        listener.await();

        // The key given to callService comes back with the answer, so one listener can tell
        // several calls apart.
        assertEquals("k2", listener.key);
    }

    @Test
    public void managerCarAnswersWithTheRequestKey() throws Exception {
        Listener listener = new Listener();
        new LoadDataManagerCar(RuntimeEnvironment.getApplication()).callService("car", backend.httpUrl() + "/app",
                "getCar", new EntityBean(), listener);
        listener.await();

        assertEquals("car", listener.key);
        assertEquals("getCar", ((EntityBean) listener.result).getString("serviceName"));
    }

    @Test
    public void manager3StopsAfterThreeCookieRefreshes() throws Exception {
        // The cookie-expired code for LoadDataManager3 is -97, and its relogin service here is
        // login3.
        stopsAfterThreeCookieRefreshes(new LoadDataManager3(RuntimeEnvironment.getApplication()), "-97", "login3");
    }

    @Test
    public void managerCarStopsAfterThreeCookieRefreshes() throws Exception {
        // LoadDataManagerCar uses -5 for the same case.
        stopsAfterThreeCookieRefreshes(new LoadDataManagerCar(RuntimeEnvironment.getApplication()), "-5", "loginCar");
    }

    /** The service keeps answering "cookie expired": three refreshes, then a failure. */
    private void stopsAfterThreeCookieRefreshes(LoadDataManagerFather manager, String expired, String login) throws Exception {
        // loginInfoBean tells the manager how to log in again: the base url, the login service
        // name and its parameter bean.
        EntityBean loginInfo = new EntityBean();
        loginInfo.set("ipKeyName", backend.httpUrl() + "/app");
        loginInfo.set("serviceNameKeyName", login);
        loginInfo.set("paramBeanKeyName", new EntityBean());
        manager.loginInfoBean = loginInfo;
        EntityBean bean = new EntityBean();
        // The echoed restate keeps every repeated getUser answer at cookie expired, so the
        // relogins never succeed.
        bean.set("restate", expired);
        Listener listener = new Listener();
        manager.callService("k", backend.httpUrl() + "/app", "getUser", bean, listener);
        listener.await();

        assertEquals(LoadDataManagerFather.ResultType.Failure, listener.error);
        assertEquals(3, backend.requestCount("/" + login + "/query"));
    }

    @Test
    public void retryInterceptorRetriesEachRequest() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        final int[] attempts = new int[1];
        // RetryInterceptor(1) is added first, so every try it makes passes through the counting
        // interceptor after it: one first attempt plus one retry per request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(1))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        attempts[0]++;
                        return chain.proceed(chain.request());
                    }
                }).build();
        for (int i = 0; i < 2; i++) {
            try {
                client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/app").build()).execute();
                // fail throws an AssertionError, which is not an IOException, so a call that
                // unexpectedly succeeds escapes the catch.
                fail();
            } catch (IOException expected) {
            }
        }

        // Two requests, each tried twice, make 4 attempts; the retry count applies per request,
        // not across the client.
        assertEquals(4, attempts[0]);
    }

    /** Keeps what the manager reports. */
    static class Listener implements LoadDataManagerFather.OnRequestCompleteListener {
        Object result;
        String key;
        LoadDataManagerFather.ResultType error;
        /**
         * Set only by onFinished, and await waits on it, so the other fields are read only after
         * the manager reports it has finished.
         */
        boolean finished;

        @Override
        public void onSuccess(String key, String serviceName, Object result) {
            this.key = key;
            this.result = result;
        }

        @Override
        public void onError(String key, String serviceName, LoadDataManagerFather.ResultType resultType) {
            this.key = key;
            error = resultType;
        }

        @Override
        public void onFinished(String key, String serviceName) {
            finished = true;
        }

        /**
         * Idles the main looper until onFinished has run; it gives up only as WeexPages.idleUntil
         * does.
         */
        void await() throws Exception {
            WeexPages.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return finished;
                }
            });
        }
    }
}
