package eu.zendalio.daikin.ecare.daikinecare.edoctor.services;

/**
 * A recent e-doctor session, or an article saved offline: its collection and the article read last.
 */
public class EcareSession {
    public String sessionId;
    public String topicId;
    public String scope;
    public String collectionName;
    public String articleTitle;
    public String articleDescription;
    public boolean availableOffline;

    /**
     * An article saved offline; its title is the last step of its breadcrumb.
     */
    public EcareSession(EcareTopicSearchResponse article) {
        sessionId = article.sessionId;
        topicId = article.topicId;
        scope = article.scope;
        collectionName = article.collectionName;
        if (article.breadcrumb != null && article.breadcrumb.length > 0) {
            articleTitle = article.breadcrumb[article.breadcrumb.length - 1].title;
        }
        availableOffline = true;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleDescription() {
        return articleDescription;
    }
}
