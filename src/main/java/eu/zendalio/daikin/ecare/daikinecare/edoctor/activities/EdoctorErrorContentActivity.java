/*
 * An error-content screen that behaves exactly like EdoctorContentActivity.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

public class EdoctorErrorContentActivity extends EdoctorContentActivity {
}
