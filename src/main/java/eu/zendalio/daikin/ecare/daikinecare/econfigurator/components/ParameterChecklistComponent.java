package eu.zendalio.daikin.ecare.daikinecare.econfigurator.components;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.BreadcrumbRow;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Matrix;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ParameterChecklist;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationServiceHeaderFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The parameter checklist of the current configuration: its matrices, then its breadcrumb rows.
 */
public class ParameterChecklistComponent extends LinearLayout {
    private static final String TAG = "ParameterChecklist";

    public ParameterChecklistComponent(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Loads the checklist of the configuration in EconfigurationStateManager; with changedOnly,
     * only the changed values are filled in.
     */
    public void load(final boolean changedOnly) {
        ApiProvider.econfigurationService()
                .get(EconfigurationServiceHeaderFactory.create(), EconfigurationStateManager.hasTank, EconfigurationStateManager.tankNumber)
                .enqueue(new Callback<ParameterChecklist>() {
                    @Override
                    public void onResponse(Call<ParameterChecklist> call, Response<ParameterChecklist> response) {
                        if (response.body() != null) {
                            show(response.body(), changedOnly);
                        }
                    }

                    @Override
                    public void onFailure(Call<ParameterChecklist> call, Throwable t) {
                        Log.e(TAG, "loading the parameter checklist failed", t);
                    }
                });
    }

    private void show(ParameterChecklist checklist, boolean changedOnly) {
        removeAllViews();
        for (Matrix matrix : checklist.matrices) {
            if (changedOnly && !matrix.hasAnythingChanged()) {
                continue;
            }
            MatrixComponent matrixComponent = new MatrixComponent(getContext());
            matrixComponent.loadData(matrix, changedOnly);
            addView(matrixComponent);
        }
        addRows(checklist.breadcrumbRows, changedOnly);
    }

    /**
     * One component per row that holds settings somewhere below it, followed by its child rows.
     */
    private void addRows(BreadcrumbRow[] rows, boolean changedOnly) {
        for (BreadcrumbRow row : rows) {
            if (row.isEmpty() || (changedOnly && !row.hasAnythingChanged())) {
                continue;
            }
            BreadcrumbRowComponent rowComponent = new BreadcrumbRowComponent(getContext());
            rowComponent.setRow(row, changedOnly);
            addView(rowComponent);
            addRows(row.childRows, changedOnly);
        }
    }
}
