package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.content.Context;
import android.util.Log;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wrapper around the USB library to help us deal with writing files to a USB device.
 */
public class UsbStorageFacilitator {
    private final static String TAG = "usbstorage";
    // Free space (in bytes) the USB device must exceed before files are copied
    private static final long MIN_USB_STORAGE_FREE_SPACE = 17000L;
    private UsbStorageCompletionListener listener;
    private Context context;

    /**
     * Creates a USB Facilitator which can copy files from the local storage to a connected USB removable media, such as a USB flash drive
     * @param listener callback to indicate success or failure when copying files
     */
    public UsbStorageFacilitator(Context context, UsbStorageCompletionListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Copies all files (to the root directory of the USB device) given an array of {@link File} objects representing files on the local storage of the application.
     * @param files An array of File objects representing files on the local storage of the application. The source files will be preserved, and are not deleted.
     */
    public void writeFilesToUsbDevice(final File[] files) {
        try {
            Log.i(TAG, "Starting to write files to external usb.");

            UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);

            if (storageDevices.length == 0) {
                Log.i(TAG, "no UsbMassStorageDevice devices found.");
                listener.filesCopyFailed(this, context.getString(R.string.usb_error_no_compatible_device));
                return;
            }

            // Only the first detected mass storage device is used; any others stay untouched and
            // uninitialised.
            UsbMassStorageDevice usbDevice = storageDevices[0];
            try {
                usbDevice.init();
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to init usb device", ioe);
                listener.filesCopyFailed(this, context.getString(R.string.usb_error_failed_to_init));
                return;
            }

            try {
            // Get the first partition from the first device
            Partition partition = usbDevice.getPartitions().get(0);
            FileSystem fileSystem = partition.getFileSystem();

            long freeSpace = fileSystem.getFreeSpace();

            // The check is strict, so exactly 17000 free bytes still fails; only free space is
            // checked, not the total size of the files about to be written.
            if (freeSpace <= MIN_USB_STORAGE_FREE_SPACE) {
                Log.e(TAG, "The device has insufficient free space: " + freeSpace);
                listener.filesCopyFailed(this, context.getString(R.string.usb_error_no_space));
                return;
            }

            ArrayList<String> allFileNamesToCopy = new ArrayList<>();

            for (File file : files) {
                allFileNamesToCopy.add(file.getName());
            }

            // cleanup existing files before attempting to copy new ones.
            deleteFilesWhichAlreadyExist(fileSystem, allFileNamesToCopy.toArray(new String[allFileNamesToCopy.size()]));

            writeFiles(fileSystem, files);
            } finally {
                usbDevice.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to use the usb device", e);
            listener.filesCopyFailed(this, String.format(context.getString(R.string.usb_error_unknown), e.getLocalizedMessage()));
        }
    }

    /**
     * Deletes the files on the destination USB device which have the same name as the ones we are copying over.
     * @param fileSystem the root directory of the currently mounted usb device
     * @param files the specific files which will be copied and overwritten on the destination
     */
    private void deleteUsbFilesWithSameName(final UsbFile fileSystem, File[] files) {
        ArrayList<String> newFiles = new ArrayList<>();

        for (File file : files) {
            newFiles.add(file.getName());
        }

        try {

            // delete any file in the USB device which has the exact same name as one of the newly files copied over
            // this makes sure we can avoid any conflicts when copying over files with the same name
            UsbFile[] usbFiles = fileSystem.listFiles();
            for (UsbFile file : usbFiles) {
                if (newFiles.contains(file.getName())) {
                    file.delete();
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "Ignoring error cleaning up root directory on USB device.", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Writes a set of {@link File} onto the root directory of the given {@link FileSystem}.
     * If any of the source files are found for the same destination file, they will be overwritten.
     * @param fileSystem The file system of the USB stick.
     * @param files The list of {@link File} source files.
     */
    private void writeFiles(final FileSystem fileSystem, File[] files) {
        final UsbFile root = fileSystem.getRootDirectory();

        // Errors in this pass are only logged, so a file that could not be deleted may make
        // createFile fail below.
        deleteUsbFilesWithSameName(root, files);

        for (final File file : files) {
            OutputStream outputStream = null;
            FileInputStream fileInputstream = null;

            try {
                File newFile = file;
                // Each file is created in the root under its local name, so two source files with
                // the same name collide.
                UsbFile usbFile = root.createFile(newFile.getName());
                outputStream = new UsbFileOutputStream(usbFile);
                fileInputstream = new FileInputStream(newFile);

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fileInputstream.read(buffer)) != -1) {
                    outputStream.write(buffer,0,bytesRead);
                }

                // The input stream is closed here and again in finally; closing twice is harmless
                // for FileInputStream.
                outputStream.flush();
                fileInputstream.close();

            } catch (IOException ex) {
                Log.e(TAG, "Failed to write to the usb device for file: " + file.getName(), ex);
                listener.filesCopyFailed(this, String.format(context.getString(R.string.usb_error_unknown), ex.getLocalizedMessage()));
                // The first failing file ends the whole copy; files written before it stay on the
                // device and no success callback follows.
                return;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputstream != null) {
                    try {
                        fileInputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached only when every file was copied, including when files is empty.
        listener.filesCopiedSuccessfully(this);
    }

    /**
     * Deletes the files (not directories) in the root of the USB device whose names match one of the given names.
     *
     * @param fileSystem The {@link FileSystem} of the USB device.
     * @param allFileNamesToKeep String array of the names of all files which will be copied to the USB.
     */
    private void deleteFilesWhichAlreadyExist(FileSystem fileSystem, String[] allFileNamesToKeep) {
        try {
            UsbFile root = fileSystem.getRootDirectory();

            // delete any file in the USB device which has the exact same name as one of the newly files copied over
            // this makes sure we can avoid any conflicts when copying over files with the same name
            UsbFile[] usbFiles = root.listFiles();
            for (UsbFile file : usbFiles) {
                String name = file.getName();

                // Arrays.asList is rebuilt for every entry, so the cost grows with root entries
                // times names, but the lists are small.
                if (!file.isDirectory() && Arrays.asList(allFileNamesToKeep).contains(name)) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to deleteFilesWhichAlreadyExist: ", e);
            listener.filesCopyFailed(this, String.format(context.getString(R.string.usb_error_unknown), e.getLocalizedMessage()));
        }
    }

    public void clearTemporaryFilesAndFolders() {
        try {
            // delete any zip file in the cache
            final File zipFilePath = getZipFilePath();

            try {
                // File.delete only removes an empty directory, so the folder delete further down
                // succeeds only once the zip has gone.
                zipFilePath.delete();
            } catch (Exception e) {
            }

             // delete folder

            final File zipTemporaryStorage = getTemporaryStoragePath();

            try {
                zipTemporaryStorage.delete();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete a folder from the cache: ", e);
        }
    }

    // get download path
    public File getZipFilePath() {
        File storagePath = getTemporaryStoragePath();

        // download zip
        File zipFile = new File(storagePath, "download.zip");

        // Creates an empty zip file as a side effect, so even clearTemporaryFilesAndFolders
        // recreates the file it is about to delete.
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return zipFile;
    }

    public File getTemporaryStoragePath() {
        // The cache directory comes from the application context, not the context passed to the
        // constructor.
        File storagePath = new File(MyApplication.getAppContext().getCacheDir(), "/zip");
        if(!storagePath.exists()) {
            storagePath.mkdirs();
        }

        return storagePath;
    }

    /**
     * Callback interface to notify the user of files copied successfully or an error having occurred.
     */
    public interface UsbStorageCompletionListener {
        void filesCopiedSuccessfully(UsbStorageFacilitator facilitator);
        void filesCopyFailed(UsbStorageFacilitator facilitator, String reason);
    }
}
