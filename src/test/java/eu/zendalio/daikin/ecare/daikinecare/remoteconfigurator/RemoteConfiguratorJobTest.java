/*
 * Robolectric tests that walk the configuration-storage screens: each test builds
 * ConfigurationStorageActivity and waits for the storage choice to appear after the download. It
 * then takes one path (USB stick, Wi-Fi stick or manual input) and checks that the next started
 * activity is ConfigurationStorageSuccessActivity. The setup fixes the installation id and model
 * number that assertHoldsTheUnpackedFiles later looks for in the copied files. The Wi-Fi test
 * points the app at local sockets through the wifistick system properties and stops its
 * WifiUsbStick in a finally block.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mjdev.libaums.UsbMassStorageDevice;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.WifiUsbStick;

/**
 * Applying a configuration, as the configurator's "apply configuration" opens it: the configuration files
 * come from the server as a zip and are unpacked, then go to a USB stick, to a Wi-Fi USB stick, or are
 * entered by hand; each way ends on the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfiguratorJobTest {
    /**
     * Gives each test fresh directories to back the fake USB and Wi-Fi sticks, removed once the
     * test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application, used for intents, system services, permissions and the cache
     * directory the unpacked files are read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in, with the installation's configuration open in the configurator. */
    @Before
    public void configuration() throws Exception {
        Backend.fresh();
        Journey.signIn();
        // The id and the model number below are searched for in the copied files by
        // assertHoldsTheUnpackedFiles, so a change here must be matched there.
        EconfigurationStateManager.setInstallationId("inst-2001");
        EconfigurationStateManager.modelNumber = "EHBH08DA6V";
    }

    @After
    public void unplug() {
        // plugIn is a static call, so a stick plugged in by one test could otherwise still be
        // visible to the next.
        UsbMassStorageDevice.unplugAll();
    }

    /** The storage choice once the files are downloaded. */
    private ConfigurationStorageActivity filesReady() {
        return filesReady(Robolectric.buildActivity(ConfigurationStorageActivity.class, new Intent(app, ConfigurationStorageActivity.class)).create());
    }

    /**
     * Taking a controller that is only created lets the Wi-Fi test run create() under a lowered
     * SDK_INT and restore it before start and resume.
     */
    private static ConfigurationStorageActivity filesReady(ActivityController<ConfigurationStorageActivity> created) {
        ConfigurationStorageActivity storage = created.start().postCreate(null).resume().visible().get();
        // Blocks until the storage choice is shown, which is the sign that the configuration
        // download finished.
        Backend.waitFor(() -> storage.findViewById(R.id.selectStorageLayout).getVisibility() == View.VISIBLE);
        return storage;
    }

    /** The stick holds the files unpacked from the server's zip, and they are the installation's configuration. */
    private void assertHoldsTheUnpackedFiles(File stick) throws Exception {
        // Everything in cacheDir/zip except the downloaded download.zip counts as the unpacked
        // files, so the check depends on the app unpacking into that directory.
        File[] unpacked = new File(app.getCacheDir(), "zip").listFiles(file -> !file.getName().equals("download.zip"));
        // Names are compared sorted because listFiles gives no order; an extra or missing file on
        // the stick fails here before any content is read.
        assertEquals(names(unpacked), names(stick.listFiles()));
        String all = "";
        for (File file : unpacked) {
            byte[] content = Files.readAllBytes(file.toPath());
            assertArrayEquals(content, Files.readAllBytes(new File(stick, file.getName()).toPath()));
            // Contents are joined so the next check passes even when the model and the
            // installation id sit in different files.
            all += new String(content, StandardCharsets.UTF_8);
        }
        // The joined text is the failure message, so a mismatch shows what the files actually
        // held.
        assertTrue(all, all.contains("model=EHBH08DA6V") && all.contains("installation=inst-2001"));
    }

    private static List<String> names(File[] files) {
        return Arrays.stream(files).map(File::getName).sorted().toList();
    }

    @Test
    public void theUnpackedFilesAreCopiedToTheUsbStickOnceOneIsPlugged() throws Exception {
        ConfigurationStorageActivity storage = filesReady();
        storage.findViewById(R.id.usbTile).performClick();
        // The screen is recreated (as on turning the phone) before anything is copied.
        UsbConfigurationStorageActivity usb = Journey.screen(storage, UsbConfigurationStorageActivity.class).recreate().get();

        // The first copy runs with nothing plugged in and must end on the no-compatible-device
        // error rather than the success screen.
        usb.findViewById(R.id.copyButton).performClick();
        // Runs main-looper work posted with delays of up to 200 ms, enough for the copy result to
        // reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(usb.getString(R.string.usb_error_no_compatible_device), ((TextView) usb.findViewById(R.id.errorTextView)).getText().toString());

        File stick = folder.newFolder("stick");
        // The temporary folder becomes the stick's storage, so assertHoldsTheUnpackedFiles can
        // read it directly.
        UsbMassStorageDevice.plugIn(stick, 8_000_000);
        usb.findViewById(R.id.copyButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertHoldsTheUnpackedFiles(stick);
        assertEquals(ConfigurationStorageSuccessActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFilesAreSentToTheWifiUsbStick() throws Exception {
        // The fake stick keeps received files under this folder, later read back through
        // stick.storage.
        WifiUsbStick stick = new WifiUsbStick(folder.newFolder("wifi-stick"));
        System.setProperty("wifistick.discovery", "127.0.0.1:" + stick.discoveryPort());
        System.setProperty("wifistick.port", String.valueOf(stick.httpPort()));
        try {
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            ScanResult network = new ScanResult();
            network.SSID = "WIFI-STICK-04";
            // A single scan result whose SSID is the one the stick is later reported to have
            // joined.
            shadowOf(wifi).setScanResults(Collections.singletonList(network));
            // Wi-Fi scan results on Android depend on location being on and granted, so both are
            // set up front.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            // the screen offers the Wi-Fi stick on devices before Android 10
            int sdk = Build.VERSION.SDK_INT;
            // SDK_INT is lowered only around create() and restored right after, so every later
            // step runs on the default SDK.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
            ActivityController<ConfigurationStorageActivity> created = Robolectric.buildActivity(ConfigurationStorageActivity.class,
                    new Intent(app, ConfigurationStorageActivity.class)).create();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ConfigurationStorageActivity storage = filesReady(created);
            // The visible tile proves that create() saw the lowered SDK level.
            assertEquals(View.VISIBLE, storage.findViewById(R.id.wifiTile).getVisibility());
            storage.findViewById(R.id.wifiTile).performClick();
            WifiExplanationActivity explanation = Journey.next(storage, WifiExplanationActivity.class);
            explanation.findViewById(R.id.button).performClick();
            // Back to the explanation once, then on again.
            ActivityController<WifiConfigurationStorageActivity> first = Journey.screen(explanation, WifiConfigurationStorageActivity.class);
            // The first Wi-Fi screen is backed out of and fully destroyed, so the second visit
            // must work after a previous instance has gone.
            first.get().onBackPressed();
            first.pause().stop().destroy();
            explanation.findViewById(R.id.button).performClick();
            WifiConfigurationStorageActivity wifiStorage = Journey.next(explanation, WifiConfigurationStorageActivity.class);

            // The stick joins only after the screen's first retry.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            // Ten seconds of looper time let the retry's delayed work run while the phone is still
            // not on the stick's network.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The connection now reports the stick's SSID with a completed supplicant state, and
            // the broadcast makes the screen check it again.
            WifiInfo joined = ShadowWifiInfo.newInstance();
            shadowOf(joined).setSSID("WIFI-STICK-04");
            shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(wifi).setConnectionInfo(joined);
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            View tile = wifiStorage.findViewById(R.id.networkNameTile);
            // The network tile is enabled once the screen accepts that the stick has been joined.
            Backend.waitFor(tile::isEnabled);

            // A cancel while a file is on its way is taken at once; the other file is not sent.
            try (ServerSocket slowStick = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // Port 0 gave a free loopback port with a backlog of one; pointing wifistick.port
                // there makes the next upload wait on a socket that does not answer until the test
                // accepts.
                System.setProperty("wifistick.port", String.valueOf(slowStick.getLocalPort()));
                tile.performClick();
                AlertDialog sending = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // accept returns when the app opens the connection for its first file.
                try (Socket upload = slowStick.accept()) {
                    assertTrue(sending.isShowing());
                    // Presses the sending dialog's button while the request is still unanswered.
                    sending.findViewById(com.daikineurope.ecare.ecareapp.R.id.button).performClick();
                    // A 201 is sent only after the cancel, and the input is then drained until the
                    // app closes the connection.
                    upload.getOutputStream().write("HTTP/1.1 201 Created\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    upload.getInputStream().readAllBytes();
                }
                // No second connection within 500 ms shows that the remaining file was never sent.
                slowStick.setSoTimeout(500);
                assertThrows(SocketTimeoutException.class, slowStick::accept);
                shadowOf(Looper.getMainLooper()).idle();
                // A cancelled send must not start the success screen.
                assertNull(shadowOf(wifiStorage).getNextStartedActivity());
            }
            // Points uploads back at the real stick for the send that should succeed.
            System.setProperty("wifistick.port", String.valueOf(stick.httpPort()));

            tile.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // peek leaves the started activity in place, so getNextStartedActivity below still
            // finds it.
            Backend.waitFor(() -> shadowOf(wifiStorage).peekNextStartedActivity() != null);
            assertHoldsTheUnpackedFiles(stick.storage);
            assertEquals(ConfigurationStorageSuccessActivity.class.getName(), shadowOf(wifiStorage).getNextStartedActivity().getComponent().getClassName());
        } finally {
            stick.stop();
        }
    }

    @Test
    public void enteredByHandDoneEndsOnTheSuccessScreen() {
        ConfigurationStorageActivity storage = filesReady();
        storage.findViewById(R.id.manualInputTile).performClick();
        ManualInputConfigurationStorageActivity manual = Journey.next(storage, ManualInputConfigurationStorageActivity.class);
        // Pressing done with nothing entered is enough to reach the success screen.
        manual.findViewById(R.id.doneButton).performClick();
        assertEquals(ConfigurationStorageSuccessActivity.class.getName(), shadowOf(manual).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadOffersARetryThatItsTimeoutDoesNotUndo() throws Exception {
        // Nothing is expected to answer on port 9 of the loopback address, so the first download
        // fails.
        System.setProperty("backend.url", "http://127.0.0.1:9");
        ConfigurationStorageActivity storage = Robolectric.buildActivity(ConfigurationStorageActivity.class,
                new Intent(app, ConfigurationStorageActivity.class)).setup().get();
        Backend.waitFor(() -> storage.findViewById(R.id.downloadingFailedLayout).getVisibility() == View.VISIBLE);

        Backend.server();
        storage.findViewById(R.id.retryButton).performClick();
        Backend.waitFor(() -> storage.findViewById(R.id.selectStorageLayout).getVisibility() == View.VISIBLE);
        // Ten seconds of looper time let any timeout left from the failed attempt fire; the
        // storage choice must still be shown afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, storage.findViewById(R.id.selectStorageLayout).getVisibility());
    }
}
