/*
 * Converts a hand-built DocumentsTreeJson with DocumentsModelAdapter once per test instance and
 * checks the manifest it yields. The checks cover order, dropped items, the fields of folders and
 * documents, file counts and per-folder search. The last test converts a null tree and an undated
 * document separately.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsFileItem;
import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsTreeItem;
import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsTreeJson;
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifest;
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The document tree as the documents screens use it: converted, ordered, counted and searched. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsModelAdapterTest {

    private static DocumentsFileItem doc(String id, String name) {
        // A null id also leaves the date null, and every document with an id gets the epoch date.
        return new DocumentsFileItem(id, name, null, null, name + ".pdf", "http://docs.test/" + name, id == null ? null : new Date(0));
    }

    private static DocumentsTreeItem folder(String id, String name, List<DocumentsTreeItem> folders, DocumentsFileItem... docs) {
        return new DocumentsTreeItem(id, name, null, folders, Arrays.asList(docs));
    }

    /**
     * The tree holds a folder and a document with no id, and a folder whose subfolder list is
     * null, so conversion is run over both cases.
     */
    private final DocumentsManifest manifest = new DocumentsModelAdapter().convert(new DocumentsTreeJson(
            Arrays.asList(
                    folder("f2", "Service", Collections.singletonList(folder("f3", "Heat pumps", null, doc("d4", "Pump manual"), doc("d5", "Wiring")))),
                    folder(null, "Lost", null, doc("d6", "Hidden")),
                    folder("f1", "Installation", null, doc("d3", "Checklist"))),
            Arrays.asList(doc("d2", "Warranty"), doc(null, "No id"), doc("d1", "Brochure"))));

    @Test
    public void foldersComeFirstThenDocumentsEachByNameAndItemsWithoutIdAreDropped() {
        List<DocumentsManifestItem> items = manifest.getItems();
        // Of three folders and three documents, the id-less folder Lost (with its document) and
        // the document No id are dropped. That leaves four items: folders first by name, then
        // documents by name.
        assertEquals(4, items.size());
        assertEquals("Installation", items.get(0).getName());
        assertEquals("Service", items.get(1).getName());
        assertEquals("Brochure", items.get(2).getName());
        assertEquals("Warranty", items.get(3).getName());
        assertFalse(items.get(0).isDocument());
        // A folder has no URL, while a document keeps its file name and gets a modification date.
        assertNull(items.get(0).getUrl());
        assertEquals("Brochure.pdf", items.get(2).getFile_name());
        assertNotNull(items.get(2).getDate_modified());
    }

    @Test
    public void foldersCountDocumentsAtAnyDepthAndSearchOnlyTheirOwnDocuments() {
        DocumentsManifestItem service = manifest.getItems().get(1);
        // Service counts the two documents of its subfolder Heat pumps, though it holds none
        // itself. A document counts 0.
        assertEquals(2, service.countSubfiles());
        assertEquals(0, manifest.getItems().get(2).countSubfiles());

        // queryChildren looks only at a folder's own documents and ignores case. Service has none,
        // and Heat pumps matches "Pump manual" but not "Wiring".
        assertEquals(0, service.queryChildren("pump").size());
        DocumentsManifestItem heatPumps = service.getChildren().get(0);
        assertEquals(Collections.singletonList("Pump manual"), names(heatPumps.queryChildren("pump")));
    }

    @Test
    public void aMissingTreeGivesAnEmptyManifestAndAMissingDateBecomesNow() {
        // A null tree gives an empty manifest rather than an exception.
        assertEquals(0, new DocumentsModelAdapter().convert((DocumentsTreeJson) null).getItems().size());
        DocumentsFileItem undated = new DocumentsFileItem("d9", "Undated", null, null, "u.pdf", "http://docs.test/u", null);
        DocumentsManifest converted = new DocumentsModelAdapter().convert(new DocumentsTreeJson(null, Collections.singletonList(undated)));
        // A document whose date is null still comes out with a non-null date.
        assertNotNull(converted.getItems().get(0).getDate_modified());
    }

    private static List<String> names(List<DocumentsManifestItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        return Arrays.asList(names);
    }
}
