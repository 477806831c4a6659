/*
 * Shows an Item's location on a Google map with an orange marker. The map arrives asynchronously
 * while the item is set from outside. onMapReady and setItem each call animateToItem when the
 * other part is already present, so the marker appears whichever comes last.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.model.Item;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ExposeMapFragment extends BaseFragment {

    Item item;
    GoogleMap gmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map itself is the SupportMapFragment with id map inside this layout, found through
        // the child fragment manager.
        View v = inflater.inflate(R.layout.fragment_map, null);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gmap = googleMap;
                // Rotation gestures are off, so the map stays north-up.
                gmap.getUiSettings().setRotateGesturesEnabled(false);
                if(item != null) animateToItem();
            }
        });

        return v;
    }

    public void setItem(Item item) {
        this.item = item;
        if(gmap != null) animateToItem();
    }

    private void animateToItem() {
        // Needs both item and gmap non-null, which each caller checks before calling.
        LatLng ll = new LatLng(item.getLocation().getLatitude(),item.getLocation().getLongitude());

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        gmap.addMarker(new MarkerOptions().position(ll).icon(bitmapDescriptor));

        // The camera animates to zoom level 12, centred on the marker.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(ll).zoom(12).build();
        gmap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
