/*
 * Lists the units of an installation, passed as JSON in the intent, and turns a tapped unit into
 * an eparts model lookup. Units with an empty material code are left out. A tap attaches the
 * installation to the cart, blocks touches and asks getModels for at most two matches. No match
 * shows a dialog, one opens the exploded model, and two means the match is ambiguous, so the model
 * list opens prefiltered with the unit's number. A pending lookup is cancelled in onDestroy.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsCart;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsModelItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoColumnsComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpartsSelectUnitModelActivity extends BaseActivity {
    private static final String TAG = "SelectUnitModelActivity";

    private Call<EpartsModelItem[]> searchForModelTask;
    private final EpartsCart shoppingCart = new ShoppingCartService();

    private RecyclerView unitsRecyclerView;
    private DelayedProgressBarComponent progressBar;
    /**
     * Filled by readExtras. The adapter holds this same list, so readExtras must run before
     * prepareRecyclerView for the rows to show on first layout.
     */
    private ArrayList<EpartsModelItem> unitModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epart_select_unit_model);

        setTitle(R.string.select_unit);

        getReferencesFromLayout();
        readExtras();
        prepareRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops a late response from opening another screen after this one is
        // destroyed.
        if (searchForModelTask != null) {
            searchForModelTask.cancel();
        }
    }

    private void getReferencesFromLayout() {
        unitsRecyclerView = findViewById(R.id.selectUnitModelRecyclerView);
        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
    }

    private void prepareRecyclerView() {
        // Every row tap goes to searchForModel with the tapped unit.
        UnitModelAdapter adapter = new UnitModelAdapter(this, unitModels, new OnItemClickListener() {
            @Override
            public void onItemClick(EpartsModelItem item) {
                searchForModel(item);
            }
        });

        unitsRecyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        unitsRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(unitsRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.drawable_separator));
        unitsRecyclerView.addItemDecoration(decoration);

        unitsRecyclerView.setHasFixedSize(true);
    }

    private void readExtras() {
        Intent intent = getIntent();
        String unitModelsJson = intent.getStringExtra(IntentKey.ExtraUnitModels);
        String installationId = intent.getStringExtra(IntentKey.ExtraInstallationId);
        Gson gson = new Gson();
        // Each unit yields an item built from the installation id, its material code and its
        // serial number. Units whose material_code is empty are skipped.
        InstallationUnit[] deserializedUnits = gson.fromJson(unitModelsJson, InstallationUnit[].class);
        for (InstallationUnit unit : deserializedUnits) {
            if (!unit.material_code.isEmpty()) {
                EpartsModelItem unitModel = new EpartsModelItem(installationId, unit.material_code, unit.serial_number);
                unitModels.add(unitModel);
            }
        }
    }

    private void searchForModel(EpartsModelItem unitModel) {
        // The parts ordered from here on are for this unit's installation (ignored without one).
        shoppingCart.attachInstallation(unitModel.id, unitModel.number);
        setLoading();
        String query = unitModel.number;

        // Page 1 with page size 2 is enough to tell none, exactly one and several apart. For
        // example, two results open the model list filtered by this unit's number.
        searchForModelTask = ApiProvider.epartsService().getModels(1, 2, query);
        searchForModelTask.enqueue(new Callback<EpartsModelItem[]>() {
            @Override
            public void onResponse(Call<EpartsModelItem[]> call, Response<EpartsModelItem[]> response) {
                // A null body, as on an unsuccessful response, only ends the loading state and
                // shows nothing.
                if (response.body() == null) {
                    setNotLoading();
                    return;
                }
                int size = response.body().length;
                if (size == 0) {
                    showNoModelFoundDialog();
                } else if (size == 1) {
                    EpartsModelItem item = response.body()[0];
                    goToExplodedModelActivity(item);
                } else {
                    goToSelectModelActivity(unitModel.number);
                }
                // Every path in both callbacks ends in setNotLoading, so the touch block set by
                // setLoading is always lifted.
                setNotLoading();
            }

            @Override
            public void onFailure(Call<EpartsModelItem[]> call, Throwable t) {
                Log.d(TAG, "ERROR LOADING MODELS");
                setNotLoading();
            }
        });
    }

    private void showNoModelFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EpartsSelectUnitModelActivity.this);

        builder.setMessage(R.string.eparts_no_units_found)
            .setNegativeButton(R.string.ok, null)
            .setTitle(R.string.unknown_unit);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void goToExplodedModelActivity(EpartsModelItem item) {
        Intent intent = new Intent(this, ExplodedModelActivity.class);

        intent.putExtra(IntentKey.ExtraModelId, item.id);
        intent.putExtra(IntentKey.ExtraModelNumber, item.number);
        intent.putExtra(IntentKey.ExtraModelRange, item.range);
        startActivity(intent);
    }

    private void goToSelectModelActivity(String filterQuery) {
        Intent intent = new Intent(this, EpartsSelectModelActivity.class);

        // The prefilter flag is true only for a non-empty query, so an empty number opens the list
        // unfiltered.
        intent.putExtra(IntentKey.ExtraPreFilterModels, !filterQuery.isEmpty());
        intent.putExtra(IntentKey.ExtraFilterQuery, filterQuery);
        startActivity(intent);
    }

    private void setLoading() {
        Log.d(TAG, "⌛️ set loading");
        // FLAG_NOT_TOUCHABLE stops further taps while a lookup runs, so a second unit cannot start
        // a competing search.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        progressBar.start();
    }

    private void setNotLoading() {
        Log.d(TAG, "⌛️ set not loading");
        progressBar.hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Shows the same unitModels list the activity filled, one two-column row per unit, with row
     * taps routed to the listener.
     */
    private class UnitModelAdapter extends RecyclerView.Adapter<UnitModelAdapter.ModelContentViewHolder> {
        private ArrayList<EpartsModelItem> unitModels;
        private OnItemClickListener listener;
        private Context context;

        private UnitModelAdapter(Context context, ArrayList<EpartsModelItem> unitModels, OnItemClickListener listener) {
            this.context = context;
            this.unitModels = unitModels;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ModelContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListItemTwoColumnsComponent listItemTwoColumnsComponent = new ListItemTwoColumnsComponent(context);

            // The rows are created in code, so they are given full width and wrap-content height
            // here.
            listItemTwoColumnsComponent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return new ModelContentViewHolder(listItemTwoColumnsComponent);
        }

        @Override
        public void onBindViewHolder(@NonNull ModelContentViewHolder holder, int position) {
            holder.bindContent(unitModels.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return unitModels.size();
        }

        private class ModelContentViewHolder extends RecyclerView.ViewHolder {
            private ListItemTwoColumnsComponent itemView;

            private ModelContentViewHolder(View itemView) {
                super(itemView);
                this.itemView = (ListItemTwoColumnsComponent) itemView;
            }

            /**
             * Number and range are written into the row, and the click listener is set again on
             * every bind, so a recycled row reports the unit it now shows.
             */
            private void bindContent(EpartsModelItem unitModel, OnItemClickListener listener) {
                itemView.setContent(unitModel.number, unitModel.range);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(unitModel);
                    }
                });
            }
        }
    }

    /**
     * Lets the adapter hand the tapped unit back to the activity.
     */
    private interface OnItemClickListener {
        void onItemClick(EpartsModelItem item);
    }
}
