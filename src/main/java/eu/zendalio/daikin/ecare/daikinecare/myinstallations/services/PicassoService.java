/*
 * Lazily builds one shared Picasso instance from the application context. It uses an OkHttp-backed
 * downloader that answers authentication challenges with basic credentials, and a listener that
 * logs failed loads. loadImage is the convenience entry point: it resizes the image to fit the
 * target view and shows a placeholder drawable meanwhile. The screen density is captured once when
 * the instance is built and is not refreshed afterwards.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import eu.zendalio.daikin.ecare.daikinecare.R;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class PicassoService {
    /**
     * Built on first use and then reused; being static, it lives for the rest of the process.
     */
    private static Picasso picasso;
    /**
     * Density is truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1.
     */
    private static int density;

    public static Picasso with(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both passed the outer check from each building an
        // instance.
        if (picasso == null) {
            synchronized (Picasso.class) {
                if (picasso == null) {
                    // Using the application context keeps the static instance from holding an
                    // Activity alive.
                    Context applicationContext = context.getApplicationContext();
                    density = (int) applicationContext.getResources().getDisplayMetrics().density;
                    Log.i("PicassoService", "density: " + density);
                    picasso = new Picasso.Builder(applicationContext)
                            .downloader(createDownloader())
                            .listener(new Picasso.Listener() {
                                @Override
                                public void onImageLoadFailed(Picasso failedPicasso, Uri uri, Exception ex) {
                                    // String.valueOf turns a null message into the text "null"
                                    // instead of throwing.
                                    Log.e("Picasso", String.valueOf(ex.getMessage()));
                                    ex.printStackTrace();
                                }
                            })
                            .build();
                    return picasso;
                }
            }
        }

        return picasso;
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // fit() waits until the ImageView has a measured size and resizes the image to it; the
        // placeholder is shown until then.
        with(context).load(url).fit().placeholder(R.drawable.icon_productrange_unknown).into(imageView);
    }

    private static OkHttp3Downloader createDownloader() {
        // answers authentication challenges for image requests with basic credentials
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        // OkHttp calls this after a 401 challenge; the returned request retries
                        // the original one with basic credentials added.
                        String credential = Credentials.basic( "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

                        // Cache-Control max-age is 60 * 60 * 12 = 43200 seconds, that is twelve
                        // hours.
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .header("Cache-Control", "max-age=" + (60 * 60 * 12))
                                .build();
                    }
                })
                .build();

        // Wrapping this client routes every Picasso network fetch through the authenticator above.
        return new OkHttp3Downloader(client);
    }
}
