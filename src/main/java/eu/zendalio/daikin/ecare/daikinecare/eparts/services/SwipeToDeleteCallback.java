/*
 * Adds swipe-to-delete to a RecyclerView through ItemTouchHelper: a leftward swipe removes the row
 * from the adapter, and while the row moves a colored strip and a delete icon are painted in the
 * space it uncovers. The constructor loads the icon and color once. onChildDraw repositions both
 * on every frame from the current swipe offset. onSwiped asks the adapter to drop the item and
 * then reports the removal so the list can animate it.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private PartDetailContentRecyclerViewAdapter adapter;
    private Drawable icon;
    private final ColorDrawable background;

    public SwipeToDeleteCallback(Context context, PartDetailContentRecyclerViewAdapter adapter) {
        // Drag flags of 0 turn off drag-to-reorder, and LEFT is the only swipe direction passed,
        // so ItemTouchHelper does not start a rightward swipe.
        super(0, ItemTouchHelper.LEFT);
        this.adapter = adapter;
        icon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        background = new ColorDrawable(context.getResources().getColor(R.color.colorInstallationInvalid));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes, so it reflects the adapter's current
        // data.
        int position = viewHolder.getAdapterPosition();
        // The item must leave the adapter's data before notifyItemRemoved, so the item count
        // already matches when the removal animation runs.
        adapter.deleteItem(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Super applies the dX/dY translation to the row; the strip and icon are then drawn onto
        // the RecyclerView's canvas beneath it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        // The strip reaches this many pixels past the row's moving edge, so it continues under the
        // row instead of stopping exactly at the edge.
        int backgroundCornerOffset = 20;                                                                      // Swipe background offset

        // This is the icon's vertical centering margin, which is also used as the horizontal gap
        // between the icon and the row edge; for example, a row height of 100 and an icon height
        // of 24 give 38.
        int iconMarginVertical = (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;

        int iconTop = viewHolder.itemView.getTop() + (viewHolder.itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            // Trashcan Icon
            int iconLeft = viewHolder.itemView.getLeft() + iconMarginVertical + icon.getIntrinsicWidth();
            int iconRight = viewHolder.itemView.getLeft() + iconMarginVertical;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // Background
            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            // Trashcan icon
            int iconLeft = viewHolder.itemView.getRight() - iconMarginVertical - icon.getIntrinsicWidth();
            int iconRight = viewHolder.itemView.getRight() - iconMarginVertical;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // Background
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // Empty bounds mean the strip draws nothing while the row is at rest.
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so the icon paints over it.
        background.draw(c);
        icon.draw(c);
    }
}
