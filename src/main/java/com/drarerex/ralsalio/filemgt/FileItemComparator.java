/*
 * Supplies two orderings for FileItem lists: by name ignoring case, or by date oldest first. Both
 * put folders ahead of every other type. Two items of different non-folder types are compared just
 * like items of the same type, so pictures, videos and documents mix in one sequence.
 */
package com.drarerex.ralsalio.filemgt;

import java.util.Comparator;

public class FileItemComparator {
    public static FileItemComparator.FileItemNameComparator nameComparator() {
        return new FileItemComparator.FileItemNameComparator();
    }

    public static FileItemComparator.FileItemDateComparator dateComparator() {
        return new FileItemComparator.FileItemDateComparator();
    }

    static class FileItemNameComparator implements Comparator<FileItem> {
        /**
         * Private, so instances come only from the factory methods.
         */
        private FileItemNameComparator() {
        }

        public int compare(FileItem a, FileItem b) {
            if (a.getType()==b.getType()) {
                return a.getName().compareToIgnoreCase(b.getName());
            } else {
                // Example: a folder named "z" against a picture named "a" returns -1, so the
                // folder comes first despite its name.
                if (a.getType() == FileItem.typeFolder) {
                    return -1;
                } else if (b.getType() == FileItem.typeFolder) {
                    return 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        }
    }

    static class FileItemDateComparator implements Comparator<FileItem> {
        private FileItemDateComparator() {
        }

        public int compare(FileItem a, FileItem b) {
            if (a.getType()==b.getType()) {
                // Older dates sort first; a null date throws.
                return a.getDate().compareTo(b.getDate());
            } else {
                if (a.getType() == FileItem.typeFolder) {
                    return -1;
                } else if (b.getType() == FileItem.typeFolder) {
                    return 1;
                }
                return a.getDate().compareTo(b.getDate());
            }
        }
    }
}
