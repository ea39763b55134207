// Part of the breadcrumbs stand-in (see MaterialBreadcrumbsNavigation.java).
package de.mdxdave.materialbreadcrumbsnavigation;

public interface BreadcrumbClickListener {
    void onClick(NavigationItem item);
}
