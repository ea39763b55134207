/*
 * Checks that EndlessScrollListener asks for each next page once. It asks when the visible rows
 * come near the end of the list, and not again until the list has grown. reset() takes it back to
 * page 2 for a new query.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertEquals;

import eu.zendalio.daikin.ecare.daikinecare.general.helpers.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The paging of the e-parts lists: the next page once near the end, none while a page is loading. */
public class EndlessScrollListenerTest {

    @Test
    public void asksEachNextPageOnce() {
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
                return true;
            }
        };
        // The arguments are the first visible row, the number of visible rows and the total. So 22
        // + 10 = 32 of 35 is near the end, while 25 + 10 = 35 of 70 is not.
        listener.onScroll(null, 0, 10, 35);   // the first page arrived
        listener.onScroll(null, 22, 10, 35);  // near its end
        listener.onScroll(null, 25, 10, 35);  // page 2 still loading
        assertEquals(List.of(2), pages);
        listener.onScroll(null, 25, 10, 70);  // page 2 arrived, not near the end yet
        // 56 + 10 = 66 of 70 is near the end of the grown list, so page 3 is asked once.
        listener.onScroll(null, 56, 10, 70);
        assertEquals(List.of(2, 3), pages);

        listener.reset();                      // a new query starts over
        // After reset the first request is page 2 again; 10 of 12 rows is already near the end.
        listener.onScroll(null, 0, 10, 12);
        assertEquals(List.of(2, 3, 2), pages);
    }
}
