/*
 * Uploads a local file through the LEAP RPC client on a background thread and reports the
 * resulting download URL back on the thread that started the upload. Both uploadImage overloads
 * reject an empty name or path straight away. Otherwise they send every callback through a Handler
 * created on the caller's thread, so that thread must have a Looper. The first overload also
 * passes progress events on. The static helpers turn the server's JSON answer into UploadURI
 * objects and build the matching download URL.
 */
package com.quarador.mobile.util;

import android.content.Context;
import android.os.Handler;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.UploadURI;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.LEAP.Base.Util.ProcessHandler;

import java.io.File;

public class UploadImageUtil {
    public static void uploadImage(final Context context,
                                   final String serviceUrl,
                                   final String namePath,
                                   final String path,
                                   final OnuploadListener onuploadListener,
                                   final ProcessHandler processHandler) {
        // Bad input is reported synchronously on the calling thread, before any thread starts,
        // with a null URL and a null result.
        if (namePath == null || namePath.isEmpty() || path == null || path.isEmpty()) {
            if (onuploadListener != null) {
                onuploadListener.onUploadResult(false, null, null);
            }
        } else {
            // The Handler is created on the calling thread so that posted runnables run there. new
            // Handler() throws when the thread has no Looper.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // serviceUrl is joined without a separator, so it must end with a slash. For
                    // example, serviceUrl S/ gives S/LEAP/Service/RPC/RPC.DO.
                    String registUrl = serviceUrl + "LEAP/Service/RPC/RPC.DO";
                    LEAPServiceClient client = new LEAPServiceClient(registUrl,false);
                    // This upload call blocks and returns the server's response text, or null. The
                    // query carries namePath exactly as given, with no URL encoding, plus the
                    // client's session id.
                    String resultStr = client.uploadFile(new File(path),"rt=o&path=" + namePath + "&sid=" + client.getsid(),false, new ProcessHandler() {
                        @Override
                        public void onStart(final long max) {
                            // Each progress event is posted back to the caller's thread, so
                            // processHandler never runs on the upload thread. The values are final
                            // so the posted runnable can capture them.
                            if (processHandler != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processHandler.onStart(max);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProcess(final long progress, final long max) {

                            if (processHandler != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processHandler.onProcess(progress, max);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (processHandler != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processHandler.onComplete();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final String msg, final Exception ex) {

                            if (processHandler != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processHandler.onError(msg, ex);
                                    }
                                });
                            }
                        }

                        @Override
                        public boolean getCancle() {
                            //处理取消请求
                            final boolean cancel = false;
                            // The upload client always receives false from this method. The
                            // caller's getCancle is only called later on the handler thread.
                            if (processHandler != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processHandler.getCancle();
                                    }
                                });
                            }
                            return cancel;
                        }
                    });

                    if (resultStr != null) {
                        // A response that does not deserialize into an UploadURI gives null and
                        // falls through to the failure report below.
                        final UploadURI uri = (UploadURI) JSONSerializer.getInstance().DeSerialize(resultStr, UploadURI.class);
                        if (uri != null) {
                            // For example, with namedPath a/b and name c.jpg this gives serviceUrl
                            // followed by LEAP/Download/a/b/c.jpg.
                            final String tempServiceUrl = serviceUrl + "LEAP/Download/" + uri.getNameedPath() + "/" + uri.getName();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onuploadListener != null) {
                                        // Success is shown by a non-null URL together with the raw
                                        // JSON. The first argument is false in every call this
                                        // class makes.
                                        onuploadListener.onUploadResult(false, tempServiceUrl, resultStr);
                                    }
                                }
                            });
                            // Returning here skips the failure post below, so the listener gets
                            // exactly one result for each upload.
                            return;
                        }
                    }
                    // Reached when the upload returned null or the JSON did not parse.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onuploadListener != null) {
                                onuploadListener.onUploadResult(false, null, null);
                            }
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Same flow as the overload above, but without progress reporting.
     */
    public static void uploadImage(final Context context,
                                   final String serviceUrl,
                                   final String namePath,
                                   final String path,
                                   final OnuploadListener onuploadListener) {
        if (namePath == null || namePath.isEmpty() || path == null || path.isEmpty()) {
            if (onuploadListener != null) {
                onuploadListener.onUploadResult(false, null, null);
            }
        } else {
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String registUrl = serviceUrl + "LEAP/Service/RPC/RPC.DO";
                    LEAPServiceClient client = new LEAPServiceClient(registUrl,false);
                    String resultStr = client.uploadFile(new File(path), "rt=o&path=" + namePath + "&sid=" + client.getsid(),false);
                    if (resultStr != null) {
                        final UploadURI uri = (UploadURI) JSONSerializer.getInstance().DeSerialize(resultStr, UploadURI.class);
                        if (uri != null) {
                            final String tempServiceUrl = serviceUrl + "LEAP/Download/" + uri.getNameedPath() + "/" + uri.getName();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onuploadListener != null) {
                                        onuploadListener.onUploadResult(false, tempServiceUrl, resultStr);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onuploadListener != null) {
                                onuploadListener.onUploadResult(false, null, null);
                            }
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Called once per uploadImage call, always on the thread that made that call. A null
     * ServiceUrl means the upload failed.
     */
    public interface OnuploadListener {
        void onUploadResult(boolean cancle, String ServiceUrl, String result);
    }

    /**
     * Null or empty JSON gives null. Otherwise the method returns whatever the serializer builds
     * for an UploadURI array.
     */
    public static UploadURI[] string2UploadURIs(String json){
        UploadURI[] uris = null;
        if(json != null && !json.isEmpty()) {
            uris = (UploadURI[]) JSONSerializer.getInstance().DeSerialize(json , UploadURI[].class);
        }
        return uris ;
    }

    /**
     * Builds the same download URL that uploadImage reports. A null uri gives null.
     */
    public static String getDownLoadUrl(String serviceUrl,UploadURI uri){
        String filepath = null ;
        if(uri != null){
            filepath = serviceUrl + "LEAP/Download/" + uri.getNameedPath() + "/" + uri.getName();
        }
        return filepath ;
    }


    /**
     * Null or empty JSON gives null without calling the serializer.
     */
    public static UploadURI string2UploadURI(String json){
        UploadURI uri = null;
        if(json != null && !json.isEmpty()) {
            uri = (UploadURI) JSONSerializer.getInstance().DeSerialize(json , UploadURI.class);
        }
        return uri ;
    }
}
