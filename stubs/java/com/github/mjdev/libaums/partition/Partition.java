// Part of the libaums stand-in (see com/github/mjdev/libaums/UsbMassStorageDevice.java).
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

/** A partition of a stick and the file system on it. */
public class Partition {
    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
