package com.quarador.LEAP.Base.Util;

/**
 * Follows a long transfer: start with its size, progress, completion or error; getCancle asks
 * whether the transfer should stop.
 */
public interface ProcessHandler {

    public void onStart(long max);

    public void onProcess(long progress, long max);

    public void onComplete();

    public void onError(String msg, Exception ex);

    public boolean getCancle();
}
