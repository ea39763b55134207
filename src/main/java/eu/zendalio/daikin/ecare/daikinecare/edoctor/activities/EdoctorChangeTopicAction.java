/*
 * Lists the four actions that a topic change can ask its caller to perform.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

public enum EdoctorChangeTopicAction{
    selectScope,
    goBack,
    popToLastErrorContent,
    openEparts
}
