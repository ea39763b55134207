/*
 * Calls UsbStorageFacilitator.writeFilesToUsbDevice directly, using temporary folders plugged in
 * as sticks, and records each callback of the completion listener in order. One test checks what
 * ends up in the stick's root; the other checks the two failure reasons.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import eu.zendalio.daikin.ecare.daikinecare.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Copying the configuration files to the root of a USB stick, and the failures reported on the way. */
@RunWith(RobolectricTestRunner.class)
public class UsbStorageFacilitatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects "copied" on success and the reason string on failure, so a test can compare the
     * whole sequence of callbacks.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final UsbStorageFacilitator.UsbStorageCompletionListener listener = new UsbStorageFacilitator.UsbStorageCompletionListener() {
        @Override
        public void filesCopiedSuccessfully(UsbStorageFacilitator facilitator) {
            outcomes.add("copied");
        }

        @Override
        public void filesCopyFailed(UsbStorageFacilitator facilitator, String reason) {
            outcomes.add(reason);
        }
    };

    @After
    public void unplug() {
        // Plugged-in sticks stay in UsbMassStorageDevice's static list, so they are removed after
        // each test.
        UsbMassStorageDevice.unplugAll();
    }

    private File file(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void theFilesReplaceThoseOfTheSameNameInTheStickRoot() throws IOException {
        File stick = folder.newFolder("stick");
        // The stick already holds one file with the same name as a copied one and one unrelated
        // file.
        file(stick, "config.bin", "old");
        file(stick, "notes.txt", "keep");
        UsbMassStorageDevice.plugIn(stick, 1_000_000);
        File downloads = folder.newFolder("zip");

        new UsbStorageFacilitator(context, listener).writeFilesToUsbDevice(new File[]{
                file(downloads, "config.bin", "new configuration"), file(downloads, "params.xml", "<p/>")});

        // Exactly one callback arrives, and it is success.
        assertEquals(List.of("copied"), outcomes);
        assertEquals("new configuration", new String(Files.readAllBytes(new File(stick, "config.bin").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(stick, "params.xml").isFile());
        // Files the copy does not name are left in place.
        assertTrue(new File(stick, "notes.txt").isFile());
    }

    @Test
    public void aMissingStickOrAFullStickIsReported() throws IOException {
        File[] files = {file(folder.getRoot(), "config.bin", "configuration")};
        // Nothing is plugged in, so the first outcome is the no-compatible-device message.
        new UsbStorageFacilitator(context, listener).writeFilesToUsbDevice(files);

        // An empty 17,000-byte stick is then reported as having no space for the single 13-byte
        // file.
        UsbMassStorageDevice.plugIn(folder.newFolder("small"), 17000);
        new UsbStorageFacilitator(context, listener).writeFilesToUsbDevice(files);

        assertEquals(List.of(context.getString(R.string.usb_error_no_compatible_device), context.getString(R.string.usb_error_no_space)), outcomes);
    }
}
