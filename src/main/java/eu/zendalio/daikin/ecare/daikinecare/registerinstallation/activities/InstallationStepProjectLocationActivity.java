/*
 * Collects the project address for the installation wizard's location step, keeps it in the shared
 * wizard transient state, and marks it on a Google map. onCreate binds the views, restores or
 * creates the LocationState, picks either one searchable place field or separate city and
 * postal-code fields from the country, and requests the map asynchronously. On the first visit
 * with location services on, a LocationIntentService broadcast is reverse-geocoded to fill empty
 * fields once; otherwise the typed address is geocoded on the SerialExecutor. Country choices come
 * from UserSettings, possibly loaded later through the listener callbacks, and onSavePressed
 * validates, publishes and moves on.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettingsListener;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.helpers.AutoCompleteCityFromGeoLocationSearch;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.CityChoiceItem;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.LocationState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.LocationIntentService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with setUserSettingsListener in onCreate, so the two loading callbacks near the
 * end drive the country field between its loading, failed and successful states.
 */
public class InstallationStepProjectLocationActivity extends BaseInstallationWizardActivity implements UserSettingsListener {
    EditText editTextStreet;
    EditText editTextStreetNumber;
    EditText editTextPoBox;
    EditText editTextPostalCode;
    EditText editTextCity;
    AutoCompleteTextView autoCompleteCountry;
    LinearLayout locationCodeAndPlace;
    LinearLayout locationSearchPlaces;
    AutoCompleteTextView autoCompletePlaces;
    /**
     * City/postal-code items behind autoCompletePlaces; replaced whenever the country is applied
     * (in one branch from the SerialExecutor thread), emptied when the separate fields are shown,
     * and null before any country with postal codes was applied.
     */
    ArrayList<CityChoiceItem> choices;
    User user;
    /**
     * Null until the settings are cached; refreshed from SettingsService in
     * onLoadingUserSettingsSuccessful, and every check against countries first tests it for null.
     */
    UserSettings userSettings;
    GoogleMap googleMap;
    SupportMapFragment mapFrag;
    Geocoder geocoder;
    /**
     * The one marker this class keeps on the map; every placement removes the previous marker
     * before adding the new one.
     */
    Marker currLocationMarker;
    BroadcastReceiver locationBroadcastReceiver;
    /**
     * The fragment only receives this weak wrapper, while the strong mapReadyCallback field below
     * keeps the real callback reachable for as long as the activity object exists.
     */
    WeakOnMapReadyCallback onMapReadyCallback;
    OnMapReadyCallback mapReadyCallback;
    ProgressBar countryProgressBar;
    ImageView countryLoadingFailedImage;
    TextView countryLoadingTextView;
    Button retryCountryLoadingButton;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String TAG = "ILocation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this step as the wizard's current page before the layout is built.
        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_LOCATION;
        setContentView(R.layout.activity_register_installation_step_projectlocation);

        configureOfflineBar();

        editTextStreet = findViewById(R.id.editTextStreet);
        editTextStreetNumber = findViewById(R.id.editTextStreetNumber);
        editTextPostalCode = findViewById(R.id.editTextPostalCode);
        autoCompleteCountry = findViewById(R.id.autoCompleteCountry);
        editTextCity = findViewById(R.id.editTextCity);
        editTextPoBox = findViewById(R.id.editTextPoBox);
        locationCodeAndPlace = findViewById(R.id.locationCodeAndPlace);
        locationSearchPlaces = findViewById(R.id.locationSearchPlaces);
        autoCompletePlaces = findViewById(R.id.autoCompletePlaces);
        countryProgressBar = findViewById(R.id.countryProgressBar);
        countryLoadingFailedImage = findViewById(R.id.countryLoadingFailedImage);
        countryLoadingTextView = findViewById(R.id.countryLoadingTextView);
        retryCountryLoadingButton = findViewById(R.id.retryCountryLoadingButton);

        setTitle(R.string.project_location);

        // Registered before retrieveUserSettings is started, so a load that finishes reaches this
        // activity's callbacks.
        setUserSettingsListener(this);

        user = SettingsService.getUser();
        userSettings = SettingsService.getUserSettings();
        // Starts loading only when nothing is cached; until a callback arrives the country field
        // stays disabled in its loading state.
        if (userSettings == null) {
            retrieveUserSettings();
        }

        // update suggestions when country changes
        autoCompleteCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change of the country text, including the setText calls made by
                // applyState and configureCountryAndPlaceComponents, so the place inputs always
                // follow the current country.
                applyCountrySelectionToCitySuggestions();
            }
        });

        autoCompletePlaces.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A choice is taken only when the typed text equals a label exactly; text that no
                // longer equals the current choice's label clears it.
                String currentString = (s != null) ? s.toString() : "";
                if (wizard.transientState.stepLocation.currentChoice != null
                        && !wizard.transientState.stepLocation.currentChoice.label.equals(currentString))
                    wizard.transientState.stepLocation.currentChoice = null;
                // Empty text leaves no choice, and with choices not yet loaded nothing can match.
                if (currentString.equals(""))
                    return;
                if (choices == null)
                    return;
                // The first exact label match wins; for example with labels "A" and "B", typing
                // "B" selects B, and a later edit to "B1" clears it again through the check above.
                for (CityChoiceItem choice : choices) {
                    if (choice.label.equals(currentString)) {
                        wizard.transientState.stepLocation.currentChoice = choice;
                        Log.i(TAG, "currentchoice set");
                        break;
                    }
                }
            }
        });

        // Leaving any address field re-geocodes the whole form, so the marker follows manual
        // edits.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    showAddressOnMap();
                }
            }
        };

        // The same listener is shared by all seven inputs, so focus moving from one field to
        // another also triggers a lookup.
        editTextStreet.setOnFocusChangeListener(onFocusChangeListener);
        editTextStreetNumber.setOnFocusChangeListener(onFocusChangeListener);
        editTextPoBox.setOnFocusChangeListener(onFocusChangeListener);
        editTextCity.setOnFocusChangeListener(onFocusChangeListener);
        editTextPostalCode.setOnFocusChangeListener(onFocusChangeListener);
        autoCompleteCountry.setOnFocusChangeListener(onFocusChangeListener);
        autoCompletePlaces.setOnFocusChangeListener(onFocusChangeListener);

        // fill UI and create DAO with current state
        applyState();

        // Called explicitly because on a fresh state applyState sets no country text, so the
        // country watcher has not run yet.
        applyCountrySelectionToCitySuggestions();

        // set map instance
        final InstallationStepProjectLocationActivity currentActivity = this;
        // Runs once the map is available; everything touching googleMap before this point would
        // find it null.
        mapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // With scroll gestures off, the map only moves through the camera calls made by
                // this class.
                googleMap.getUiSettings().setScrollGesturesEnabled(false);

                Log.i(TAG, "isLocationEnabled: " + isLocationEnabled(getApplicationContext()));
                Log.i(TAG, "autoFillAddress: " + wizard.transientState.stepLocation.autoFillAddress);
                // Auto-fill is only attempted while the state still allows it; once an address was
                // filled from the device location, or on a restored state, the typed address is
                // shown instead.
                if (!wizard.transientState.stepLocation.autoFillAddress) {
                    // if there was no auto-configuration earlier on, show the user his address on the map
                    showAddressOnMap();
                } else {
                    // With location services off, only an explanatory dialog is shown and no
                    // lookup is started.
                    if (!isLocationEnabled(getApplicationContext())) {
                        AlertDialog dialog = new AlertDialog.Builder(currentActivity)
                                .setTitle(R.string.location_services_disabled_title)
                                .setMessage(R.string.location_services_disabled_message)
                                .create();
                        dialog.show();
                    } else {
                        // load current position, but also only if auto-complete has not been set
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                googleMap.setMyLocationEnabled(true);
                                detectLocation();
                            } else {
                                checkLocationPermission();
                            }
                        } else {
                            detectLocation();
                            googleMap.setMyLocationEnabled(true);
                        }
                    }
                }
            }
        };
        // The map fragment is handed only this wrapper, never mapReadyCallback itself.
        onMapReadyCallback = new WeakOnMapReadyCallback(mapReadyCallback);
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(onMapReadyCallback);

        // Used by the location broadcast for the reverse lookup; showAddressOnMap builds its own
        // instance with the default locale.
        geocoder = new Geocoder(this);

        // Runs after applyState, so a country restored from state makes it return early and leave
        // the field as restored.
        configureCountryAndPlaceComponents();
    }

    /**
     * Configure country and place components of UI
     */
    private void configureCountryAndPlaceComponents() {
        if (!TextUtils.isEmpty(autoCompleteCountry.getText())) {
            // already configured
            return;
        }

        if (userSettings == null || userSettings.countries == null) {
            // loading
            setCountryLoadingInProgressState();
        } else {
            // loaded
            setCountryLoadingSuccessfulState();
            ArrayAdapter<String> adapterCountries = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, userSettings.countries);
            // A threshold of 1 shows country suggestions after the first typed character.
            autoCompleteCountry.setThreshold(1);
            autoCompleteCountry.setAdapter(adapterCountries);

            // With a single country the field is filled and locked; the setText fires the country
            // watcher, which configures the place inputs for that country.
            if (userSettings.countries.length == 1) {
                // if only one country selectable, automatically choose it
                autoCompleteCountry.setText(userSettings.countries[0]);
                autoCompleteCountry.setEnabled(false);
                // With the country field disabled, the city inputs are the last ones to edit, so
                // their keyboard action becomes Done.
                editTextCity.setImeOptions(EditorInfo.IME_ACTION_DONE);
                autoCompletePlaces.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /**
     * Check if location services are enabled on the device
     */
    public static boolean isLocationEnabled(Context context) {
        // From API 19 the LOCATION_MODE setting decides, and a missing setting counts as disabled;
        // older versions treat any non-empty allowed-providers list as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        else
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
    }

    /**
     * Start detection of current location
     */
    private void detectLocation() {
        // listen for location callback
        locationBroadcastReceiver = new BroadcastReceiver(){
            // Receives the result posted by the location service through LocalBroadcastManager, on
            // the main thread.
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "broadcast on receive");
                // Missing extras fall back to 0.0 for both coordinates.
                double latitude = intent.getDoubleExtra(LocationIntentService.LatitudeIntentKey, 0.);
                double longitude = intent.getDoubleExtra(LocationIntentService.LongitudeIntentKey, 0.);

                Log.i(TAG, "latitude: "+latitude);
                Log.i(TAG, "longitude: "+longitude);

                // only update text-fields if the address has not been auto-filled already
                if (!wizard.transientState.stepLocation.autoFillAddress) return;

                // update map
                if (currLocationMarker != null) {
                    // Removes the previous marker so only the detected position is marked.
                    currLocationMarker.remove();
                }
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = createMarkerOptions();
                markerOptions.position(latLng);

                currLocationMarker = googleMap.addMarker(markerOptions);

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                List<Address> listAddresses = new ArrayList<>();

                // An IOException from the geocoder leaves the list empty, so the method returns
                // below with autoFillAddress still true and a later broadcast can still fill the
                // form.
                try {
                    listAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (listAddresses == null || listAddresses.size() < 1)
                    return;

                // Only the single best match, as requested with maxResults 1, is used.
                Address location = listAddresses.get(0);
                if (location != null) {
                    // stop applying future address-changes
                    wizard.transientState.stepLocation.autoFillAddress = false;

                    // fill in address details where not already entered
                    if (editTextStreet.getText().length() == 0) {
                        editTextStreet.setText(location.getThoroughfare());
                        // set cursor to the end (note that after setting text, length should be of length of the text afterwards)
                        int selection = editTextStreet.getText().length();
                        editTextStreet.setSelection(selection, selection);
                    }
                    if (editTextStreetNumber.getText().length() == 0) {
                        editTextStreetNumber.setText(location.getSubThoroughfare());
                    }
                    // fill differently depending on country-selection from user
                    if (wizard.transientState.stepLocation.validateCityAndCodeSeparately) {
                        if (editTextPostalCode.getText().length() == 0) {
                            editTextPostalCode.setText(location.getPostalCode());
                        }
                        if (editTextCity.getText().length() == 0) {
                            editTextCity.setText(location.getLocality());
                        }
                    } else {
                        // attempt a fuzzy-match against the city choices
                        String currentChoice = AutoCompleteCityFromGeoLocationSearch.defaultInstance()
                                .search(location.getPostalCode(), location.getLocality(), choices);
                        autoCompletePlaces.setText(currentChoice);
                    }
                }
            }
        };

        Log.i(TAG, "start location");

        // register for refreshed/changed location update
        IntentFilter filter = new IntentFilter();
        // The receiver only gets local broadcasts sent with exactly this action string.
        filter.addAction("eu.zendalio.daikin.ecare.broadcast.LOCATION_CHANGED");

        // Registered before the service is started, so a result broadcast sent right away already
        // has a receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationBroadcastReceiver, filter);

        // request service to look up the location
        startService(new Intent(this, LocationIntentService.class));
    }

    @Override
    protected void onStop() {
        // Unregisters the receiver created by detectLocation, so no broadcast arrives after the
        // activity stops.
        super.onStop();

        // stop listening for location changes
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationBroadcastReceiver);
    }

    /**
     * Configure the input to either validate city and code separately or to provide an "AutoComplete" field
     */
    private void applyCountrySelectionToCitySuggestions() {
        // check if selected country has cities/codes mapping. If so, provide the auto-complete feature for code.
        final String country = autoCompleteCountry.getText() != null ? autoCompleteCountry.getText().toString() : null;
        // Without country text, the separate city and postal-code fields are used.
        if (country == null) {
            Log.i(TAG, "country does not have postal codes");
            showCityAndPostalCodeSeparately();
            return;
        }

        // While userSettings is still null this test fails and the else branch shows the separate
        // fields.
        if (userSettings != null && userSettings.countryHasPostalCodes(country)) {
            Log.i(TAG, "country has postal codes");

            // Search mode is switched on here before the choices are known; the background branch
            // below sets it again once its list is non-empty.
            wizard.transientState.stepLocation.validateCityAndCodeSeparately = false;
            locationCodeAndPlace.setVisibility(View.GONE);
            locationSearchPlaces.setVisibility(View.VISIBLE);

            // With one selectable country, labels and items come straight from SettingsService and
            // the adapter is set synchronously.
            if (userSettings.countries.length == 1) {
                // if only one country selectable, already have all the options here
                String[] suggestions = SettingsService.getCityChoicesLabels();
                choices = new ArrayList<>(Arrays.asList(SettingsService.getCityChoices()));

                ArrayAdapter<String> adapterPlaces = new ArrayAdapter<String>(this,
                        android.R.layout.select_dialog_item, suggestions);
                autoCompletePlaces.setThreshold(1);
                autoCompletePlaces.setAdapter(adapterPlaces);
            } else {
                // execute operation on separate thread as it includes a filter iteration,
                // then provide result in UI-Thread
                final InstallationStepProjectLocationActivity currentActivity = this;
                // restrictedCityChoices filters on the executor thread; the adapter and visibility
                // changes are posted back, since views may only be touched on the UI thread.
                SerialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        choices = userSettings.restrictedCityChoices(country);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // configure a picker for code, city, etc..
                                if (choices.size() > 0) {
                                    wizard.transientState.stepLocation.validateCityAndCodeSeparately = false;
                                    locationCodeAndPlace.setVisibility(View.GONE);
                                    locationSearchPlaces.setVisibility(View.VISIBLE);

                                    ArrayList<String> suggestions = new ArrayList<>();
                                    // Adapter rows are the labels in choice order, so the places
                                    // watcher can map a picked label back to its item.
                                    for (CityChoiceItem item : choices)
                                        suggestions.add(item.label);
                                    ArrayAdapter<String> adapterPlaces = new ArrayAdapter<String>(currentActivity,
                                            android.R.layout.select_dialog_item, suggestions);
                                    autoCompletePlaces.setThreshold(1);
                                    autoCompletePlaces.setAdapter(adapterPlaces);

                                }
                            }
                        });
                    }
                });
            }
        } else {
            Log.i(TAG, "country does not have postal codes");
            // show city and postal-code separately
            showCityAndPostalCodeSeparately();
        }
    }

    /**
     * Leaving search mode discards the chosen place: the text is cleared, which runs the places
     * watcher with empty text, and the choice and list are reset.
     */
    private void showCityAndPostalCodeSeparately() {
        wizard.transientState.stepLocation.validateCityAndCodeSeparately = true;
        autoCompletePlaces.setText(""); // forget about choices
        wizard.transientState.stepLocation.currentChoice = null;
        if (choices != null)
            choices.clear();
        locationCodeAndPlace.setVisibility(View.VISIBLE);
        locationSearchPlaces.setVisibility(View.GONE);
    }

    /**
     * Fill the UI from the DAO, or create it if it does not exist yet
     */
    private void applyState() {
        // An existing LocationState means this page was shown before, so the form is refilled from
        // it.
        if (wizard.transientState.stepLocation != null) {
            Log.d(TAG, "wizard.transientState.stepLocation != null, applying");
            editTextStreet.setText(wizard.transientState.stepLocation.address.street);
            editTextPoBox.setText(wizard.transientState.stepLocation.address.box);
            editTextStreetNumber.setText(wizard.transientState.stepLocation.address.number);
            // Setting the country fires the country watcher, which may switch the mode and reset
            // currentChoice before the lines below read validateCityAndCodeSeparately and
            // currentChoice.
            autoCompleteCountry.setText(wizard.transientState.stepLocation.address.country);
            setCountryLoadingSuccessfulState();

            // Search mode restores only the chosen label; separate mode restores the typed city
            // and postal code.
            if (!wizard.transientState.stepLocation.validateCityAndCodeSeparately) {
                if (wizard.transientState.stepLocation.currentChoice != null) {
                    autoCompletePlaces.setText(wizard.transientState.stepLocation.currentChoice.label);
                }
            } else {
                editTextCity.setText(wizard.transientState.stepLocation.address.city);
                editTextPostalCode.setText(wizard.transientState.stepLocation.address.postal_code);
            }
        } else {
            Log.d(TAG, "wizard.transientState.stepLocation = null, creating");
            // A fresh state starts in search mode with auto-fill enabled, so the first map-ready
            // callback tries the device location.
            wizard.transientState.stepLocation = new LocationState();
            wizard.transientState.stepLocation.address = new eu.zendalio.daikin.ecare.daikinecare.login.models.Address();
            wizard.transientState.stepLocation.validateCityAndCodeSeparately = false;
            wizard.transientState.stepLocation.autoFillAddress = true;
        }
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause so the wizard state holds the typed text when another page
        // becomes active.
        saveState();
        super.onPause();
    }

    /**
     * Save the current state to the DAO
     */
    private void saveState() {
        wizard.transientState.stepLocation.address.street = editTextStreet.getText().toString();
        wizard.transientState.stepLocation.address.box = editTextPoBox.getText().toString();
        wizard.transientState.stepLocation.address.number = editTextStreetNumber.getText().toString();
        wizard.transientState.stepLocation.address.country = autoCompleteCountry.getText().toString();

        // City and postal code are stored only in separate mode; in search mode currentChoice
        // already holds the place.
        if (wizard.transientState.stepLocation.validateCityAndCodeSeparately) {
            wizard.transientState.stepLocation.address.city = editTextCity.getText().toString();
            wizard.transientState.stepLocation.address.postal_code = editTextPostalCode.getText().toString();
        }
    }

    /**
     * Show the set address on a map
     */
    private void showAddressOnMap() {
        // The address text is geocoded on a background thread, and a failed lookup only logs and
        // leaves the marker where it was.
        final Geocoder coder = new Geocoder(this, Locale.getDefault());
        // The form text is read here on the UI thread, because the views cannot be read from the
        // executor thread.
        final String filledOutAddress = getFilledOutAddress();
        SerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    found = coder.getFromLocationName(filledOutAddress, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread runnable can read the lookup result.
                final List<Address> address = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives before the map is ready, or an empty result, is
                        // dropped.
                        if (address != null && address.size() > 0 && googleMap != null) {
                            double latitude = address.get(0).getLatitude();
                            double longitude = address.get(0).getLongitude();
                            LatLng latLng = new LatLng(latitude, longitude);
                            MarkerOptions markerOptions = createMarkerOptions();
                            markerOptions.position(latLng);

                            if (currLocationMarker != null) {
                                currLocationMarker.remove();
                            }
                            currLocationMarker = googleMap.addMarker(markerOptions);

                            // Zoom level 16 is used here and in the location broadcast, so both
                            // ways of placing the marker show the same scale.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by both marker placements, so the device position and the typed address look the same
     * on the map.
     */
    private MarkerOptions createMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(getString(R.string.map_marker_title_current_position));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        return markerOptions;
    }

    /**
     * Build a String from values filled into the form (address)
     * @return filled out address
     */
    private String getFilledOutAddress() {
        // Street, number and box are joined with spaces, for example "Main", "5", "" gives "Main 5
        // " before place and country follow.
        String filledOutAddress = editTextStreet.getText().toString() + " " + editTextStreetNumber.getText().toString() + " " + editTextPoBox.getText().toString() + " ";
        // The mode is read from the search field's visibility rather than from
        // validateCityAndCodeSeparately; in separate mode, postal code "1000", city "X" and
        // country "Y" extend the example to "Main 5  1000 X Y".
        if (locationSearchPlaces.getVisibility() == View.GONE) {
            filledOutAddress += editTextPostalCode.getText().toString() + " " + editTextCity.getText().toString() + " ";
        } else {
            filledOutAddress += autoCompletePlaces.getText().toString();
        }
        filledOutAddress += autoCompleteCountry.getText().toString();
        return filledOutAddress;
    }

    /**
     * Request the location permission if it has not been granted yet
     */
    private void checkLocationPermission() {
        // Asks only when the permission is still missing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.location_permission_title)
                        .setMessage(R.string.location_permission_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(InstallationStepProjectLocationActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION
                                );
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only answers to MY_PERMISSIONS_REQUEST_LOCATION are handled; any other code falls
        // through unchanged.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, start detecting the location
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        detectLocation();
                        googleMap.setMyLocationEnabled(true);
                    }
                } else {
                    // On refusal or cancellation the address must be entered by hand.
                    ToastFactory.show(this, R.string.no_location_permission);
                }
                return;
            }
        }
    }

    @Override
    public void publishState() {
        // A new Address is built from the current form each time, so nothing from an earlier
        // publish is carried over.
        eu.zendalio.daikin.ecare.daikinecare.login.models.Address address = new eu.zendalio.daikin.ecare.daikinecare.login.models.Address();
        address.street = editTextStreet.getText().toString();
        address.number = editTextStreetNumber.getText().toString();
        address.box = editTextPoBox.getText().toString();
        if (wizard.transientState.stepLocation.validateCityAndCodeSeparately) {
            address.city = editTextCity.getText().toString();
            address.postal_code = editTextPostalCode.getText().toString();
        } else {
            // In search mode city and postal code come from the chosen item; without a choice they
            // stay unset, which validateUserInput prevents before this runs.
            if (wizard.transientState.stepLocation.currentChoice != null) {
                address.city = wizard.transientState.stepLocation.currentChoice.city;
                address.postal_code = wizard.transientState.stepLocation.currentChoice.postal_code;
            }
        }
        address.country = autoCompleteCountry.getText().toString();

        // The same Address object becomes both the wizard's result and the step's saved state.
        wizard.address = address;
        wizard.transientState.stepLocation.address = address;
    }

    public void onSavePressed(View view) {
        // The address is published and the wizard advances only when every check passes.
        if (!validateUserInput()) {
            // invalid.
            Log.i(TAG, "user input invalid");
            return;
        } else {
            Log.i(TAG, "user input valid");
            publishState();
            toNextPage();
        }
    }

    private Boolean validateUserInput() {
        // Every check runs even after a failure, so all invalid fields show their errors at once,
        // and errors on fields that became valid are cleared.
        Boolean valid = true;

        // check that each field is filled out
        if (editTextStreet.getText().length() == 0) {
            Log.i(TAG, "street invalid");
            editTextStreet.setError(getString(R.string.field_is_required));
            valid = false;
        } else
            editTextStreet.setError(null);

        if (editTextStreetNumber.getText().length() == 0) {
            Log.i(TAG, "street number invalid");
            editTextStreetNumber.setError(getString(R.string.field_is_required));
            valid = false;
        } else
            editTextStreetNumber.setError(null);

        if (wizard.transientState.stepLocation.validateCityAndCodeSeparately) {
            if (editTextCity.getText().length() == 0) {
                Log.i(TAG, "city invalid");
                editTextCity.setError(getString(R.string.field_is_required));
                valid = false;
            } else
                editTextCity.setError(null);

            if (editTextPostalCode.getText().length() == 0) {
                Log.i(TAG, "postal code invalid");
                editTextPostalCode.setError(getString(R.string.field_is_required));
                valid = false;
            } else
                editTextPostalCode.setError(null);
        } else {
            // Search mode needs a choice picked by exact label match; free text that matches no
            // label fails here.
            if (wizard.transientState.stepLocation.currentChoice == null) {
                Log.i(TAG, "auto complete places is invalid");
                autoCompletePlaces.setError(getString(R.string.field_is_required));
                valid = false;
            } else {
                autoCompletePlaces.setError(null);
            }
        }

        // country
        if (autoCompleteCountry.getText().length() == 0) {
            autoCompleteCountry.setError(getString(R.string.field_is_required));
            valid = false;
        } else {
            // The country must equal one of the loaded countries exactly; while settings are not
            // loaded every country is rejected.
            if (userSettings != null && Arrays.asList(userSettings.countries).contains(autoCompleteCountry.getText().toString())) {
                autoCompleteCountry.setError(null);
            } else {
                autoCompleteCountry.setError(getString(R.string.provide_valid_country_code));
                valid = false;
            }
        }

        return valid;
    }


    @Override
    public void onLoadingUserSettingsSuccessful() {
        Log.d(TAG, "Listener successful");
        // The fresh settings are read back from SettingsService before the country field is
        // configured with them.
        userSettings = SettingsService.getUserSettings();

        // If the country field already has text, this returns before attaching the adapter.
        configureCountryAndPlaceComponents();
    }

    @Override
    public void onLoadingUserSettingsFailed() {
        Log.d(TAG, "Listener failed");
        // Shows the failure state with the retry button; the country field stays disabled.
        setCountryLoadingFailedState();
    }

    public void retryCountryLoadingButtonClicked(View view) {
        // Starts a new load and switches back to the loading state until a listener callback
        // arrives.
        retrieveUserSettings();
        setCountryLoadingInProgressState();
    }

    /**
     * Loading: the country is disabled, the spinner and loading text are shown, and the retry
     * button is hidden.
     */
    private void setCountryLoadingInProgressState() {
        autoCompleteCountry.setEnabled(false);
        countryProgressBar.setVisibility(View.VISIBLE);
        countryLoadingFailedImage.setVisibility(View.GONE);
        countryLoadingTextView.setVisibility(View.VISIBLE);
        countryLoadingTextView.setText(R.string.loading_data);
        retryCountryLoadingButton.setVisibility(View.GONE);
    }

    /**
     * Failed: the country stays disabled, the error image and text are shown, and the retry button
     * appears.
     */
    private void setCountryLoadingFailedState() {
        autoCompleteCountry.setEnabled(false);
        countryProgressBar.setVisibility(View.GONE);
        countryLoadingFailedImage.setVisibility(View.VISIBLE);
        countryLoadingTextView.setVisibility(View.VISIBLE);
        countryLoadingTextView.setText(R.string.loading_failed);
        retryCountryLoadingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Success: the country is enabled and every loading indicator is hidden.
     */
    private void setCountryLoadingSuccessfulState() {
        autoCompleteCountry.setEnabled(true);
        countryProgressBar.setVisibility(View.GONE);
        countryLoadingFailedImage.setVisibility(View.GONE);
        countryLoadingTextView.setVisibility(View.GONE);
        retryCountryLoadingButton.setVisibility(View.GONE);
    }

    /**
     * An OnMapReadyCallback for {@link com.google.android.gms.maps.SupportMapFragment} that only holds
     * a weak reference to the wrapped callback, so the map does not keep the Activity alive.
     */
    public class WeakOnMapReadyCallback implements OnMapReadyCallback {
        /**
         * Weak reference to the wrapped callback, so holding this wrapper does not keep that
         * callback reachable.
         */
        private final WeakReference<OnMapReadyCallback> onMapReadyCallbackRef;

        public WeakOnMapReadyCallback(OnMapReadyCallback onMapReadyCallback) {
            onMapReadyCallbackRef = new WeakReference<OnMapReadyCallback>(onMapReadyCallback);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // If the wrapped callback has been collected, the ready map is ignored.
            if (onMapReadyCallbackRef.get() == null) {
                return;
            }

            onMapReadyCallbackRef.get().onMapReady(googleMap);
        }
    }
}
