/*
 * Appends timestamped lines to one log file on external storage. The folder and file name sit in
 * static fields that init can replace. write checks those fields, creates the folder and file when
 * needed, starts the file over once it passes about 4 MB, then appends the message. Every failure,
 * including storage that is not mounted, is dropped silently.
 */
package com.quarador.mobile.util;

import android.os.Environment;

import com.quarador.android.FrameworkManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    /**
     * This value is computed when the class first loads, so FrameworkManager must be ready by
     * then. write appends it to the external storage root.
     */
    private static String logDir = FrameworkManager.getInstance().getAppdir() +"/system";//日志文件目录
    private static String logFileName = "Log.txt";//日志文件名称

    /**
     * 函数说明:日志信息输出到日志文件<br>
     * 操作方法名:write<br>
     * 操作方法说明:将需要保留的操作信息写入日志信息，如状态信息跟踪错误信息等<br>
     *
     * @param msg 日志信息
     */
    public static void write(String msg) {
        try {
            if(logDir == null || "".equals(logDir)){
                return ;
            }

            if(logFileName == null || "".equals(logFileName)){
                return ;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File logdir = new File(Environment.getExternalStorageDirectory(), logDir);
                if (!logdir.exists()) {
                    logdir.mkdirs();
                }
                File file = new File(Environment.getExternalStorageDirectory(), logDir + "/" + logFileName);
                if(!file.exists()){
                    file.createNewFile();
                }
                // 4096000 bytes is about 3.9 MB. Past that size the old log is deleted, not
                // rotated, and logging starts again from an empty file.
                if (file.length() > 4096000L) {
                    file.delete();
                    file.createNewFile();
                }
                if (file.exists()) {
                    RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
                    SimpleDateFormat filetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = filetime.format(new Date());
                    // Seeking to the current length makes each write append. Each line is the
                    // date, a space, the message and CRLF, encoded as UTF-8.
                    accessFile.seek(file.length());
                    accessFile.write((date + " " + msg + "\r\n").getBytes("utf-8"));
                    accessFile.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null argument keeps the current value, so either field can be changed on its own.
     */
    public static void init(String _logDir,String _logFileName){
        if(_logDir != null){
            logDir = _logDir ;
        }
        if(_logFileName != null){
            logFileName = _logFileName ;
        }
    }
}
