/*
 * Callbacks for one file download: start with total length, progress, then success or failure.
 */
package com.quarador.mobile.loaddata;

public interface OnDownLoadFileListener {
    void downLoadStar(float contentLength);
    void downLoadProgerss(float loadProgerss,float contentLength,float finishPercent);
    void downLoadSuccess(LoadFileRunnable loadFileRunnable);
    void downLoadFailure(LoadFileRunnable loadFileRunnable);
}
