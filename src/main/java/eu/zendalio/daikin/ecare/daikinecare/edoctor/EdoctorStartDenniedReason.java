package eu.zendalio.daikin.ecare.daikinecare.edoctor;

/**
 * Provides errors for why an eDoctor session can't be started.
 */
public enum EdoctorStartDenniedReason {
    /**
     *Used to indicate if session could start.
     */
    NONE,
    /**
     * Used to indicate that the session could not start, because no valid units where scanned.
     */
    VALIDATION,
    /**
     * Used to indicate that the session could not start, because no manuals where found.
     */
    NO_MANUAL_FOUND,
}
