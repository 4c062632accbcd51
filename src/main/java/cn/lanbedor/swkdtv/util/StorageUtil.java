/*
 * Static file helpers; init must run first, because the free-space query reads filesDir, which is
 * null until then.
 */
package cn.lanbedor.swkdtv.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * 存储相关方法：应用文件目录的剩余空间、文件是否存在、递归删除
 */
public class StorageUtil {
    private static File filesDir;

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes depth-first, children before their parent, since a directory must be empty to be
     * deleted; a plain file has no listing and is deleted directly.
     */
    public static void DeleteFileByRecursion(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFileByRecursion(child);
            }
        }
        file.delete();
    }

    /**
     * 应用文件目录所在分区的可用字节数
     */
    public static long getInternalStorageAvailableSpace() {
        return new StatFs(filesDir.getPath()).getAvailableBytes();
    }
}
