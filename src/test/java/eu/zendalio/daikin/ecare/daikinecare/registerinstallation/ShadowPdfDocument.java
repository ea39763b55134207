/*
 * Replaces android.graphics.pdf.PdfDocument under Robolectric with pure Java. startPage builds a
 * real Page through reflection, and its ShadowPage keeps the last bitmap drawn on the page's
 * canvas. finishPage turns that bitmap into a JPEG and records the page's size, and writeTo
 * assembles a minimal PDF from the recorded pages. Calls must come in the platform's order:
 * startPage, drawing, then finishPage for each page, and writeTo at the end.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF writer of Android's host (Robolectric has no native PdfDocument): each page keeps the
 * bitmap drawn on it, and writeTo writes a PDF with one JPEG image per page, at the page's size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * These are parallel lists: entry i of each describes page i, and finishPage always adds to
     * both together.
     */
    private final List<byte[]> jpegs = new ArrayList<>();
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();

    /**
     * This does nothing, so building a PdfDocument under the shadow runs no platform code.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        // Page has no public constructor; the first declared one with two parameters whose second
        // is a PageInfo is used, with null for the first.
        for (Constructor<?> constructor : PdfDocument.Page.class.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 2 && constructor.getParameterTypes()[1] == PdfDocument.PageInfo.class) {
                constructor.setAccessible(true);
                return (PdfDocument.Page) constructor.newInstance(null, info);
            }
        }
        // This is reached only when no declared constructor matches that shape.
        throw new IllegalStateException("no page constructor");
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Shadow.extract returns the ShadowPage of this page; drawn stays null if nothing was
        // drawn, and a page-sized blank bitmap is used instead, so every page still gets an image.
        Bitmap drawn = ((ShadowPage) Shadow.extract(page)).drawn;
        if (drawn == null) drawn = Bitmap.createBitmap(page.getInfo().getPageWidth(), page.getInfo().getPageHeight(), Bitmap.Config.ARGB_8888);
        // JPEG at quality 90; the bytes are kept, not the bitmap.
        drawn.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpegs.add(jpeg.toByteArray());
        infos.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        int pages = jpegs.size();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Object numbers follow the order of the object() calls: 1 is the catalog, 2 the page
        // tree, and each page takes three numbers starting at 3 + 3i. With two pages, for example,
        // Kids is "3 0 R 6 0 R".
        for (int i = 0; i < pages; i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>", null);
        object(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>", null);
        for (int i = 0; i < pages; i++) {
            int width = infos.get(i).getPageWidth();
            int height = infos.get(i).getPageHeight();
            // For page i, the page dictionary is object 3 + 3i, its content stream is 4 + 3i, and
            // its image is 5 + 3i; page 0 gives 3, 4 and 5.
            int page = 3 + 3 * i;
            object(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + width + " " + height + "]/Resources<</XObject<</P" + i + " "
                    + (page + 2) + " 0 R>>>>/Contents " + (page + 1) + " 0 R>>", null);
            // The cm matrix scales the unit-square image to width by height at the origin, so the
            // image fills the MediaBox exactly.
            byte[] content = ("q " + width + " 0 0 " + height + " 0 0 cm /P" + i + " Do Q").getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<</Length " + content.length + ">>", content);
            // DCTDecode lets the JPEG bytes go in unchanged, with Length set to their byte count.
            object(pdf, offsets, "<</Type/XObject/Subtype/Image/Width " + width + "/Height " + height
                    + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpegs.get(i).length + ">>", jpegs.get(i));
        }
        // The xref position is taken before the table is written; startxref in the trailer points
        // to it.
        int xref = pdf.size();
        // Entry 0 is the free-list head, so the count is the number of objects plus one: one page
        // gives 5 objects and "0 6".
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is a 10-digit zero-padded offset, "00000 n", then a space and newline, giving
        // the fixed 20-byte entries the PDF xref format uses.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    /**
     * This does nothing; the recorded pages are simply dropped along with the shadow.
     */
    @Implementation
    protected void close() {
    }

    /**
     * Records the byte offset before writing; the object's number is the list's size after the
     * add, so numbers start at 1 in call order.
     */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    /**
     * ISO-8859-1 writes one byte per character, so pdf.size() stays a correct byte offset for the
     * xref.
     */
    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A page's canvas: it keeps the bitmap drawn on it. */
    @Implements(PdfDocument.Page.class)
    public static class ShadowPage {
        /**
         * Holds a copy of the last bitmap drawn on this page, or null if none was drawn.
         */
        Bitmap drawn;

        @Implementation
        protected Canvas getCanvas() {
            // Each call returns a new Canvas where only drawBitmap is overridden: other drawing
            // leaves no trace, and a later drawBitmap replaces an earlier one.
            return new Canvas() {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    // Copying keeps the page's image as it was when drawn, even if the caller
                    // later changes or recycles its bitmap.
                    drawn = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
            };
        }
    }
}
