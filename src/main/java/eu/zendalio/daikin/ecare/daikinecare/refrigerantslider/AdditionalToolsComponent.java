/*
 * Builds a panel of tool tiles from one inflated layout and wires each tile to open a screen or a
 * web page when tapped. Every constructor ends in init, which inflates the layout and loads the
 * activity provider. For each tile, init then either sets a click listener or hides the tile when
 * the provider does not allow it. The documents tile always starts hidden and becomes visible and
 * clickable only when a caller invokes enableDocumentsSection after construction.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.activities.CommissioningAssistantOverview;
import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentsLookupActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.components.SmallTileComponent;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.RequestForAssistance.Activities.RequestForAssistanceIntroActivity;

public class AdditionalToolsComponent extends ConstraintLayout {
    /**
     * Queried only inside init, so what it reports at construction time fixes which tiles stay
     * visible for the life of this view.
     */
    private ActivityProviderProtocol activityProvider = new ActivityProvider();

    public AdditionalToolsComponent(Context context) {
        super(context);
        init(context);
    }

    public AdditionalToolsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdditionalToolsComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final  Context context) {
        LayoutInflater.from(context).inflate(R.layout.control_additional_tools, this);

        SmallTileComponent tile = findViewById(R.id.tile);

        // Called before the canCommissioningAssistant and canRFA checks below, which are made
        // once, here; a later change in what the provider reports does not re-show or hide any
        // tile.
        activityProvider.load();

        // The ruler tile has no permission check: it is always shown and always opens the
        // refrigerant ruler screen.
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RulerActivity.class);
                getContext().startActivity(intent);
            }
        });

        SmallTileComponent viewById = findViewById(R.id.commissioningAssistant);
        if (activityProvider.canCommissioningAssistant(getContext())) {
            viewById.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CommissioningAssistantOverview.class);
                    getContext().startActivity(intent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden tile takes no space and the remaining
            // tiles close up in the layout.
            viewById.setVisibility(View.GONE);
        }

        SmallTileComponent viewById2 = findViewById(R.id.documents);
        // Hidden by default; enableDocumentsSection is the only place that shows this tile and
        // gives it a click listener.
        viewById2.setVisibility(View.GONE);

        viewById2 = findViewById(R.id.technicalDatahub);
        viewById2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language code from LanguageMap is appended when the tile is tapped, not when
                // it is built, so a language change after construction still affects the link that
                // opens.
                String urlString = "https://tools-portal.example/" + LanguageMap.getTDHLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                context.startActivity(intent);
            }
        });

        SmallTileComponent viewById3 = findViewById(R.id.requestForAssistance);
        if (activityProvider.canRFA(getContext())) {
            viewById3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RequestForAssistanceIntroActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            viewById3.setVisibility(View.GONE);
        }

    }

    /**
     * Reveals the documents tile that init hid and makes it open the document lookup screen;
     * calling it again only replaces the listener with an equivalent one.
     */
    public void enableDocumentsSection() {
        SmallTileComponent documentsTile = findViewById(R.id.documents);
        documentsTile.setVisibility(VISIBLE);
        documentsTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DocumentsLookupActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
}
