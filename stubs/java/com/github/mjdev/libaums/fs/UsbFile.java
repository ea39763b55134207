// Part of the libaums stand-in (see com/github/mjdev/libaums/UsbMassStorageDevice.java).
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;

/** A file or folder on a stick. */
public class UsbFile {
    final File file;

    UsbFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public UsbFile[] listFiles() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file gives IOException in this stub, unlike libaums, whose FatFile throws
            // UnsupportedOperationException.
            throw new IOException("Not a directory: " + file);
        }
        UsbFile[] files = new UsbFile[children.length];
        for (int i = 0; i < children.length; i++) {
            files[i] = new UsbFile(children[i]);
        }
        return files;
    }

    /** Creates an empty file in this folder; fails when the name is taken. */
    public UsbFile createFile(String name) throws IOException {
        File created = new File(file, name);
        if (!created.createNewFile()) {
            throw new IOException("Item already exists: " + created);
        }
        return new UsbFile(created);
    }

    /** Deletes this file, or this folder with all it holds. */
    public void delete() throws IOException {
        if (file.isDirectory()) {
            for (UsbFile child : listFiles()) {
                child.delete();
            }
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
