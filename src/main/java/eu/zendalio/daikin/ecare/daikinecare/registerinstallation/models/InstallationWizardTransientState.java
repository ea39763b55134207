/*
 * Per-step editing state for the wizard, one field per step, kept apart from the submitted data
 * parts.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class InstallationWizardTransientState {
    public StepScanUnitsState stepScanUnitsState;
    public LocationState stepLocation;
    public AddedCommissioningData stepCommissioningState;
    public EndUserState endUser;
    public ServicePartnerState servicePartner;
    public RefrigerantCharge refrigerantCharge;
}
