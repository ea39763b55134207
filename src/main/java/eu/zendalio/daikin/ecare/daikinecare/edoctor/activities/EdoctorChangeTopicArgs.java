package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

/// Arguments passed to the caller once a topic has been changed
class EdoctorChangeTopicArgs
{
    /**
     * Only the fields that matter for the chosen action need to be set.
     */
    String topicId;
    String modelRangeId;
    String partId;
    EdoctorChangeTopicAction action;
}
