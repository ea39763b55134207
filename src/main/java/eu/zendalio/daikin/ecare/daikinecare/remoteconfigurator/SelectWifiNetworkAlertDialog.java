/*
 * Offers the networks from the Wi-Fi scan results in a dialog and passes the tapped SSID to the
 * caller's listener. The built dialog is kept in a field so hide can dismiss it later.
 */
package eu.zendalio.daikin.ecare.daikinecare.remoteconfigurator;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import eu.zendalio.daikin.ecare.daikinecare.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the Wi-Fi networks in range; the tapped network's SSID (without quotes) goes to the
 * listener.
 */
public class SelectWifiNetworkAlertDialog {

    private AlertDialog alertDialog;

    public void show(Context context, final NetworkSelectedListener listener) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();

        // A LinkedHashSet drops SSIDs reported by several access points and keeps the order in
        // which the scan results came. Networks with an empty SSID are left out.
        Set<String> names = new LinkedHashSet<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID != null && !result.SSID.isEmpty()) {
                names.add(result.SSID);
            }
        }
        final String[] ssids = names.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.select_wifi_network)
                .setNegativeButton(R.string.cancel, null);
        // With no names the dialog shows a message and only Cancel, so the listener is never
        // called.
        if (ssids.length == 0) {
            builder.setMessage(R.string.no_wifi_networks_found);
        } else {
            builder.setItems(ssids, (dialog, which) -> listener.selected(ssids[which]));
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void hide(Context context) {
        // The field is null before the first show, and calling hide then does nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public interface NetworkSelectedListener {
        void selected(String ssid);
    }
}
