// Part of the breadcrumbs stand-in (see MaterialBreadcrumbsNavigation.java): the library's view ids,
// which are the app's ids of the same names (declared in res/values/ids_breadcrumbs_tools.xml).
package de.mdxdave.materialbreadcrumbsnavigation;

public final class R {
    public static final class id {
        public static final int parent_view = eu.zendalio.daikin.ecare.daikinecare.R.id.parent_view;
        public static final int breadcrumbnav_textView = eu.zendalio.daikin.ecare.daikinecare.R.id.breadcrumbnav_textView;
        public static final int breadcrumbnav_imageView = eu.zendalio.daikin.ecare.daikinecare.R.id.breadcrumbnav_imageView;
    }
}
