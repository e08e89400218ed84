/*
 * Empties a folder tree recursively, depth first.
 */
package yeer.utils;

import java.io.File;

public class DataCleanManager {
    /**
     * Deletes everything the folder holds, sub-folders and their files included, and keeps the
     * folder; a missing folder is left alone.
     */
    public static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            // A sub-folder is emptied before its own delete, since File.delete fails on a folder
            // that still holds files. Failed deletes are ignored.
            if (file.isDirectory()) deleteFilesByDirectory(file);
            file.delete();
        }
    }
}
