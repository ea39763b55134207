/*
 * Static lookups of drawables and colors by resource id, resolved through ContextCompat against
 * the application context from MyApplication, so callers need no Context of their own.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class Resource {

    public static Drawable getDrawable( int resourceId)
    {
        return ContextCompat.getDrawable(MyApplication.getAppContext(), resourceId);
    }

    public static int getColor( int colorId)
    {
        return ContextCompat.getColor(MyApplication.getAppContext(), colorId);
    }


}
