/*
 * String constants for the eDoctor search scopes, with a null-tolerant test for the error and
 * symptom scopes and a mapping from a scope to its label resource.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class EdoctorSearchScope {
    public static String Error = "error";

    public static String Symptom = "symptom";
    public static String RepairComponent = "repair-component";
    public static String CheckComponent = "check-component";
    public static String TechnicalDocumentation = "technical-documentation";
    public static String Unknown = "unknown";

    public static boolean isErrorOrSymptomScope(String scope) {
        // Null returns false, so a previous scope that is not yet set counts as neither error nor
        // symptom.
        return scope != null
            && (scope.equals(Error) || scope.equals(Symptom));
    }

    public static int getLocalizedScopeString(String scope) {
        // Error and symptom share one label, and any unmatched value, unknown included, falls back
        // to the unknown label. Unlike the test above, scope must be non-null here.
        if (scope.equals(Error) || scope.equals(Symptom)) {
            return R.string.edoctor_scope_error_symptom;
        } else if (scope.equals(RepairComponent)) {
            return R.string.edoctor_scope_repair_component;
        } else if (scope.equals(CheckComponent)) {
            return R.string.edoctor_scope_check_component;
        } else if (scope.equals(TechnicalDocumentation)) {
            return R.string.edoctor_scope_technical;
        }

        return R.string.edoctor_scope_unknown;
    }

}
