// Part of the libaums stand-in (see com/github/mjdev/libaums/UsbMassStorageDevice.java).
package com.github.mjdev.libaums.fs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a file of a stick from its start. */
public class UsbFileOutputStream extends OutputStream {
    private final OutputStream out;

    public UsbFileOutputStream(UsbFile file) throws IOException {
        // Bytes go to an ordinary local file through FileOutputStream, not through a USB device's
        // file system as in libaums.
        out = new FileOutputStream(file.file);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
