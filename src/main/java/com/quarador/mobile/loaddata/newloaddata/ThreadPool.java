/*
 * Runs network work on one shared executor of five threads with an unbounded queue, so tasks
 * beyond five wait instead of being rejected.
 */
package com.quarador.mobile.loaddata.newloaddata;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求线程池：remove 只能取消还在排队、尚未开始的请求
 */
public class ThreadPool {
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        // Lets even the five core threads stop after 60 idle seconds, so an idle app holds no pool
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void remove(Runnable runnable) {
        if (runnable != null) {
            // Removal matches the exact Runnable instance that was passed to execute.
            executor.remove(runnable);
        }
    }
}
