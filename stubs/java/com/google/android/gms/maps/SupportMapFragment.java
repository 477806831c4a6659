// Stand-in for Google Play services maps (the real library is not served): the map fragment (support v4).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows a plain map view (see GoogleMap) and hands its GoogleMap to the getMapAsync callbacks:
 * always later, posted to the main looper, and only once the fragment's view exists. Each
 * callback is called once; one fragment keeps one GoogleMap for its whole life.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean deliveryPosted;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas canvas = new MapCanvas(inflater.getContext());
        map.attach(canvas);
        if (!pending.isEmpty()) {
            postDelivery();
        }
        return canvas;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.detach();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map.isAttached()) {
            postDelivery();
        }
    }

    private void postDelivery() {
        if (deliveryPosted) {
            return;
        }
        deliveryPosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliveryPosted = false;
                if (!map.isAttached()) {
                    // Delivered when the next view is created.
                    return;
                }
                ArrayList<OnMapReadyCallback> now = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback cb : now) {
                    cb.onMapReady(map);
                }
                map.onDelivered();
            }
        });
    }
}
