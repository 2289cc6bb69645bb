/*
 * Walks a file tree recursively, either adding up file lengths or deleting entries. Deletion
 * removes children first, because a directory can only be removed once it is empty.
 */
package com.dranodor.base.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 目录（含子目录）中所有文件的字节数，目录不存在时为 0
     */
    public static long getDicByte(String dirPath) {
        return size(new File(dirPath));
    }

    /**
     * 删除文件或整个目录
     */
    static void delete(File file) {
        // listFiles() returns null for plain files and for missing or unreadable paths, which ends
        // the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A missing path is neither a directory nor a file, so it counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
