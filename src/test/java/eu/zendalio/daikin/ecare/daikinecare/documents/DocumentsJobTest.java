/*
 * Runs the documents feature end to end against a fresh Backend. It signs in through Journey,
 * waits for the home tile, then walks from the root list into a folder, searches the root list and
 * opens a file. Rows are read as strings through Lists, and every step that loads data waits with
 * Backend.waitFor.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.Backend;
import eu.zendalio.daikin.ecare.daikinecare.Journey;
import eu.zendalio.daikin.ecare.daikinecare.Lists;
import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The documents shared with the signed-in installer: the home tile, a folder, a search, a file opened in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {

    @Test
    public void theTileAFolderASearchAndAFileOpenedInAViewer() throws Exception {
        Backend.fresh();
        HomeActivity home = Journey.signIn();
        View tile = home.findViewById(R.id.documents);
        Backend.waitFor(() -> tile.getVisibility() == View.VISIBLE);

        tile.performClick();
        DocumentsLookupActivity root = Journey.next(home, DocumentsLookupActivity.class);
        RecyclerView rootList = root.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> !Lists.rows(rootList).isEmpty());
        // Folder rows end with the number of documents they hold, while a document row is only its
        // name.
        assertEquals(Arrays.asList("Installation manuals 2 documents", "Service bulletins 1 documents", "Warranty conditions"), Lists.rows(rootList));

        Lists.tap(rootList, 0);
        DocumentsLookupActivity folder = Journey.next(root, DocumentsLookupActivity.class);
        assertEquals("Installation manuals", folder.getTitle().toString());
        // The folder screen's rows are read without a wait, since that screen is built from the
        // item it is handed.
        assertEquals(Arrays.asList("Heat pumps 1 documents", "Split unit wiring diagram"), Lists.rows(folder.findViewById(R.id.recycler_view)));

        // The search runs on the root screen, not on the open folder. A match comes back under the
        // folder that holds it, which gives two rows: the folder and the file.
        Lists.search(root, R.id.search, "wiring");
        Backend.waitFor(() -> Lists.rows(rootList).size() == 2);
        assertEquals(Arrays.asList("Installation manuals", "Split unit wiring diagram"), Lists.rows(rootList));

        Lists.tap(rootList, 1);
        // The viewer is started only after the tap has been handled, so the test waits for the
        // started intent instead of reading it at once.
        Backend.waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("content://com.daikineurope.ecare.ecareapp.fileprovider/documents/split-wiring-diagram.pdf"), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        // Without the read grant, the viewer app could not open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull("the viewer starts once", shadowOf(root).getNextStartedActivity());
        // The provider's "documents" path is the app's external Documents folder.
        File file = new File(root.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), viewer.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as a string.
        // "Tj" is the PDF operator that draws the text before it.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(Split unit wiring diagram) Tj"));
    }
}
