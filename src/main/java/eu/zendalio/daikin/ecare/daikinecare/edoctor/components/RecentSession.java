/*
 * A row showing a past EcareSession: the collection name on one line, the article title and
 * description joined on another, and an offline icon when the session is available offline. Only a
 * Context constructor exists, so the row is built from code; init inflates the layout and caches
 * the three views.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSession;

import java.util.ArrayList;

public class RecentSession extends LinearLayout {

    private TextView collectionTextView;
    private TextView articleTitleTextView;
    private ImageView availableOfflineImageView;

    public RecentSession(Context context) {
        super(context);
        init();
    }

    /**
     * Title and description are each skipped when null or empty, and the rest are joined with a
     * comma and space. Both present gives 'T, D', only the description gives 'D', and neither
     * gives an empty line. The icon is set to VISIBLE or GONE on each call, so loading another
     * session resets it.
     */
    public void load(EcareSession session, OnClickListener clickListnener){
        collectionTextView.setText(session.getCollectionName());

        ArrayList<String> articleTitles = new ArrayList<>();

        String articleTitle = session.getArticleTitle();
        if(articleTitle != null && !articleTitle.equals("")){
            articleTitles.add(articleTitle);
        }

        String articleDescription = session.getArticleDescription();
        if(articleDescription != null && !articleDescription.equals("")){
            articleTitles.add(articleDescription);
        }

        if(session.availableOffline){
            availableOfflineImageView.setVisibility(VISIBLE);
        }else{
            availableOfflineImageView.setVisibility(GONE);
        }

        articleTitleTextView.setText(TextUtils.join(", ", articleTitles));

        LinearLayout parent = this.findViewById(R.id.parent);
        parent.setOnClickListener(clickListnener);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_recent_session, this);

        collectionTextView = this.findViewById(R.id.collectionTextView);
        articleTitleTextView= this.findViewById(R.id.articleTitleTextView);
        availableOfflineImageView = this.findViewById(R.id.availableOfflineImageView);
    }

}
