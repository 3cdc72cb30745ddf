/*
 * Deletes single files and whole directory trees, and reports through return values instead of
 * exceptions. deleteDirectory and deleteChildren call each other. deleteChildren removes the files
 * in a directory and passes each subdirectory to deleteChildren and then to deleteDirectory, which
 * empties it again and removes the directory itself.
 */
package com.drarivik.common.kinfoc;

import com.game.modifier.dialog.Logger;

import java.io.File;

/**
 * 文件删除工具。
 */
public final class FileUtil {

    /**
     * 删除文件
     * @param filePath 字符串类型的文件路径
     * @return true表示路径指向已存在的文件并已执行删除；false则相反；
     */
    public static boolean deleteFile(String filePath) {
        boolean deleted = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            // The result is true as soon as delete() is called, whatever delete() itself returns.
            file.delete();
            deleted = true;
        }
        return deleted;
    }

    /**
     * 删除一个文件夹及其下的所有子文件
     * @param filePath 字符串类型的文件夹路径
     */
    public static void deleteDirectory(String filePath) {
        // Any exception from the tree walk is logged and swallowed, so callers see no failure.
        try {
            deleteChildren(filePath);
            new File(filePath).delete();
        } catch (Exception ex) {
            Logger.logException("KFileUtil", ex);
        }
    }

    /**
     * 删除目录下的子文件
     * @param filePath 字符串类型的文件夹路径
     * @return true表示目录下含有子文件夹；false则相反；
     */
    private static boolean deleteChildren(String filePath) {
        boolean deleted = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return deleted;
        }
        if (!file.isDirectory()) {
            return deleted;
        }
        String[] files = file.list();
        File subFile;
        deleted = false;
        for (int i = 0; i < files.length; i++) {
            // Skips the extra separator when the path already ends with one, so "/a/" plus "b"
            // gives "/a/b".
            if (filePath.endsWith(File.separator)) {
                subFile = new File(filePath + files[i]);
            } else {
                subFile = new File(filePath + File.separator + files[i]);
            }
            if (subFile.isFile()) {
                subFile.delete();
            }
            if (subFile.isDirectory()) {
                deleteChildren(filePath + File.separatorChar + files[i]);
                deleteDirectory(filePath + File.separatorChar + files[i]);
                // The result only records that a subdirectory was found; deleteDirectory ignores
                // it.
                deleted = true;
            }
        }
        return deleted;
    }
}
