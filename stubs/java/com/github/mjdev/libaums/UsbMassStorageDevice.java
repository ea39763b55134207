// Stand-in for libaums (com.github.mjdev.libaums), the USB mass-storage library, together with the USB
// stick it drives: the stick is a device this machine does not have. A folder on disk stands in for the
// stick's file system: the folder named by the system property `usb.stick.dir`, and any folder that a
// caller plugs in with plugIn(). Only the members the app calls are here.
package com.github.mjdev.libaums;

import android.content.Context;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A plugged-in USB stick: one partition whose file system is a folder on disk. */
public class UsbMassStorageDevice {
    private static final List<UsbMassStorageDevice> PLUGGED_IN = new ArrayList<>();

    private final File root;
    private final long capacity;
    private List<Partition> partitions;

    private UsbMassStorageDevice(File root, long capacity) {
        this.root = root;
        this.capacity = capacity;
    }

    /**
     * Plugs in a stick whose file system is the folder; it holds at most capacity bytes of files (its free
     * space is that less what the folder holds, and never more than the disk has).
     */
    public static synchronized void plugIn(File root, long capacity) {
        PLUGGED_IN.add(new UsbMassStorageDevice(root, capacity));
    }

    public static synchronized void unplugAll() {
        PLUGGED_IN.clear();
    }

    /** The sticks plugged in now. */
    public static synchronized UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        // The context is ignored here; libaums uses it to ask the system's USB manager for
        // attached devices.
        List<UsbMassStorageDevice> devices = new ArrayList<>(PLUGGED_IN);
        String folder = System.getProperty("usb.stick.dir");
        if (folder != null && new File(folder).isDirectory()) {
            devices.add(new UsbMassStorageDevice(new File(folder), Long.MAX_VALUE));
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    /** Opens the stick; fails when its folder has gone (the stick was pulled out). */
    public void init() throws IOException {
        // Unlike libaums, whose init() throws when the app lacks permission for the device, this
        // stub asks for no permission; only a missing folder makes it fail.
        if (!root.isDirectory()) {
            throw new IOException("USB device not ready: " + root);
        }
        partitions = Collections.singletonList(new Partition(new FileSystem(root, capacity)));
    }

    /** The partitions found by init(). */
    public List<Partition> getPartitions() {
        if (partitions == null) {
            throw new IllegalStateException("init() the device first");
        }
        return partitions;
    }

    /** Closes the stick; init() opens it again. */
    public void close() {
        partitions = null;
    }
}
