/*
 * Stand-in for the image resizer library me.echodev.resizer, which the Maven registry does not
 * serve. Only the members the app calls: it decodes the source image and scales it so that its
 * longer side has the target length, keeping the aspect ratio.
 */
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class Resizer {
    private int targetLength;
    private File sourceImage;

    /**
     * The context is ignored and no defaults are set, so targetLength stays 0 until set, unlike
     * the library, which starts from its own defaults.
     */
    public Resizer(Context context) {
    }

    public Resizer setTargetLength(int targetLength) {
        this.targetLength = targetLength;
        return this;
    }

    public Resizer setSourceImage(File sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    /**
     * Throws IOException when the source is missing or is not a decodable image.
     */
    public Bitmap getResizedBitmap() throws IOException {
        if (sourceImage == null || !sourceImage.isFile()) {
            throw new IOException("No source image: " + sourceImage);
        }
        Bitmap source = BitmapFactory.decodeFile(sourceImage.getAbsolutePath());
        if (source == null) {
            throw new IOException("Not an image: " + sourceImage);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float scale = (float) targetLength / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
}
