/*
 * A tile row with a title and an icon. Construction inflates the tile layout into this view and
 * caches the text and image views. setTitle then fills both in one call.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class ListItemTileComponent extends ConstraintLayout {

    TextView titleTextView;
    ImageView icon;

    public ListItemTileComponent(Context context) {
        super(context);
        init(context, null);
    }

    public ListItemTileComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_list_item_tile, this);
        initComponents();
    }

    private void initComponents() {
        titleTextView = findViewById(R.id.listItemTitle);
        icon = findViewById(R.id.listItemIcon);
    }

    /**
     * The drawable is applied as the icon view's background, not its image source, so it is
     * stretched to the view's bounds.
     */
    public void setTitle(String text, Drawable backgroundImage) {
        titleTextView.setText(text);
        icon.setBackground(backgroundImage);
    }
}
