// Stand-in for Google Maps (no Play services here): the map fragment shows a plain view and hands out the map once that view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * getMapAsync callbacks run on the main looper after the fragment's view is created, each with
 * the fragment's one GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout vista = new FrameLayout(inflater.getContext());
        vista.setBackgroundColor(Color.rgb(229, 227, 223));
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapa.vista = view;
        entregar();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendientes.add(callback);
        if (getView() != null) {
            entregar();
        }
    }

    private void entregar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendientes);
                pendientes.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mapa);
                }
            }
        });
    }
}
