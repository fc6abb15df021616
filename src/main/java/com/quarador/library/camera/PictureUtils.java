/*
 * Helpers for camera photos that share no state. getDir picks a base folder through
 * isSDCardAvailable, getExternalStoragePath or getCachePath, then creates a named subfolder with
 * createDirs. getImage decodes JPEG bytes downsampled toward a 1080x1920 frame. compressImage
 * lowers JPEG quality until the data is near IMAGE_MAX_SIZE KB and writes the bytes through
 * writeFile. saveBitmap writes at full quality, and dateformaterfilename supplies timestamped .jpg
 * names.
 */
package com.quarador.library.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtils {

    /*定义SD卡上的目录*/
    public static final String ROOT_DIR = "Android/data/";
    /*定义图片大小上限(KB)*/
    public static final int IMAGE_MAX_SIZE = 1024;

    // 判断sdcard
    public static boolean isSDCardAvailable() {
        String status = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, a read-only mount included, counts as unavailable,
        // so getDir falls back to the cache directory.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            return false;
        }
        return true;
    }

    /**
     * The result is base path + name + separator, e.g. "<cache>/photos/" for name "photos". It is
     * null when that directory neither exists nor can be created.
     */
    public static String getDir(String name, Context context) {
        StringBuilder sb = new StringBuilder();
        String path = "";
        if (isSDCardAvailable()) {
            sb.append(getExternalStoragePath(context));
        } else {
            sb.append(getCachePath(context));
        }
        path = sb.append(name).append(File.separator).toString();
        if (createDirs(path)) {
            return path;
        }
        return null;
    }

    public static String getExternalStoragePath(Context context) {
        if(context == null){
            return null;
        }
        // The "camera" external files folder gets ROOT_DIR and the package name appended, so the
        // result nests Android/data/<package>/ inside it and ends with a separator.
        String sdcard_path = context.getExternalFilesDir("camera").getAbsolutePath();
        sdcard_path += File.separator + ROOT_DIR + context.getPackageName() + File.separator;
        return sdcard_path;
    }

    public static String getCachePath(Context context) {
        if(context  == null){
            return null;
        }
        File file = context.getCacheDir();
        if(file == null){
            return null;
        }
        String sdcard_path = file.getAbsolutePath();
        // The trailing slash lets getDir append the subfolder name directly.
        sdcard_path += "/";
        return sdcard_path;
    }

    public static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        // If the path exists as a regular file, mkdirs fails and false is returned.
        return file.mkdirs();
    }

    public static String dateformaterfilename() {
        Date date = new Date();
        String filename = "";
        // Names have one-second resolution, so two calls in the same second give the same file
        // name. The pattern uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        String formationtime = simpleDateFormat.format(date);
        filename = formationtime + ".jpg";
        return filename;
    }

    public static boolean writeFile(byte[] byteSource, String filePath, boolean isdelete) {
        File file = new File(filePath);
        RandomAccessFile randomFile = null;
        boolean isCompleted = false;
        try {
            // With isdelete false an existing file is deleted and recreated empty, so the write
            // replaces its content. With isdelete true the old bytes stay and the seek below
            // appends the new bytes after them.
            if (file.exists()) {
                if (!isdelete) {
                    // 删除旧文件后再新建.
                    file.delete();
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }
            // An unwritable file writes nothing and returns false. Any exception in the block is
            // swallowed and also leaves the result false.
            if (file.canWrite()) {
                // 打开一个随机访问文件流，按读写方式
                randomFile = new RandomAccessFile(file, "rw");
                // 文件长度，字节数
                long fileLength = randomFile.length();
                // 将写文件指针移到文件尾。
                randomFile.seek(fileLength);
                randomFile.write(byteSource);
                isCompleted = true;
            }
        } catch (Exception e) {
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isCompleted;
    }

    public static Bitmap getImage(byte[] data) {
        //只解析图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //初始的工厂类进行解码
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int width = options.outWidth;
        int height = options.outHeight;
        //伸缩的比例
        int nSimpleSize = 1;
        // Example: 4000x3000 gives 4000/1080 = 3.7, truncated to 3. 3000x4000 gives 4000/1920 =
        // 2.08, truncated to 2. A square 2000x2000 matches neither inner branch and stays at 1,
        // and 1500x1000 gives 1.38, truncated to 1.
        if (width > 1080 || height > 1920) {

            if (width > height && width > 1080) {

                nSimpleSize = (int) (options.outWidth / 1080f);

            } else if (width < height && height > 1920) {
                nSimpleSize = (int) (options.outHeight / 1920f);
            }
        }
        // The decoder rounds inSampleSize down to a power of two, so a computed 3 decodes at half
        // size.
        options.inSampleSize = nSimpleSize > 0 ? nSimpleSize : 1;//缩放的比例
        options.inJustDecodeBounds = false;

        // The second pass decodes pixels at the chosen sample size. It returns null if the bytes
        // are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;
    }

    /**
     * 压缩图像并存储到文件
     */
    public static Bitmap compressImage(Bitmap bitmap, File file) {
        if (bitmap == null)
            return null;
        Bitmap compressImageBit = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
// 循环判断如果压缩后图片是否大于IMAGE_MAX_SIZE kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > IMAGE_MAX_SIZE) {
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            // The quality steps are 90, 80, 70, 60, 50. The break after compressing at 50 caps
            // this at five recompressions, so the result may still exceed the limit.
            if (options <= 50) {
                break;//最大压缩50%
            }
        }
// 压缩好后写入文件中
// 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
// 把ByteArrayInputStream数据生成图片
        compressImageBit = BitmapFactory.decodeStream(isBm, null, null);

//存储文图片：写入压缩后的数据，返回的图片不被回收
        writeFile(baos.toByteArray(), file.getPath(), false);

        // Returns a bitmap decoded from the compressed bytes. The same bytes were written to file
        // with isdelete false, replacing any existing file. The input bitmap is not recycled.
        return compressImageBit;
    }

    /**
     * 存储图片
     *
     * @param bmp  图像
     * @param file 文件
     */
    public static void saveBitmap(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 with no size cap, unlike compressImage.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled in finally even when writing failed, so callers must not use
            // it afterwards. A null bmp makes compress throw, and the catch above only prints it.
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    public static int dpToPx(Resources r, int dp) {
        // The cast truncates. For example, 10dp at density 1.5 gives 15, and 3dp at density 1.5
        // gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
