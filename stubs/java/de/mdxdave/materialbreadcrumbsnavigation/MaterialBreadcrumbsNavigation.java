// Stand-in for the breadcrumbs library de.mdxdave.materialbreadcrumbsnavigation, which the registry does
// not serve: a horizontally scrolling row of crumbs with the members the app calls.
package de.mdxdave.materialbreadcrumbsnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** A trail of crumbs (R.id.parent_view holds one view per crumb); a tap on a crumb tells the listener. */
public class MaterialBreadcrumbsNavigation extends HorizontalScrollView {
    private final LinearLayout crumbs;
    private BreadcrumbClickListener listener;

    public MaterialBreadcrumbsNavigation(Context context) {
        this(context, null);
    }

    public MaterialBreadcrumbsNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        crumbs = new LinearLayout(context);
        crumbs.setId(R.id.parent_view);
        crumbs.setOrientation(LinearLayout.HORIZONTAL);
        addView(crumbs);
    }

    /** Adds the crumb at the end of the trail and scrolls to it. */
    public void addItem(NavigationItem item) {
        crumbs.addView(item.createView(v -> {
            if (listener != null) {
                listener.onClick(item);
            }
        }));
        post(() -> fullScroll(FOCUS_RIGHT));
    }

    public void removeAll() {
        crumbs.removeAllViews();
    }

    public void setBreadcrumbClickListener(BreadcrumbClickListener listener) {
        this.listener = listener;
    }
}
