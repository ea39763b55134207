/*
 * Value object for one eDoctor search: scope, free text, material codes, topic, session, and the
 * content language with its fallback.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

public class EdoctorSearch {
    public EdoctorSearchScope scope;
    public String searchQuery;
    public String[] materialCodes;
    public String sessionId;
    public String contentResultLanguage;
    public String contentResultLanguageFallback;
    public String  topicId;

    /**
     * topicId comes before sessionId here, unlike in the field order, so callers must pass
     * positional arguments in constructor order.
     */
    public EdoctorSearch(EdoctorSearchScope scope, String searchQuery, String[] materialCodes, String topicId, String sessionId, String  contentResultLanguage, String contentResultLanguageFallback) {
        this.scope = scope;
        this.searchQuery = searchQuery;
        this.materialCodes = materialCodes;
        this.topicId = topicId;
        this.sessionId = sessionId;
        this.contentResultLanguage = contentResultLanguage;
        this.contentResultLanguageFallback = contentResultLanguageFallback;
    }
}
