/*
 * Builds a small document tree in memory, hands it to DocumentsLookupActivity as JSON under
 * ITEM_KEY, and reads the adapter's items back as strings. Searches call updateSearchResults
 * directly, with no typing.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Searching a folder of the document tree: matches are grouped under the folder that holds them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsLookupActivityTest {

    private static DocumentsManifestItem doc(String name) {
        // true marks a document, which carries a date, a link and a file name. Folders pass false,
        // their children, and no file.
        return new DocumentsManifestItem(name, true, name, new Date(0), null, "http://docs.test/" + name, name + ".pdf");
    }

    private static DocumentsManifestItem folder(String name, DocumentsManifestItem... children) {
        return new DocumentsManifestItem(name, false, name, null, Arrays.asList(children), null, null);
    }

    private static List<String> rows(DocumentsLookupActivity screen) {
        DocumentsRowAdapter adapter = (DocumentsRowAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (DocumentTableItem item : adapter.getItems()) {
            // Header rows get a "# " prefix so the expected lists can tell them apart from
            // document rows.
            rows.add(item.getHeader() != null ? "# " + item.getHeader() : item.getDocumentItem().getName());
        }
        return rows;
    }

    @Test
    public void searchResultsAreGroupedUnderTheFolderThatHoldsThem() {
        DocumentsManifestItem service = folder("Service",
                folder("Heat pumps", doc("Pump wiring"), doc("Controller")),
                folder("Manuals", folder("Old", doc("Pump manual 2010"))),
                doc("Pump checklist"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsLookupActivity.class)
                .putExtra(DocumentsLookupActivity.ITEM_KEY, new Gson().toJson(folder("Root", service)));
        DocumentsLookupActivity screen = Robolectric.buildActivity(DocumentsLookupActivity.class, intent).setup().get();
        // Before a search the screen lists only the handed folder's direct children, so Root shows
        // just Service.
        assertEquals(Collections.singletonList("Service"), rows(screen));

        // "PUMP " still matches "Pump" and "pumps", so case and the trailing space do not matter.
        // Each folder with matching documents of its own gets a header, and its own matches come
        // before its subfolders' groups. Manuals holds only a folder, so it gets no header, and
        // Controller does not match.
        screen.updateSearchResults("PUMP ");
        assertEquals(Arrays.asList("# Service", "Pump checklist", "# Heat pumps", "Pump wiring", "# Old", "Pump manual 2010"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyPlaceholder).getVisibility());

        screen.updateSearchResults("boiler");
        assertEquals(Collections.emptyList(), rows(screen));
        // An empty result shows the placeholder, which is gone while there are rows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyPlaceholder).getVisibility());
    }
}
