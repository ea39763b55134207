/*
 * A list row for one EcareTopic. init inflates the row layout and finds the title and description
 * views, and every constructor runs it, so those views exist by the time load writes to them. load
 * fills the views, keeps the topic id, collection name and search manager, and hands the caller's
 * click listener to the row.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopic;

public class EdoctorTopicItem extends LinearLayout {


    private TextView topicTitle;
    private TextView topicDescription;
    private EdoctorSearchManager searchManager;
    private String topicId;
    private String collectionName;
    private Application application;

    public EdoctorTopicItem(Context context) {
        super(context);
        init();
    }

    public EdoctorTopicItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdoctorTopicItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_edoctor_topicitem, this);
        this.topicTitle = this.findViewById(R.id.topicTitle);
        this.topicDescription = this.findViewById(R.id.topicDescription);
    }

    /**
     * The title view is hidden for a null or empty title and set to VISIBLE otherwise, so a row
     * loaded again after an empty title shows its title again. The description has no such check
     * and stays visible. The listener goes on the inner topicParent layout, not on this view
     * itself.
     */
    public void load(EcareTopic topic, EdoctorSearchManager searchManager, String collectionName, OnClickListener clickListnener){
        if(topic.Title != null && !topic.Title.equals("")){
            this.topicTitle.setVisibility(VISIBLE);
        }else{
            this.topicTitle.setVisibility(GONE);
        }
        this.topicTitle.setText(topic.Title);
        this.topicDescription.setText(topic.Description);
        this.searchManager = searchManager;
        this.topicId = topic.Id;
        this.collectionName = collectionName;

        LinearLayout parent = this.findViewById(R.id.topicParent);
        parent.setOnClickListener(clickListnener);
    }


}
