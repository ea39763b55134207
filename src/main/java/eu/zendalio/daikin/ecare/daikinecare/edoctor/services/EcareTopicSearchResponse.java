package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorBusinessPortalLink;

/**
 * A search result: an article (content) or a collection of child topics.
 */
public class EcareTopicSearchResponse {
    public String sessionId;
    public String scope;
    public String topicId;
    public boolean isRoot;
    public String collectionName;
    public EcareCollection collection;
    public EdoctorBusinessPortalLink[] businessPortals;
    public EcareBreadcrumb[] breadcrumb;
    public EcareTopic[] children;
    public String content;

    public boolean hasContent() {
        return content != null && !content.isEmpty();
    }
}
