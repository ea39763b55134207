/*
 * rows flattens each laid-out row of a RecyclerView into one string by walking its visible
 * TextViews. tap sends a down and an up touch to a row's centre. search opens the action bar's
 * search item and types into it.
 */
package eu.zendalio.daikin.ecare.daikinecare;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Reads and drives a screen's lists and its search field in a test, as a user sees and uses them. */
public final class Lists {
    private Lists() {}

    /** The text of each row the list shows: the row's texts, joined by spaces. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount covers only the rows the list has laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        // A hidden or gone view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and one space, so a row with texts "A" and "B" gives "A B ",
        // and trim in rows removes the last space. Buttons and EditTexts count as TextViews here.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Taps the shown row as a finger does (touch down and up on it), so the list's touch listeners see it. */
    public static void tap(RecyclerView list, int row) {
        // row is an index among the laid-out children, not an adapter position.
        View child = list.getChildAt(row);
        // Child left and top are relative to the list, which is the frame the dispatched event
        // needs.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the search field of the screen's action bar (menu item searchId) and types the query. */
    public static void search(Activity screen, int searchId, String query) {
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(searchId);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }
}
