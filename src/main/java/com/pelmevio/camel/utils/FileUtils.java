/*
 * Creates, checks, deletes and resolves files relative to the external storage root, and copies an
 * input stream into a new file there. Each method joins its name argument onto SDPATH, which
 * already ends in a slash, so names should be relative paths without a leading slash.
 */
package com.pelmevio.camel.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类,用于应用的文件操作,包括创建，删除文件或者文件夹
 */
public class FileUtils {

    /**
     * Fixed in the constructor, so each instance keeps the storage root it saw when it was
     * created.
     */
    private String SDPATH;

    public FileUtils() {
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPATH() {
        return SDPATH;
    }

    /**
     * 在SD卡上创建文件
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile returns false without error if the file already exists, so an existing
        // file is reused; a missing parent directory makes it throw IOException.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only the last level, so the parent path must already exist; the returned
        // File is given back whether or not creation worked.
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 删除sd卡文件
     */
    public void deleteFile(String fileName) {
        File file = new File(SDPATH + fileName);
        // Nothing reports whether the deletion happened, including when the file was absent.
        file.delete();
    }

    /**
     * 获取sd卡文件路径
     */
    public String getFilePath(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.getAbsolutePath();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, InputStream inputstream) {
        // Returns null if the file cannot be created or a read or write fails.
        File file = null;
        OutputStream output = null;
        try {
            // The input stream is only read here and is never closed; the caller keeps ownership
            // of it.
            file = createSDFile(path);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];// 每次存4K
            int count;// 每次保存的数据大小
            // The last read may be short, so only count bytes are written.
            while ((count = inputstream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file stays on disk, but the caller gets null.
            file = null;
        } finally {
            // Closing in finally releases the output stream on both the success and the failure
            // path.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
