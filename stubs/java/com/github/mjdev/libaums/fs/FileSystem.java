// Part of the libaums stand-in (see com/github/mjdev/libaums/UsbMassStorageDevice.java).
package com.github.mjdev.libaums.fs;

import java.io.File;

/** The file system of a stick: a folder on disk that holds at most capacity bytes of files. */
public class FileSystem {
    private final File root;
    private final long capacity;

    public FileSystem(File root, long capacity) {
        this.root = root;
        this.capacity = capacity;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root);
    }

    /** Bytes that can still be written. */
    public long getFreeSpace() {
        // Used space here is the sum of file lengths, while libaums works out free space from the
        // free FAT clusters.
        return Math.max(0, Math.min(root.getUsableSpace(), capacity - used(root)));
    }

    private static long used(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += used(child);
        }
        return total;
    }
}
