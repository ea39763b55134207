// Part of the breadcrumbs stand-in (see MaterialBreadcrumbsNavigation.java).
package de.mdxdave.materialbreadcrumbsnavigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One crumb: its text and a tag that tells the click listener which crumb it was. */
public class NavigationItem {
    private final String text;
    private final Context context;
    private String tag;

    public NavigationItem(String text, Context context) {
        this.text = text;
        this.context = context;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The crumb's view: a separator image (R.id.breadcrumbnav_imageView) before its text (R.id.breadcrumbnav_textView). */
    View createView(View.OnClickListener onClick) {
        LinearLayout crumb = new LinearLayout(context);
        crumb.setOrientation(LinearLayout.HORIZONTAL);
        crumb.setGravity(Gravity.CENTER_VERTICAL);
        ImageView separator = new ImageView(context);
        separator.setId(R.id.breadcrumbnav_imageView);
        separator.setImageResource(android.R.drawable.ic_media_play);
        crumb.addView(separator);
        TextView label = new TextView(context);
        label.setId(R.id.breadcrumbnav_textView);
        label.setText(text);
        crumb.addView(label);
        crumb.setOnClickListener(onClick);
        return crumb;
    }
}
