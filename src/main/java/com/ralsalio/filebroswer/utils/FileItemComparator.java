/*
 * Supplies a comparator that lists directories before files and orders items of the same kind by
 * String.compareTo on their names, which compares case-sensitively by UTF-16 code unit.
 */
package com.ralsalio.filebroswer.utils;

import com.ralsalio.filebroswer.bean.FileData;

import java.util.Comparator;

/**
 * 比较器
 *
 */
public class FileItemComparator {



    /**
     * 用于排序的比较器
     */
    public static FileItemNameComparator nameComparator() {
        return new FileItemNameComparator();
    }



    public static class FileItemNameComparator implements Comparator<FileData> {

        private FileItemNameComparator() {
        }

        @Override
        public int compare(FileData item1, FileData item2) {
            // Example: a directory "b" sorts before a file "a"; for two files "B" and "a", "B"
            // comes first because uppercase letters have lower codes.
            if (item1.isDir() == item2.isDir()) {
                return item1.getFileName().compareTo(item2.getFileName());
            } else if (item1.isDir()) {
                return -1;
            } else if (item2.isDir()) {
                return 1;
            }
            return item1.getFileName().compareTo(item2.getFileName());
        }
    }
}
