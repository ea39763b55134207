/*
 * A compound view that inflates its own layout and fills the grid inside it with one
 * icon-and-label cell per legend item. Every constructor runs init, so the grid with id legendGrid
 * exists before setItems looks it up. setItems binds an adapter whose cells are reused through a
 * holder stored as each view's tag.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.controls.graph;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.CanvasDpHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class GraphLegend extends LinearLayout {

	private GraphLegendItem[] legendItems;
	
	public GraphLegend(Context context) {
		super(context);
		init();
	}

	public GraphLegend(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphLegend(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Installs a new adapter on each call. Landscape sets 4 columns; in other orientations the
	 * column count stays as the layout defines it. The orientation is read from the application
	 * context, not from this view's context.
	 */
	public void setItems(final GraphLegendItem[] legendItems) {
		GridView grid = (GridView)findViewById(R.id.legendGrid);
		if (MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			grid.setNumColumns(4);
		}
		// Resource id 0 is passed because getView below builds every cell itself instead of using
		// the ArrayAdapter default row.
		grid.setAdapter(new ArrayAdapter<GraphLegendItem>(getContext(), 0, legendItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GraphLegendItem item = legendItems[position];
				View v = convertView;
				// A cell is inflated only when the grid offers no recycled view. The holder saved
				// as its tag spares repeated findViewById lookups when the view is reused.
				if (v == null) {
					LayoutInflater vi;
					vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.layout_legend_item, null);
					GraphLegendViewHolder holder = new GraphLegendViewHolder();
					holder.legendText = ((TextView) v.findViewById(R.id.legendText));
					holder.legendImage = ((ImageView) v.findViewById(R.id.legendImage));
					v.setTag(holder);
				}
				// Recycled cells already carry a holder, so image and text are rebound on every
				// call to match the item at this position.
				GraphLegendViewHolder holder = (GraphLegendViewHolder)v.getTag();
				holder.legendImage.setImageResource(item.image);
				holder.legendText.setText(item.text);
				// Every cell gets the same fixed size, 150 by 35 passed through
				// CanvasDpHelper.convertToDp, whatever the length of its text.
				v.setLayoutParams(new AbsListView.LayoutParams((int)CanvasDpHelper.convertToDp(150), (int)CanvasDpHelper.convertToDp(35)));
				return v;
			}
		});
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.component_graph_legend, this);
	}

	/**
	 * Holds the two child views of one inflated cell and is attached to the cell with setTag.
	 */
	static class GraphLegendViewHolder {
		ImageView legendImage;
		TextView legendText;
	}

}
