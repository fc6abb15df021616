/*
 * Packs files into zip archives and unpacks them, either from the file system or from app assets.
 * It also gzips strings to and from String form and computes MD5 hashes of files. zipDirOrFile
 * walks a file or folder tree through zipFileOrDirectory and names each entry by its path below
 * the source. unZipFile and unZip write entries under a target folder, but only after isInsideDir
 * confirms that each resolved path stays inside that folder. compressString and unCompressString
 * carry the compressed bytes through ISO-8859-1 so they survive a String round trip, and
 * getFileMD5 passes its digest to bytesToHexString. Most methods report failure as false or null,
 * while unZip throws IOException.
 */
package com.quarador.mobile.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 压缩文件夹，压缩文件
     *
     * @param resFileFromServer 要压缩的文件或文件夹
     * @param packFile 压缩后的文件
     */
    public static boolean zipDirOrFile(File resFileFromServer, File packFile) {
        // These checks run before the output is opened, so bad input never creates or empties
        // packFile.
        if (resFileFromServer == null) {
            return false;
        }

        if (packFile == null) {
            return false;
        }

        if (!resFileFromServer.exists()) {
            return false;
        }

        boolean isSuccess = false;
        ZipOutputStream zippedOutPutStream = null;

        try {
            // Opening the stream creates or empties packFile. If zipping fails partway, the
            // partial archive stays on disk and the method returns false.
            zippedOutPutStream = new ZipOutputStream(new FileOutputStream(packFile));
            // A single file is stored under its own name. For a folder, the children go in without
            // the folder's own name: folder d holding a.txt and s/b.txt gives the entries a.txt
            // and s/b.txt.
            if (resFileFromServer.isFile()){
                //是文件
                zipFileOrDirectory(zippedOutPutStream, resFileFromServer, "");
            }else {
                //是文件夹拿到了下面的所有文件夹以及文件列表
                File[] listFile = resFileFromServer.listFiles();
                // listFiles returns null for an unreadable folder. That case, like an empty
                // folder, still returns true, because isSuccess is set before close and close
                // errors are ignored.
                if (listFile != null){
                    //遍历目录下的文件
                    for (int i = 0; i < listFile.length; i++) {
                        zipFileOrDirectory(zippedOutPutStream, listFile[i], "");
                    }
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }finally {
            if (zippedOutPutStream != null){
                try {
                    zippedOutPutStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * The String form only rejects null or empty paths. The File overload checks whether the
     * source exists.
     */
    public static boolean zipDirOrFile(String source, String dest) {
        boolean isSuccess = false;
        try {
            if (source == null || "".equals(source)) {
                return false;
            }

            if (dest == null || "".equals(dest)) {
                return false;
            }

            File resFileFromServer = new File(source);

            File packFile = new File(dest);

            isSuccess = zipDirOrFile(resFileFromServer , packFile) ;

        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess ;
    }

    //如果是文件夹，那么是把文件夹下所有文件压缩
    //如果是文件，直接压缩
    private static void zipFileOrDirectory(ZipOutputStream out, File fileToZip,
                                           String zipPath) throws IOException {
        // Entry names grow by one folder per level. A file f inside folder s, reached with zipPath
        // p, is stored as p + s/f. A folder with no files adds no entry, so empty folders are not
        // kept in the archive.
        if (out == null || fileToZip == null){
            return;
        }
        FileInputStream fileInputStream = null;
        try {
            // An unreadable folder makes listFiles return null and this loop throw. The catch in
            // zipDirOrFile turns that into false.
            if (fileToZip.isDirectory()) {
                //拿到目录下所有的文件列表先
                File[] files = fileToZip.listFiles();
                //遍历目录下的文件递归调用函数
                for (int i = 0; i < files.length; i++) {
                    // 递归处理
                    zipFileOrDirectory(out, files[i], zipPath
                            + fileToZip.getName() + "/");
                }
            } else {
                // The file is copied in 4 KiB chunks, so memory use stays the same whatever the
                // file size.
                byte[] buffer = new byte[4 * 1024];
                // 读入需要下载的文件的内容，打包到zip文件
                fileInputStream = new FileInputStream(fileToZip);
                //entry的name是实体的name : 123.txt
                out.putNextEntry(new ZipEntry(zipPath + fileToZip.getName()));
                int len = 0;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Each entry must be closed before the next putNextEntry starts a new one.
                out.closeEntry();
            }
        } finally {
            if (fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns true only if every entry was written. Entries written before a failure stay on disk.
     */
    public static boolean unZipFile(File zipFile, File unZipFileFolder) {
        if (zipFile == null || unZipFileFolder == null) {
            return false;
        }
        boolean isSuccess = false;
        InputStream is = null;
        FileOutputStream os = null;
        ZipFile zipFileTmp = null;

        try {
            // 如果目标目录已存在则先删除，再创建目标目录
            if (unZipFileFolder.exists()) {
                // delete only removes a file or an empty folder. An existing folder with contents
                // is kept, and files with the same names are overwritten.
                unZipFileFolder.delete();
            }
            unZipFileFolder.mkdir();
            zipFileTmp = new ZipFile(zipFile);
            Enumeration<?> entries = zipFileTmp.entries();
            if (entries == null) {
                return true;
            }

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry == null) {
                    continue;
                }
                String path = entry.getName();
                if (path == null) {
                    continue;
                }
                try {
                    if (entry.isDirectory() == false) {
                        //是文件
                        File fileTmp = new File(unZipFileFolder, entry.getName());
                        // An entry whose resolved path leaves the target, such as ../x, stops the
                        // whole extraction with false.
                        if (!isInsideDir(unZipFileFolder, fileTmp)) {
                            throw new IOException("Entry is outside of the target dir: " + path);
                        }
                        // Entries can reach a file before its folder entry, so parent folders are
                        // created from the text before the last backslash and then before the last
                        // slash. For example, d/e/f.txt creates d/e first.
                        int index = path.lastIndexOf("\\");
                        if (index != -1) {
                            File dirTmp = new File(unZipFileFolder, path.substring(0,
                                    index));
                            if (isInsideDir(unZipFileFolder, dirTmp)) {
                                dirTmp.mkdirs();
                            }
                        }
                        index = path.lastIndexOf("/");
                        if (index != -1) {
                            File dirTmp = new File(unZipFileFolder, path.substring(0,
                                    index));
                            if (isInsideDir(unZipFileFolder, dirTmp)) {
                                dirTmp.mkdirs();
                            }
                        }
                        is = zipFileTmp.getInputStream(entry);
                        os = new FileOutputStream(fileTmp);
                        int length = 0;
                        byte[] b = new byte[1024];
                        while ((length = is.read(b)) != -1) {
                            os.write(b, 0, length);
                        }
                        os.flush();

                    } else {
                        //是文件夹
                        String folderTmp = entry.getName();
                        if (folderTmp == null || "".equals(folderTmp)) {
                            continue;
                        }
                        // Folder entry names end in a separator, so the last character is dropped:
                        // d/e/ becomes d/e.
                        String folderTmpSub = folderTmp.substring(0,
                                folderTmp.length() - 1);
                        File fileTmp = new File(unZipFileFolder, folderTmpSub);
                        if (!isInsideDir(unZipFileFolder, fileTmp)) {
                            throw new IOException("Entry is outside of the target dir: " + folderTmp);
                        }
                        fileTmp.mkdirs();
                    }
                } finally {
                    // is and os are shared across the loop. Closing them after each entry means
                    // only one entry's streams are ever open. The outer finally may close them
                    // again, which is harmless.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

            if (zipFileTmp != null) {
                try {
                    zipFileTmp.close();
                } catch (IOException e) {
                }
            }
        }

        return isSuccess;
    }

    /**
     * A missing source file returns false without touching dest.
     */
    public static boolean unZipFile(String source, String dest) {
        boolean isSuccess = false;
        try {
            if (source == null || "".equals(source)) {
                return false;
            }

            if (dest == null || "".equals(dest)) {
                return false;
            }
            File zipFileTmp = new File(source);
            File unZipFileFolderTmp = new File(dest);
            if (zipFileTmp.exists()) {
                isSuccess = unZipFile(zipFileTmp, unZipFileFolderTmp);
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 解压assets目录下的压缩文件
     * @param context
     * @param sourceFileName assets目录下
     * @param targetDir 目标路径
     * @throws IOException
     */
    public static void unZip(Context context,String sourceFileName, String targetDir) throws IOException {
        // 创建解压目标目录
        File fileOne = new File(targetDir);
        // 如果目标目录不存在，则自动创建目录
        if (!fileOne.exists()) {
            fileOne.mkdirs();
        }

        // The asset is read once as a forward-only ZipInputStream, so entries are handled in the
        // order they are stored.
        InputStream stream = context.getAssets().open(sourceFileName);
        // 打开压缩文件
        ZipInputStream inZip = new ZipInputStream(stream);
        ZipEntry zipEntry = inZip.getNextEntry();

        // The 1 MiB buffer is reused for every entry. inZip.read stops at the end of the current
        // entry.
        byte[] buffer = new byte[1024 * 1024];

        // 读取每一个zip压缩包内的文件
        while (zipEntry != null) {
            //获取zip压缩包内的条目名
            String folderName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //或者的文件是目录就重新置一个例如：zip根目录+/+myassets
                File folder = new File(targetDir + File.separator + folderName);
                // A path outside targetDir throws to the caller and stops the loop. Entries
                // already extracted stay on disk.
                if (!isInsideDir(fileOne, folder)) {
                    throw new IOException("Entry is outside of the target dir: " + folderName);
                }
                if(!folder.exists()){
                    // mkdir creates only the last folder level. File entries create their own
                    // missing parents further down.
                    folder.mkdir();
                }
            } else {
                // 压缩包实体对应的解压实体文件
                File file = new File(targetDir + File.separator + folderName);
                if (!isInsideDir(fileOne, file)) {
                    throw new IOException("Entry is outside of the target dir: " + folderName);
                }
                // 如果实体文件已经存在，那么不再重新创建
                if (!file.exists()) {
                    // This only runs for files not already on disk. An existing file keeps its old
                    // content, and getNextEntry skips over the entry's data.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // 获得这个解压实体文件的文件流
                    FileOutputStream out = new FileOutputStream(file);

                    int len;
                    // 读取压缩文件流
                    while ((len = inZip.read(buffer)) > 0) {
                        // 写入到解压后的文件
                        out.write(buffer, 0, len);
                    }

                    out.close();

                }
            }

            // 获取下一个 zip 压缩包内的文件或文件夹
            zipEntry = inZip.getNextEntry();
        }
        inZip.close();
    }

    /**
     * Canonical paths resolve .. and symlinks before the comparison. Adding the separator to the
     * prefix stops x/out2/f from counting as inside x/out. The folder itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 压缩
     */
    public static String compressString(String str) {
        String compressedString = str;
        // Null or empty input is returned unchanged.
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gout = new GZIPOutputStream(out);
            // getBytes uses the platform default charset, and unCompressString decodes with the
            // default charset too, so both ends need the same default to get the text back.
            gout.write(str.getBytes());
            gout.close();
            // ISO-8859-1 maps each byte from 0 to 255 onto exactly one char, so the gzip bytes
            // survive as a String. For example, byte 0x1F becomes char U+001F. The result is
            // binary, not readable text.
            compressedString = out.toString("ISO-8859-1");
        } catch (Exception e) {
            // Returns null on failure, unlike the empty-input case, which returns its input.
            compressedString = null;
        }
        return compressedString;
    }

    /**
     * 解压缩
     */
    public static String unCompressString(String str) {
        String decompressString = str;
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in;
            // ISO-8859-1 reverses the mapping from compressString and gives back the exact gzip
            // bytes.
            byte[] ipc_new_byte = str.getBytes("ISO-8859-1");
            in = new ByteArrayInputStream(ipc_new_byte);
            GZIPInputStream gin = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n = 0;
            while ((n = gin.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            decompressString = out.toString();
        } catch (Exception e) {
            // Input that is not valid gzip data, including plain uncompressed text, gives null.
            decompressString = null;
        }

        return decompressString;
    }

    public static String getFileMD5(File file) {
        // Null, folders and missing files give null before any reading starts.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters.
        return bytesToHexString(digest.digest());
    }

    // 得到的字节转换为16进制表示的字符
    public static String bytesToHexString(byte[] bytes) {
        String result = "";
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns a signed byte into the range 0 to 255. For example, -1 becomes 255
                // and prints as ff.
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                // Values below 16 give only one hex digit, so a leading 0 is added: 10 becomes 0a.
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        } else {
            // Null or empty input gives null, not an empty string.
            result = null;
        }
        return result;
    }
}
