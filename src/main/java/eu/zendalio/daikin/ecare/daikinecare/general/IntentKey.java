package eu.zendalio.daikin.ecare.daikinecare.general;

/**
 * Contains the keys for data shared via Intent.
 */
public class IntentKey {

	/**
	 * The key for sharing the model identifier.
	 */
	public static String ExtraModelId = "model-id";

	/**
	 * The key for sharing an unit material number.
	 */
	public static String MaterialNumber = "material-number";

	/**
	 * The key for sharing an unit serial number.
	 */
	public static String SerialNumber = "serial-number";

	/**
	 * The key for sharing the model number.
	 */
	public static String ExtraModelNumber = "model-number";

	/**
	 * The key for sharing the service partner name.
	 */
	public static String ExtraServicePartnerName = "service-partner-name";

	/**
	 * The key for sharing the installation ID.
	 */
	public static String ExtraInstallationId = "extra-installation-id";


	// HEMS Intent Extra

	/**
	 * The key for sharing the installation.
	 */
	public static String ExtraHEMInstallation = "extra-hem-installation";

	/**
	 * Flags whether the home info screen is opened in the update flow.
	 */
	public static String ExtraHEMHomeInfoIsUpdateFlow = "extra-hem-home-info-is-update-flow";

	public static String ExtraHEMInstallationSensor = "extra-hem-installation-sensor";

	public static String ExtraHEMChannel = "extra-hem-channel";

	/**
	 * Flags whether the sensor overview is opened in the registration flow.
	 */
	public static String ExtraHEMSensorOverviewRegistrationFlow = "extra-hem-sensor-overview-registration-flow";

	/**
	 * Flags whether the screen is reached on return from the completion screen.
	 */
	public static String ExtraHEMReturnFromCompletion = "extra-hem-return-from-completion";

	/**
	 * The RFA installation id, kept apart from ExtraInstallationId.
	 */
	public static String ExtraRFAInstallationId = "extra-rfa-installation-id";

	public static String ExtraRFASelectInstallationFlow = "extra-rfa-select-installation-flow";

	/**
	 * Records from where the RFA flow was entered.
	 */
	public static String ExtraRFAEntryPoint = "extra-rfa-entry-point";


	/**
	 * The key for sharing the model range.
	 */
	public static String ExtraModelRange = "model-range";

	/**
	 * The key for sharing the submit button caption text.
	 */
	public static String SubmitButtonCaption = "submit-button-caption";

	/**
	 * The key for sharing the navbar title string in scanner activities.
	 */
	public static String ScannerNavbarTitle = "scanner-navbar-title";

	/**
	 * The key for sharing the info box title string in scanner activities.
	 */
	public static String ScannerInfoTitle = "scanner-info-title";

	/**
	 * The key for sharing the scanner accepted barcode format.
	 */
	public static String ScannerBarcodeFormat = "scanner-barcode-format";

	/**
	 * The key for sharing the scanner accepted barcode result length.
	 */
	public static String ScannerResultLength = "scanner-result-length";

	/**
	 * The key for sharing the unit models.
	 */
	public static String ExtraUnitModels = "extra-unit-models";

	/**
	 * The key for sharing the extra filter query.
	 */
	public static String ExtraFilterQuery = "extra-filter-query";

	/**
	 * The key for sharing the pre-filtered models.
	 */
	public static String ExtraPreFilterModels = "extra-pre-filter-models";

	/**
	 * The key for sharing the documentation title.
	 */
	public static String DocumentationTitle = "documentation-title";


	/**
	 * The key for sharing the changed settings flag.
	 */
	public static String ChangedSettings = "changed-setting";

	/**
	 * The key for sharing the commission installation flag.
	 */
	public static String CommissionInstallation = "commission-installation";
	/**
	 * Keys for the control, graph and slider configuration passed to a screen.
	 */
	public static String ControlConfiguration = "control-configuration";
	public static String GraphConfiguration = "graph-configuration";
	public static String SliderConfiguration = "slider-configuration";


	/**
	 * The key for sharing the next unit type.
	 */
	public static String NextUnitType = "next-unit-type";

	/**
	 * The key for sharing whether a tank is possible.
	 */
	public static String CanHaveTank = "can-have-tank";

	/**
	 * The key for sharing the tanks that can be chosen, the companion of CanHaveTank.
	 */
	public static String PossibleTanks = "possible-tanks";
}
