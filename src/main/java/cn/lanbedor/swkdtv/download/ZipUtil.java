/*
 * Extracts every entry of a zip archive beneath a target folder, creating directories as it goes.
 */
package cn.lanbedor.swkdtv.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {
    /**
     * 把 zipFile 中的全部条目解压到 folderPath 目录下
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        // The destination is created first, so an archive with no entries still leaves the folder
        // in place.
        new File(folderPath).mkdirs();
        ZipFile zf = new ZipFile(zipFile);
        try {
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Entry names are relative paths: "img/a.png" lands at folderPath/img/a.png.
                File target = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created for every file because an archive need not list a directory
                // entry before the files inside it.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                // One 8 KB buffer is reused for every entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
        } finally {
            // The archive is closed even when an entry throws, and the exception still reaches the
            // caller.
            zf.close();
        }
    }
}
