/*
 * Query settings for the installation list, built through static factories. Every factory using
 * the all type fixes the page size through allPageSize. Some of them also set a page and a recap
 * status filter. leads() sets only the type and leaves paging unset.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class InstallationListRequestModel {
    public String type;
    /**
     * Stays null unless allRecapErrors or allRecapWarning sets it.
     */
    public String recapStatus = null;
    public Integer page;
    public Integer items_per_page;
    public String query;

    /**
     * No page is set here, so page stays null.
     */
    public static InstallationListRequestModel all() {
        InstallationListRequestModel all = new InstallationListRequestModel();
        all.type = InstallationListType.all;
        all.items_per_page = allPageSize();
        return all;
    }

    public static InstallationListRequestModel all(Integer page) {
        InstallationListRequestModel all = new InstallationListRequestModel();
        all.type = InstallationListType.all;
        all.items_per_page = allPageSize();
        all.page = page;

        return all;
    }

    /**
     * Same as all(page) plus the recap status "error".
     */
    public static InstallationListRequestModel allRecapErrors(Integer page) {
        InstallationListRequestModel allRecapErrors = new InstallationListRequestModel();
        allRecapErrors.type = InstallationListType.all;
        allRecapErrors.items_per_page = allPageSize();
        allRecapErrors.page = page;
        allRecapErrors.recapStatus = "error";

        return allRecapErrors;
    }

    /**
     * Reuses the local name allRecapErrors; the only difference from allRecapErrors is the status
     * "warning".
     */
    public static InstallationListRequestModel allRecapWarning(Integer page) {
        InstallationListRequestModel allRecapErrors = new InstallationListRequestModel();
        allRecapErrors.type = InstallationListType.all;
        allRecapErrors.items_per_page = allPageSize();
        allRecapErrors.page = page;
        allRecapErrors.recapStatus = "warning";

        return allRecapErrors;
    }

    /**
     * Unlike the all factories, both page and items_per_page stay null here.
     */
    public static InstallationListRequestModel leads() {
        InstallationListRequestModel leads = new InstallationListRequestModel();
        leads.type = InstallationListType.leads;
        return leads;
    }

    /**
     * Single source of the page size for every all-type factory: 40 items per page.
     */
    public static int allPageSize() {
        return 40;
    };
}
