/*
 * Shows three tiles for technical info, a cheat sheet and a business portal, and turns taps on
 * them into calls on an AdditionalInformationDelegate. init inflates the layout and wires the
 * listeners when the view is built; load then supplies the delegate and the data that decides
 * which tiles are hidden. A tap on the portal tile goes through handleOpenBusinessPortal, which
 * opens a single link directly or offers a chooser when there are several.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorBusinessPortalLink;
import eu.zendalio.daikin.ecare.daikinecare.general.components.SmallTileComponent;

import java.util.ArrayList;
import java.util.Arrays;

public class AdditionalInformationComponent extends LinearLayout {
    private static final String TAG = "additionalinfo";
    SmallTileComponent tileTechnicalInfo;
    SmallTileComponent tileCheatSheet;
    SmallTileComponent tileBusinessPortal;
    /**
     * Null until load runs; the tile listeners dereference it, so load must run before any tile
     * can be tapped.
     */
    private AdditionalInformationDelegate delegate;
    /**
     * Copy of the links passed to load, kept in their given order so a chooser row index maps back
     * to its link.
     */
    private ArrayList<EdoctorBusinessPortalLink> links = null;

    public AdditionalInformationComponent(Context context) {
        super(context);
        init();
    }

    public AdditionalInformationComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdditionalInformationComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdditionalInformationComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A null links array keeps whatever list was stored before and leaves the portal tile visible,
     * whereas an empty array hides the tile. This method only ever hides tiles and never shows
     * them, so a tile hidden by an earlier call stays hidden. The cheat sheet tile is hidden when
     * the string is null or empty.
     */
    public void load(AdditionalInformationDelegate delegate, EdoctorBusinessPortalLink[] links, Boolean disableTechincalInfo, String cheatsheet){
        if(links != null){
            this.links = new ArrayList<>(Arrays.asList(links));
        }

        this.delegate = delegate;

        if(this.links != null && this.links.size() == 0){
            tileBusinessPortal.setVisibility(GONE);
        }


        if(disableTechincalInfo){
            tileTechnicalInfo.setVisibility(GONE);
        }

        if(cheatsheet == null || cheatsheet.equals("")){
            tileCheatSheet.setVisibility(GONE);
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_additional_information, this);

        this.tileTechnicalInfo = this.findViewById(R.id.tileTechnicalInfo);
        tileTechnicalInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "clicked technical info");
                delegate.searchTechnicalInfo();
            }
        });

        this.tileCheatSheet = this.findViewById(R.id.tileCheatSheet);
        tileCheatSheet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "clicked cheatsheet");
                delegate.openCheatsheet();
            }
        });

        this.tileBusinessPortal = this.findViewById(R.id.tileBusinessPortal);
        tileBusinessPortal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "clicked cheatsheet");
                handleOpenBusinessPortal();
            }
        });

    }


    /**
     * Chooses by link count. With no links it logs and ignores the tap; with one it opens that
     * link's url without a dialog; with more it builds a list of material codes in link order and
     * shows it. Example: with links A, B and C, tapping the second row gives which = 1 and opens
     * B's url.
     */
    void handleOpenBusinessPortal(){

        if(this.links == null || this.links.size() == 0){
            Log.i(AdditionalInformationComponent.TAG, "There are no business portal links, ignoring tap");
            return;
        }

        if(this.links.size() == 1){
            EdoctorBusinessPortalLink link = this.links.get(0);
            this.delegate.openUrl(link.url);
            return;
        }




        ArrayList<String> materialCodes = new ArrayList<>();

        for(int i = 0; i <= (this.links.size() - 1); i++){
            materialCodes.add(this.links.get(i).materialCode);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(R.string.additional_info_open_portal_general).setItems(materialCodes.toArray(new String[materialCodes.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EdoctorBusinessPortalLink link = links.get(which);
                delegate.openUrl(link.url);
            }
        });

        AlertDialog dialog  = builder.create();

        dialog.show();
    }

    public interface AdditionalInformationDelegate {
        void openUrl(String url);
        void searchTechnicalInfo();
        void openCheatsheet();
    }
}
