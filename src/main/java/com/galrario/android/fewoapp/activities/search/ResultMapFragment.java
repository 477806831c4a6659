/*
 * Shows a search's results as markers on a Google map and lets the user send the visible map area
 * back as a new search. Once the map is ready, most camera moves rebuild the search region from
 * the visible corners and start a count loader. A count from 1 to limit starts an item loader,
 * whose items are drawn as markers and enable the take button; a larger count clears the map.
 * After items load, a region loader names the search region after the country at the camera
 * centre. The marker-to-item map, clicked marker and cached thumbnail are shared by the map
 * listeners and the info window adapter, and Store keeps the selected item and last viewport
 * across view recreation.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Reporter;
import com.galrario.android.fewoapp.classes.Store;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.CountLoader;
import com.galrario.android.fewoapp.network.ItemLoader;
import com.galrario.android.fewoapp.network.RegionLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultMapFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Shared image loader instance, used by the info window adapter to fetch thumbnails
     * asynchronously.
     */
    ImageLoader imageLoader;
    /**
     * Red message style built in createCroutonStyle; it stays shown until
     * Crouton.cancelAllCroutons is called.
     */
    Style red;
    Search search;
    LoaderManager lm;
    ResultCallback resultCallback;
    CountCallback countCallback;
    Result result;
    /**
     * A count up to this loads the items and draws them. A count above it clears the map.
     */
    int limit = 100;
    /**
     * Id of the newest item loader, so checkCountForRect can destroy it before a new count starts;
     * -1 until the first item load.
     */
    int lastResultLoaderId = -1;
    /**
     * Id of the newest count loader; each new id comes from Tools.giveId.
     */
    int lastCountLoaderId = -1;
    GoogleMap gmap;
    /**
     * When true, the next camera change is skipped instead of starting a count. It starts true and
     * is set again by a marker click, so the camera move the map makes when centring on a clicked
     * marker does not reload results.
     */
    boolean catchMap = true;
    boolean isEmpty = true;
    /**
     * Thumbnail for the info window of lastClickedMarker; cleared when a different marker is
     * clicked so that another item's image is not shown.
     */
    Bitmap latestBitmap;
    Marker lastClickedMarker;
    /**
     * Filled in drawResults and read by the marker click, info window click and info window
     * adapter to find the item behind a marker.
     */
    HashMap<Marker, Item> marker2item = new HashMap<>();
    String selectedItemGuid = "";
    Button take;
    /**
     * Viewport last sent to the count loader, restored from Store when the view is created and
     * saved back there in onDestroyView.
     */
    VisibleRegion lastLoadedVr;
    /**
     * True when the view is recreated from saved state. It skips the initial zoom and the disabled
     * take button, and drawResults uses it to reopen the previously selected item's info window
     * once.
     */
    boolean fromRotation = false;
    RegionCallback regionCallback;

    public ResultMapFragment() {

    }

    /**
     * Saves the item whose info window is open, and the last viewport, into Store so a recreated
     * view can restore them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Crouton.cancelAllCroutons();
        if (lastClickedMarker != null && lastClickedMarker.isInfoWindowShown()) {
            Store.selectedItemGuid = marker2item.get(lastClickedMarker)
                    .getGuid();
        }
        Store.lastLoadedVr = lastLoadedVr;
    }

    /**
     * Returns the current search, flagged as coming from the map, to the calling activity under
     * "fewo_key_new_search" with RESULT_OK, then closes the activity.
     */
    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        search.setFromMap(true);
        data.putExtra("fewo_key_new_search", search);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, null);
        createCroutonStyle();
        lastLoadedVr = Store.lastLoadedVr;
        fromRotation = savedInstanceState != null;
        imageLoader = ImageLoader.getInstance();
        resultCallback = new ResultCallback();
        countCallback = new CountCallback();
        regionCallback = new RegionCallback();
        lm = getActivity().getSupportLoaderManager();
        take = (Button) v.findViewById(R.id.take);
        take.setVisibility(View.VISIBLE);
        take.setOnClickListener(this);

        // On first creation the take button starts disabled and dimmed to 40% alpha until a result
        // load enables it.
        if (!fromRotation) {
            take.setClickable(false);
            ViewHelper.setAlpha(take, 0.4f);
        }

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gmap = googleMap;
                stuffThatNeedsMapReady();
            }
        });

        return v;
    }

    /**
     * Needs search to be set already when not restoring, because it zooms to the search region's
     * rectangle.
     */
    private void stuffThatNeedsMapReady() {
        if (!fromRotation) {
            zoomToRegion(search.getRegion());
        }
        gmap.getUiSettings().setRotateGesturesEnabled(false);
        gmap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Consumes one pending skip; otherwise any pan or zoom starts a new count for the
                // visible area.
                if (catchMap == true) {
                    catchMap = false;
                } else {
                    checkCountForRect();
                }
            }
        });
        gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker m) {
                catchMap = true;
                if (lastClickedMarker != m) {
                    latestBitmap = null;
                }
                lastClickedMarker = m;
                selectedItemGuid = marker2item.get(m).getGuid();
                return false;
            }
        });
        // Opens the detail screen with the whole result and the clicked item's index in it, so it
        // can start at that item.
        gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent i = new Intent(getActivity(), ExposeActivity.class);
                i.putExtra("fewo_key_result", result);
                i.putExtra("fewo_key_initpos",
                        getPosOfItem(marker2item.get(marker).getGuid()));
                startActivity(i);
            }
        });
        gmap.setInfoWindowAdapter(new MyInfoWindowAdapter());
    }

    /**
     * Needs onCreateView to have run first, because lm is assigned there, and a hosting
     * ActionBarActivity for the title. The count loader starts with null args.
     */
    public void setSearch(Search search) {
        this.search = search;
        lm.initLoader(lastCountLoaderId = Tools.giveId(), null, countCallback);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(search.getRegion().getName());
    }

    /**
     * Linear search for the item's index by guid. For items with guids a, b, c, "b" gives 1. A
     * guid that is not found yields the list size.
     */
    private int getPosOfItem(String guid) {
        int pos = 0;
        for (Item i : result.getItems()) {
            if (i.getGuid().equals(guid)) {
                break;
            }
            pos++;
        }
        return pos;
    }

    /**
     * True only if all four corners of the new viewport lie inside the bounds spanned by the last
     * loaded viewport's nearLeft and farRight; false when nothing has been loaded yet. The result
     * is only logged.
     */
    private boolean checkIfWithin(VisibleRegion newR) {
        boolean within = false;
        VisibleRegion oldR = lastLoadedVr;

        if (oldR != null) {
            LatLngBounds oldBounds = new LatLngBounds(oldR.nearLeft,
                    oldR.farRight);

            if (oldBounds.contains(newR.farLeft)
                    && oldBounds.contains(newR.farRight)
                    && oldBounds.contains(newR.nearLeft)
                    && oldBounds.contains(newR.nearRight)) {
                within = true;
            }
        }
        return within;
    }

    private void checkCountForRect() {
        VisibleRegion vr = gmap.getProjection().getVisibleRegion();
        boolean within = checkIfWithin(vr);
        Log.d("BOU", "is within: " + within);
        // Destroys the pending count and item loaders so a result for an earlier viewport cannot
        // arrive after the new request.
        lm.destroyLoader(lastCountLoaderId);
        lm.destroyLoader(lastResultLoaderId);
        Region r = new Region();
        GeoRectangle rect = new GeoRectangle();
        // The rectangle takes top and left from the far-left corner and bottom and right from the
        // near-right corner of the visible region, and the search region is replaced by it with an
        // empty region id.
        rect.setTop(vr.farLeft.latitude);
        rect.setLeft(vr.farLeft.longitude);
        rect.setBottom(vr.nearRight.latitude);
        rect.setRight(vr.nearRight.longitude);
        r.setGeoRectangle(rect);
        r.setRegionId("");
        search.setRegion(r);
        lastCountLoaderId = Tools.giveId();
        Bundle args = new Bundle();
        args.putBoolean("onlyCount", true);
        Log.d("MAP", "Getting count for rect " + rect.toString());
        // The take button stays disabled and dimmed until items for this new area have loaded.
        take.setClickable(false);
        ViewHelper.setAlpha(take, 0.4f);
        lm.initLoader(lastCountLoaderId, args, countCallback);
        lastLoadedVr = vr;
    }

    /**
     * Moves the camera so the span fits with 50 px padding. The move runs 500 ms later on a
     * Handler, and any exception it throws is printed and reported instead of crashing.
     */
    private void zoomToSpan(final double minLat, final double maxLat,
                            final double minLon, final double maxLon) {
        final LatLngBounds latLonBound = new LatLngBounds(
                new LatLng(minLat, minLon), new LatLng(maxLat,
                maxLon));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            latLonBound, 50));
                } catch (Exception e) {
                    e.printStackTrace();
                    Reporter.handledExc(e);
                }

            }
        }, 500);
    }

    /**
     * Sorts the corners into min and max so the bounds are valid whichever corner is north or
     * east. For example, top 48.2 and bottom 47.9 give minLat 47.9 and maxLat 48.2.
     */
    private void zoomToRegion(Region r) {
        LatLng topLeft = new LatLng(r.getGeoRectangle().getTop(), r
                .getGeoRectangle().getLeft());
        LatLng bottomRight = new LatLng(r.getGeoRectangle().getBottom(), r
                .getGeoRectangle().getRight());

        double maxLat = Math.max(bottomRight.latitude, topLeft.latitude);
        double minLat = Math.min(bottomRight.latitude, topLeft.latitude);
        double maxLon = Math.max(bottomRight.longitude, topLeft.longitude);
        double minLon = Math.min(bottomRight.longitude, topLeft.longitude);

        zoomToSpan(minLat, maxLat, minLon, maxLon);

    }

    private void drawResults() {
        // Removes all markers, then adds an orange default marker for each item and records it in
        // marker2item.
        gmap.clear();
        for (Item i : result.getItems()) {
            LatLng ll = new LatLng(i.getLocation().getLatitude(), i
                    .getLocation().getLongitude());

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                    .defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
            Marker marker = gmap.addMarker(new MarkerOptions().position(ll)
                    .icon(bitmapDescriptor));
            marker2item.put(marker, i);
            // After a rotation, the marker whose item guid matches the one saved in Store gets its
            // info window reopened. fromRotation is cleared on the first match, so this happens at
            // most once.
            if (fromRotation && Store.selectedItemGuid.equals(i.getGuid())) {
                lastClickedMarker = marker;
                selectedItemGuid = i.getGuid();
                marker.showInfoWindow();
                fromRotation = false;
            }
        }

    }

    /**
     * Fills one view, inflated once and reused, with the clicked item's title and thumbnail.
     * getInfoWindow returns null, so the map keeps its default frame and only the contents come
     * from getInfoContents.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View v = getActivity().getLayoutInflater().inflate(
                R.layout.infowindow_map, null);

        MyInfoWindowAdapter() {
            // do nothing
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            Item i = marker2item.get(marker);

            TextView tv1 = (TextView) v.findViewById(R.id.textView1);
            TextView tv2 = (TextView) v.findViewById(R.id.textView2);
            ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
            tv1.setText(i.getTitle());
            tv2.setVisibility(View.GONE);

            // Clears the previous image first because the same view serves every marker.
            iv.setImageDrawable(null);
            String myurl = i.getThumbnailUrl().trim();

            // An empty URL shows the placeholder image. A cached bitmap is used directly.
            // Otherwise the image is loaded asynchronously, and on completion showInfoWindow is
            // called again, which calls this method again with latestBitmap now set.
            if (myurl.equals("")) {
                iv.setImageDrawable(getResources().getDrawable(
                        R.drawable.no_image_small));
            } else if (latestBitmap != null) {

                iv.setImageBitmap(latestBitmap);
            } else {
                ImageLoadingListener il = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Log.d("MAP2", "Loading failed " + failReason);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // only refresh the info window if it still belongs to the loaded marker
                        if (marker.getId().equals(lastClickedMarker.getId())
                                && lastClickedMarker.isInfoWindowShown()) {
                            latestBitmap = loadedImage;
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                };
                imageLoader.loadImage(myurl, il);
            }

            return v;
        }
    }

    /**
     * Builds the red style used for the no-results and zoom-too-large messages, with infinite
     * duration so it stays until cancelled.
     */
    private void createCroutonStyle() {
        Style.Builder b = new Style.Builder();
        Configuration.Builder cb = new Configuration.Builder();
        cb.setDuration(Configuration.DURATION_INFINITE);
        b.setConfiguration(cb.build());
        b.setBackgroundColorValue(Color.rgb(255, 68, 68));
        red = b.build();
    }

    /**
     * Handles the loaded items. A total count of 0 shows a no-results message. A non-empty item
     * list is drawn, enables the take button labelled with the total count, and starts a region
     * lookup for the camera centre.
     */
    private class ResultCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result newResult) {
            if (newResult != null) {
                result = newResult;
                if (result.getTotalCount() == 0) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(),
                            "Keine Ergebnisse in diesem Bereich", Style.INFO)
                            .show();
                    isEmpty = true;
                }
                if (result.getItems().isEmpty() == false) {

                    Log.d("QWQ",
                            "items size: " + result.getItems().size());
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), "Objekte geladen",
                            Style.CONFIRM).show();
                    drawResults();
                    isEmpty = false;
                        take.setClickable(true);
                        ViewHelper.setAlpha(take, 1.0f);
                        take.setText(result.getTotalCount() + " Treffer in Liste übernehmen");
                    lm.initLoader(Tools.giveId(), null, regionCallback);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Loads items for the current search, with limit passed as a loader argument.
            return new ItemLoader(getActivity(), search, 1, limit, true);
        }

    }

    /**
     * Decides by count what happens next, using limit 100: 0 shows a persistent red no-results
     * message; 1 to 100 replaces the count loader with an item loader and shows a loading message;
     * 101 or more clears the map, disables the take button and asks the user to zoom in.
     */
    private class CountCallback implements
            LoaderManager.LoaderCallbacks<Integer> {

        @Override
        public void onLoadFinished(Loader<Integer> loader,
                                   Integer count) {
            Log.d("QWQ+", "Count is: " + count);
            if (count == 0) {
                Crouton.cancelAllCroutons();
                Crouton.makeText(getActivity(),
                        "Keine Ergebnisse in diesem Bereich", red).show();
            } else if (count <= limit) {
                lm.destroyLoader(lastCountLoaderId);
                lastResultLoaderId = Tools.giveId();
                lm.initLoader(lastResultLoaderId, null, resultCallback);
                Crouton.cancelAllCroutons();
                Crouton.makeText(getActivity(), "Lade ...", Style.INFO).show();

            } else if (count > limit) {
                Crouton.cancelAllCroutons();
                Crouton.makeText(getActivity(),
                        getString(R.string.zoom_to_large), red).show();
                gmap.clear();
                take.setClickable(false);
                ViewHelper.setAlpha(take, 0.4f);
                isEmpty = true;

            }
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }

        @Override
        public Loader<Integer> onCreateLoader(int id,
                                              Bundle args) {
            // Builds the count request from the current search; the args bundle is not read.
            return new CountLoader(getActivity(), search, true);
        }

    }

    /**
     * Names the current search region after the country of the first region returned for the
     * camera centre; an empty or null list leaves the name unchanged.
     */
    private class RegionCallback implements
            LoaderManager.LoaderCallbacks<ArrayList<Region>> {

        @Override
        public void onLoadFinished(
                Loader<ArrayList<Region>> loader,
                ArrayList<Region> regionList) {
            if (regionList != null && regionList.size() > 0) {
                search.getRegion().setName(regionList.get(0).getCountry());
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Region>> loader) {

        }

        @Override
        public Loader<ArrayList<Region>> onCreateLoader(int id,
                                                        Bundle args) {
            // The camera target is read when the loader is created, so the lookup uses the
            // position at that moment.
            double lat = gmap.getCameraPosition().target.latitude;
            double lon = gmap.getCameraPosition().target.longitude;
            return new RegionLoader(getActivity(), lat, lon);
        }

    }

}
