/*
 * Confirmation screen after an order is sent: it reads the order reference from the launching
 * intent and shows it in the title and in the title text view's message. goToEpartsOverview takes
 * a View, the signature of a layout click handler, and opens the eparts overview; openEpartsBank
 * opens the configured URL with whatever app handles ACTION_VIEW.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

public class OrderSentActivity extends BaseActivity {

    /**
     * Intent extra key for the order reference; when the extra is missing, orderReference is null.
     */
    public static String ExtraOrderReference = "orderReference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_sent);

        Intent intent = getIntent();
        String orderReference = intent.getStringExtra(OrderSentActivity.ExtraOrderReference);

        setTitle(String.format(getString(R.string.eparts_order_order_number), orderReference));

        TextView orderText = findViewById(androidx.media.R.id.title);
        orderText.setText(String.format(getString(R.string.your_order_has_been_added), orderReference));
    }

    public void  openEpartsBank(){

        Log.d("OrderSentActivity","opening bank ...");

        String url = getString(R.string.EPARTS_BANK_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void goToEpartsOverview(View view){

        startActivity(new Intent(this, EpartsOverviewActivity.class));
    }

}
