/*
 * Decides what the logged-in user may do. Installation permissions come from the professional's
 * activity strings, and most other features come from boolean resources read through the given
 * Context. A user with no professional, or with a null activities list, may read, add and service
 * installations. The eDoctor check combines the affiliate's restriction flag with the maintenance
 * activity.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;

import java.util.Arrays;
import java.util.List;

public class User {
    public Professional professional;
    public Affiliate affiliate;

    public Boolean isExternal() {
        return professional == null;
    }

    /**
     * Reading needs installation or commissioning, so activities {"maintenance"} gives false and
     * {"commissioning"} gives true.
     */
    public Boolean canReadInstallations() {
        if (professional == null || professional.activities == null)
            return true;

        List<String> activityList = Arrays.asList(professional.activities);
        return (activityList.contains(ProfessionalActivities.installation)) || (activityList.contains(ProfessionalActivities.commissioning));
    }

    /**
     * Adding needs commissioning alone, so a professional with only installation gets false.
     */
    public Boolean canAddInstallations() {
        if (professional == null || professional.activities == null)
            return true;

        List<String> activityList = Arrays.asList(professional.activities);
        return activityList.contains(ProfessionalActivities.commissioning);
    }

    /**
     * An empty activities array gives false here, while a null array gives true through the early
     * return.
     */
    public Boolean canServiceInstallations() {
        if (professional == null || professional.activities == null)
            return true;

        List<String> activityList = Arrays.asList(professional.activities);
        return activityList.contains(ProfessionalActivities.maintenance);
    }

    /**
     * Ignores the user's data and returns the build's feature-flag resource; the Context only
     * serves to reach resources, and the other Context checks follow the same pattern.
     */
    public Boolean canOrderParts(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_FLAG_EPARTS);
    }

    public Boolean canDocuments(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_DOCUMENTS);
    }

    @Deprecated
    public Boolean canEconfigWifiStorage(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_ECONFIG_WIFISTORAGE);
    }

    public Boolean canAppUpdate(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_APP_UPDATE);
    }

    public Boolean canCommissioningAssistant(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_FLAG_COMMISSIONING_ASSISTANT);
    }

    public Boolean canCommissioningAssistantWarning(Context c) {
        return c.getResources().getBoolean(R.bool.FEATURE_FLAG_COMMISSIONING_WARNING);
    }
	
   public Boolean canInstallationsRecap(Context c) {
        return  c.getResources().getBoolean(R.bool.FEATURE_INSTALLATIONS_RECAP);
	}
	
	/**
	 * A null restriction flag on an existing affiliate counts as no restriction.
	 */
	public Boolean AffiliateHasCompetencesAndApplicationsRestriction() {
        if (affiliate != null)
            return Boolean.TRUE.equals(affiliate.has_competences_and_applications_restrictions);

        return false;
    }
	
    /**
     * Allowed when the affiliate has no restriction, or when it does and the professional lists
     * maintenance; the Context is unused. A restricted affiliate with null activities gives false.
     */
    public Boolean canStartEDoctorSession(Context c) {
        Boolean userIsMaintenance=false;

        if (professional != null && professional.activities != null)
            userIsMaintenance = Arrays.asList(professional.activities).contains(ProfessionalActivities.maintenance);

        return (!AffiliateHasCompetencesAndApplicationsRestriction()) || (userIsMaintenance);
    }

    public Boolean canHAASEliglible(Context c) {
        return c.getResources().getBoolean(R.bool.FEATURE_FLAG_HAAS_ELIGLIBLE);
    }

    public Boolean canHemSensorRegistration(Context c) {
        return c.getResources().getBoolean(R.bool.FEATURE_FLAG_HEM_SENSOR_REGISTRATION);
    }
}
