package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.Router;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.RecentSession;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSession;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSessionResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseBottomNavigationActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.services.EcareService;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

/**
 * The e-doctor hub: start a new session, go on with a recent one, or read an article saved
 * offline.
 */
public class EdoctorOverviewActivity extends BaseBottomNavigationActivity {

    private LinearLayout recentSessionsList;
    private LinearLayout offlineArticlesList;
    private View recentSessionsHeader;
    private View offlineArticlesHeader;
    private DelayedProgressBarComponent progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_overview);
        setTitle(R.string.title_edoctor);
        loadNavigation();
        navigation.getMenu().findItem(R.id.navigation_edoctor).setChecked(true);

        recentSessionsList = findViewById(R.id.recentSessionsList);
        offlineArticlesList = findViewById(R.id.offlineArticlesList);
        recentSessionsHeader = findViewById(R.id.recentSessionsHeader);
        offlineArticlesHeader = findViewById(R.id.offlineArticlesHeader);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.hide();
        showOfflineArticles();
        loadRecentSessions();
    }

    /**
     * The launch screen is started by name, as the bottom navigation starts its tabs: it falls back
     * on the quick search, which the hub does not need to compile.
     */
    public void startNewSession(View view) {
        startActivity(new Intent(this, EdoctorLaunchActivity.class));
    }

    private void showOfflineArticles() {
        SQLiteWrapper sqLiteWrapper = new SQLiteWrapper();
        EcareSession[] articles = sqLiteWrapper.getAllOfflineArticles();
        offlineArticlesList.removeAllViews();
        offlineArticlesHeader.setVisibility(articles.length == 0 ? View.GONE : View.VISIBLE);
        for (EcareSession article : articles) {
            RecentSession row = new RecentSession(this);
            row.load(article, v -> Router.goToContent(this, sqLiteWrapper.getOfflineArticle(article.sessionId)));
            offlineArticlesList.addView(row);
        }
    }

    /**
     * Without a signed-in user there are no recent sessions to show.
     */
    private void loadRecentSessions() {
        recentSessionsList.removeAllViews();
        recentSessionsHeader.setVisibility(View.GONE);
        EcareService.defaultInstance().getSessions(new ServiceResultListener<EcareSessionResponse>() {
            @Override
            public void onResponse(EcareSessionResponse response) {
                if (response == null || response.sessions == null || response.sessions.length == 0) return;
                recentSessionsHeader.setVisibility(View.VISIBLE);
                for (EcareSession session : response.sessions) {
                    RecentSession row = new RecentSession(EdoctorOverviewActivity.this);
                    row.load(session, v -> resume(session));
                    recentSessionsList.addView(row);
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * Opens the session's last topic again.
     */
    private void resume(EcareSession session) {
        ServiceErrorListener errorListener = message -> progressBar.showError(message);
        progressBar.start();
        new EdoctorSearchManager(session.topicId, session.sessionId, session.scope, errorListener, this)
                .searchForTopic(session.topicId, session.scope, getApplication(), errorListener);
    }
}
