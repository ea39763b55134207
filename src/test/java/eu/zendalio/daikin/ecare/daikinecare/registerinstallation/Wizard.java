/*
 * Static helpers that take the registration wizard through its screens under Robolectric. Moving
 * between screens always ends in next(), which waits for the started intent, pauses the current
 * activity, and builds the target with Journey.next. Dialogs are read with
 * ShadowDialog.getLatestDialog after the main looper is idled, so the click that opened them must
 * come first. Results of activities started for a result are delivered by handBack, and scans and
 * photos go through scan and takePhoto. A step's fields must be filled before nextStep, because
 * the click reads them.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import androidx.test.platform.app.InstrumentationRegistry;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.InstallationStepManualCodeActivity;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.InstallationsPreselectActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepCommissioningActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepEndUserActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepProjectLocationActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepScanUnitsActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities.InstallationStepServicePartnerActivity;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components.NewInstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.InstallationPublisherIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** Drives the registration wizard as a user does, and the devices it uses (the camera's scanner, the camera). */
public final class Wizard {
    /**
     * Only static helpers are used, so the class is never instantiated.
     */
    private Wizard() {}

    /** Signs in, opens the installations hub, taps add and picks a new installation: step 1 opens. */
    public static InstallationsPreselectActivity hub() {
        HomeActivity home = Journey.signIn();
        home.findViewById(R.id.myInstallationSection).performClick();
        return Journey.next(home, InstallationsPreselectActivity.class);
    }

    /**
     * Index 1 of the dialog that the add item opens is the new-installation choice, so changing
     * the order of those items changes what this picks.
     */
    public static InstallationStepScanUnitsActivity add(InstallationsPreselectActivity hub) {
        shadowOf(hub).clickMenuItem(R.id.addInstallation);
        pick(1);
        return next(hub, InstallationStepScanUnitsActivity.class);
    }

    /**
     * The screen the activity started, built with its intent once the activity has paused (as on a device,
     * where the wizard's steps hand their state over when they pause).
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peek leaves the started intent queued for Journey.next, and waiting first makes sure the
        // pause comes only after the start.
        Backend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // callActivityOnPause runs only onPause, not the rest of the lifecycle.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return Journey.next(from, screen);
    }

    /** Taps the item of the dialog on screen. */
    public static void pick(int item) {
        // Idling runs the posted work that shows the dialog; without it the latest dialog could be
        // an older one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is passed as both the position and the id.
        dialog.getListView().performItemClick(null, item, item);
    }

    /** Step 1 gets its two units: the indoor unit scanned, the outdoor unit typed by hand. */
    public static void scanUnits(InstallationStepScanUnitsActivity units) {
        // The scanned code gives the indoor unit; the wait that follows lets the rows, with their
        // manual-entry buttons, get built.
        scan(units, "https://unit.example/qr?material=IDU-HP08&serial=SN-I-1");
        Backend.waitFor(() -> units.findViewById(R.id.buttonManualEntry) != null);
        // The outdoor row is found by its label, and its own manual-entry button opens the manual
        // screen that type then fills.
        row(units, R.string.unit_type_outdoor).findViewById(R.id.buttonManualEntry).performClick();
        type(units, "ODU-HP08", "SN-O-1");
        // The outdoor serial shows only once the manual screen's result has been applied to step
        // 1.
        Backend.waitFor(() -> "SN-O-1".contentEquals(((TextView) row(units, R.string.unit_type_outdoor).findViewById(R.id.textSerialValue)).getText()));
    }

    /** Quits the wizard from its menu, with the choice given: 0 discard, 1 save for later. */
    public static void quit(Activity step, int choice) {
        // The PopupMenu only supplies an empty Menu for the step's onCreateOptionsMenu to fill, so
        // the quit item exists without an action bar.
        Menu menu = new PopupMenu(step, step.getWindow().getDecorView()).getMenu();
        step.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.quitRegistration, 0);
        pick(choice);
        // Waits until the chosen action has finished the step.
        Backend.waitFor(step::isFinishing);
    }

    /**
     * The system tells the receivers the screen registered that the network changed, with the screen as their
     * context as on a device (Robolectric's own broadcast would hand them the screen's base context).
     */
    public static void networkChanged(Activity screen) {
        // Robolectric records the context each receiver was registered with; matching the screen's
        // base context keeps only the receivers this screen registered.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.context == screen.getBaseContext() && registered.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // onReceive is called directly, with the activity as context, and it runs
                // synchronously.
                registered.broadcastReceiver.onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /** Taps the step's next button and returns the step it opens. */
    public static <T extends Activity> T nextStep(Activity step, Class<T> screen) {
        // The click has to start an activity, or next waits for an intent that never comes.
        click(step, R.string.inst_next_step);
        return next(step, screen);
    }

    /**
     * From the refrigerant step to the service partner step (self service); given an address (street, number,
     * place), the steps are filled on the way: the address, a commissioning date and photo, a private end user.
     */
    public static InstallationStepServicePartnerActivity toServicePartner(Activity refrigerant, String... address) throws IOException {
        // An empty varargs means nothing is filled; when an address is given, all three values are
        // needed, because index 2 is read.
        boolean fill = address.length > 0;
        InstallationStepProjectLocationActivity location = nextStep(refrigerant, InstallationStepProjectLocationActivity.class);
        if (fill) address(location, address[0], address[1], address[2]);
        InstallationStepCommissioningActivity commissioning = nextStep(location, InstallationStepCommissioningActivity.class);
        if (fill) {
            commissioned(commissioning, 2025, 2, 14);
            takePhoto(commissioning, "/commissioning-page.png");
        }
        InstallationStepEndUserActivity endUser = nextStep(commissioning, InstallationStepEndUserActivity.class);
        if (fill) privatePerson(endUser, "Ada", "Lovelace", "ada@example.com");
        InstallationStepServicePartnerActivity partner = nextStep(endUser, InstallationStepServicePartnerActivity.class);
        // Self service is picked after arriving, in both modes.
        partner.findViewById(R.id.layoutSelfService).performClick();
        return partner;
    }

    /** Types the address of the project location step (a country of one's settings is chosen already). */
    public static void address(Activity location, String street, String number, String place) {
        ((TextView) location.findViewById(R.id.editTextStreet)).setText(street);
        ((TextView) location.findViewById(R.id.editTextStreetNumber)).setText(number);
        ((TextView) location.findViewById(R.id.autoCompletePlaces)).setText(place);
    }

    /** Picks the commissioning date in the date dialog. */
    public static void commissioned(Activity commissioning, int year, int month, int day) {
        // The click opens the date dialog, and idling lets it show before it is read as the latest
        // dialog.
        commissioning.findViewById(R.id.editTextCommissioningDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month.
        picker.updateDate(year, month, day);
        // The positive button applies the date to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A private end user who agrees to e-mails. */
    public static void privatePerson(Activity endUser, String firstName, String lastName, String email) {
        endUser.findViewById(R.id.optionPrivate).performClick();
        // Idling lets the view changes from the private option settle before the name fields are
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) endUser.findViewById(R.id.editTextFirstName)).setText(firstName);
        ((TextView) endUser.findViewById(R.id.editTextLastName)).setText(lastName);
        ((TextView) endUser.findViewById(R.id.editTextEmail)).setText(email);
        // This single click is expected to give allow_mailing true, as RegisterInstallationTest
        // asserts.
        endUser.findViewById(R.id.toggleEmailOptIn).performClick();
    }

    /** The scanner the activity opened sees the code in the camera's frames; its result goes back. */
    public static void scan(Activity caller, String code) {
        Journey.scan(caller, code);
        // Resuming the caller after the scan runs its onResume, as coming back to it would on a
        // device.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    /** Types a material code and serial number in the manual entry screen the activity opened. */
    public static void type(Activity caller, String material, String serial) {
        // next waits for the manual screen that the caller's earlier click started.
        InstallationStepManualCodeActivity manual = next(caller, InstallationStepManualCodeActivity.class);
        ((TextView) manual.findViewById(R.id.autoCompleteMaterialCode)).setText(material);
        ((TextView) manual.findViewById(R.id.editTextSerial)).setText(serial);
        click(manual, R.string.inst_save);
        // The manual screen's result is handed back to the caller, which then resumes.
        handBack(caller, manual);
    }

    /**
     * The camera app: it writes the photo (a file of the test's resources) to the output the capture intent
     * names, and returns. A camera
     * app is installed for the capture intent first.
     */
    public static void takePhoto(Activity caller, String resource) throws IOException {
        // Registering a resolver for the capture intent gives the package manager a camera app for
        // it; without one, a lookup of the intent finds no activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(caller.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        caller.findViewById(R.id.buttonScanAnotherPage).performClick();
        // This takes, and removes, the capture intent the button started for a result.
        Intent capture = shadowOf(caller).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the app shares as content://<provider>/pictures/<name>
        File photo = new File(caller.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (InputStream in = Wizard.class.getResourceAsStream(resource)) {
            // REPLACE_EXISTING lets a second photo with the same name overwrite the first.
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // RESULT_OK is returned with no data intent; the app reads the file that was just written.
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, null);
        // This advances the main looper's clock by 400 ms, so tasks posted with delays up to that
        // have run before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Runs the publisher service the wizard started, as the system does. */
    public static void publish() {
        // This takes, and removes, the service intent the wizard started last.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so publishing has finished when
        // this returns.
        Robolectric.buildIntentService(InstallationPublisherIntentService.class, started).create().handleIntent();
    }

    /** Hands the result of an activity started for a result back to its caller, as the system does. */
    public static void handBack(Activity caller, Activity started) {
        // A single screen is both the first and the last of the chain.
        handBack(caller, started, started);
    }

    /** The same for a chain of screens that forward the result: the last one's result goes to the caller. */
    public static void handBack(Activity caller, Activity first, Activity last) {
        // The result is matched to the intent the caller started (first), while the code and data
        // come from the screen that set them (last).
        shadowOf(caller).receiveResult(first.getIntent(), shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        // Resuming the caller makes it act on the result, as returning to it on a device would.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    /** The unit row of step 1 for a unit type, by its label. */
    public static View row(Activity step1, int typeLabel) {
        // This searches the row container for a view showing the label text and fails with the
        // label's name if none is found.
        View label = withText(step1.findViewById(R.id.rootLinearLayout), step1.getString(typeLabel));
        if (label == null) throw new AssertionError("no row for " + step1.getString(typeLabel));
        while (!(label instanceof NewInstallationUnit)) label = (View) label.getParent();
        return label;
    }

    /** Clicks the view showing that text. */
    public static void click(Activity activity, int text) {
        // The resource is resolved to text first, so the click finds the view by what it shows.
        Journey.click(activity, activity.getString(text));
    }

    /**
     * A depth-first, pre-order search that returns the first match; contentEquals also matches
     * styled CharSequence text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
