/*
 * A fragment that only inflates a fixed layout and adds no behaviour of its own.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class EmptyFragment  extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_empty, container, false);

        return view;
    }
}
