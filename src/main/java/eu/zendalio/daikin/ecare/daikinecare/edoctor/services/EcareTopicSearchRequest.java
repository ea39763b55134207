package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * A search within a scope of the session: by text (searchQuery) or for one topic (topicId).
 */
public class EcareTopicSearchRequest {
    public String scope;
    public String sessionId;
    public String[] materialCodes;
    public String searchQuery;
    public String topicId;
    public String contentResultLanguage;
    public String contentResultLanguageFallback;

    public EcareTopicSearchRequest(String scope, String sessionId, String[] materialCodes, String searchQuery, String topicId, String contentResultLanguage, String contentResultLanguageFallback) {
        this.scope = scope;
        this.sessionId = sessionId;
        this.materialCodes = materialCodes;
        this.searchQuery = searchQuery;
        this.topicId = topicId;
        this.contentResultLanguage = contentResultLanguage;
        this.contentResultLanguageFallback = contentResultLanguageFallback;
    }
}
