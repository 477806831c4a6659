// Stand-in for Google Play services maps (the real library is not served): the map object (markers, camera, info window, listeners).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain map: it draws no tiles, only its markers (small round views), the open info window
 * and two zoom buttons on a light background. The camera (target and zoom) is Web Mercator
 * (256 * 2^zoom pixels per world); the visible region follows from the camera and the view size
 * (before the first layout a default size of 480 x 640 px is used).
 *
 * Every camera move (moveCamera, animateCamera, a marker tap, a zoom button, a drag on the map)
 * calls the camera-change listener once with the final position, posted to the main looper; so
 * does the first showing of the map (once delivered to getMapAsync and laid out), as on a device.
 *
 * User actions in the view: a marker view's click calls {@link #performMarkerClick(Marker)}, the
 * info window's click calls {@link #performInfoWindowClick(Marker)}, a click on the empty map
 * closes the info window, a drag pans the map. Marker views carry the Marker as their tag and the
 * content description "Markierung " + id; the info window has the content description
 * "Infofenster"; the zoom buttons are "Vergrößern" and "Verkleinern".
 */
public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** Returns true to consume the click; false lets the map open the info window and centre the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to let the map frame getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents inside the map's default frame, or null for no window. */
        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    static final int DEFAULT_WIDTH = 480;
    static final int DEFAULT_HEIGHT = 640;

    private static final AtomicInteger NEXT_MARKER_ID = new AtomicInteger();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers on the map in adding order, each with its view (null while no view is attached). */
    private final LinkedHashMap<Marker, View> markers = new LinkedHashMap<>();
    private final Marker.Host host = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker != null && marker == infoMarker;
        }
    };

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int viewWidth;
    private int viewHeight;

    private boolean delivered;
    private boolean shown;

    private MapCanvas canvas;
    private Marker infoMarker;
    private FrameLayout infoWindow;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** A snapshot of the current camera and view size. */
    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(resolve(update));
    }

    /** Like moveCamera: the camera is at its final position at once; the listener gets that one position. */
    public void animateCamera(CameraUpdate update) {
        setCamera(resolve(update));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + NEXT_MARKER_ID.getAndIncrement(), options.getPosition(),
                options.getIcon(), host);
        markers.put(marker, canvas != null ? createMarkerView(marker) : null);
        if (infoWindow != null) {
            infoWindow.bringToFront();
        }
        return marker;
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        closeInfoWindow();
        for (View v : markers.values()) {
            if (v != null && canvas != null) {
                canvas.removeView(v);
            }
        }
        markers.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * What a tap on a marker does (the marker view's OnClickListener calls this): the marker-click
     * listener first; unless it returns true, the marker's info window opens and the camera
     * moves to the marker (one camera change).
     */
    public void performMarkerClick(Marker marker) {
        if (marker == null || !markers.containsKey(marker)) {
            return;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        openInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** What a tap on the open info window does (the window view's OnClickListener calls this). */
    public void performInfoWindowClick(Marker marker) {
        if (marker == null || marker != infoMarker) {
            return;
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- camera ----

    private int width() {
        return viewWidth > 0 ? viewWidth : DEFAULT_WIDTH;
    }

    private int height() {
        return viewHeight > 0 ? viewHeight : DEFAULT_HEIGHT;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private CameraPosition resolve(CameraUpdate u) {
        switch (u.kind) {
            case CameraUpdate.POSITION:
                return new CameraPosition(u.position.target, clampZoom(u.position.zoom));
            case CameraUpdate.LAT_LNG:
                return new CameraPosition(u.latLng, camera.zoom);
            case CameraUpdate.ZOOM_BY:
                return new CameraPosition(camera.target, clampZoom(camera.zoom + u.zoomDelta));
            case CameraUpdate.BOUNDS:
            default:
                return fit(u.bounds, u.padding);
        }
    }

    /** The camera that shows the whole bounds in the view, paddingPx kept free at each side. */
    private CameraPosition fit(LatLngBounds b, int paddingPx) {
        double ws = 256.0;
        double x1 = Projection.worldX(b.southwest.longitude, ws);
        double x2 = Projection.worldX(b.northeast.longitude, ws);
        if (x2 < x1) {
            x2 += ws;
        }
        double y1 = Projection.worldY(b.northeast.latitude, ws);
        double y2 = Projection.worldY(b.southwest.latitude, ws);
        double availW = Math.max(1, width() - 2 * paddingPx);
        double availH = Math.max(1, height() - 2 * paddingPx);
        double zoom = MAX_ZOOM;
        if (x2 - x1 > 0) {
            zoom = Math.min(zoom, log2(availW / (x2 - x1)));
        }
        if (y2 - y1 > 0) {
            zoom = Math.min(zoom, log2(availH / (y2 - y1)));
        }
        LatLng target = new LatLng(Projection.latFromY((y1 + y2) / 2, ws),
                Projection.lngFromX((x1 + x2) / 2, ws));
        return new CameraPosition(target, clampZoom((float) zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (canvas != null) {
            canvas.requestLayout();
        }
        notifyCameraChange();
    }

    private void notifyCameraChange() {
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (canvas != null && cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /** A drag on the map by (dx, dy) pixels: the content follows the finger. */
    void panBy(float dx, float dy) {
        double ws = Projection.worldSize(camera.zoom);
        double cx = Projection.worldX(camera.target.longitude, ws) - dx;
        double cy = Projection.worldY(camera.target.latitude, ws) - dy;
        cy = Math.max(0, Math.min(ws, cy));
        camera = new CameraPosition(new LatLng(Projection.latFromY(cy, ws), Projection.lngFromX(cx, ws)),
                camera.zoom);
        if (canvas != null) {
            canvas.requestLayout();
        }
    }

    /** The end of a drag: one camera change. */
    void panEnded() {
        notifyCameraChange();
    }

    // ---- info window ----

    private void openInfoWindow(Marker marker) {
        if (marker == null || !markers.containsKey(marker)) {
            return;
        }
        infoMarker = marker;
        renderInfoWindow();
    }

    private void renderInfoWindow() {
        if (canvas == null || infoMarker == null) {
            return;
        }
        Marker marker = infoMarker;
        View content = null;
        boolean framed = true;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content != null) {
                framed = false;
            } else {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null || marker != infoMarker) {
            // No contents (no adapter: the markers here have no title): no window.
            if (marker == infoMarker) {
                closeInfoWindow();
            }
            return;
        }
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(content);
        }
        if (infoWindow == null) {
            infoWindow = new InfoWindowFrame(canvas.getContext());
            infoWindow.setContentDescription("Infofenster");
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performInfoWindowClick((Marker) v.getTag());
                }
            });
            canvas.addView(infoWindow, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        infoWindow.removeAllViews();
        if (framed) {
            int pad = dp(8);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.WHITE);
            bubble.setStroke(dp(1), Color.rgb(160, 160, 160));
            bubble.setCornerRadius(dp(4));
            infoWindow.setBackground(bubble);
            infoWindow.setPadding(pad, pad, pad, pad);
        } else {
            infoWindow.setBackground(null);
            infoWindow.setPadding(0, 0, 0, 0);
        }
        infoWindow.setTag(marker);
        infoWindow.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow.bringToFront();
        canvas.requestLayout();
    }

    private void closeInfoWindow() {
        infoMarker = null;
        if (infoWindow != null) {
            infoWindow.removeAllViews();
            if (canvas != null) {
                canvas.removeView(infoWindow);
            }
            infoWindow = null;
        }
    }

    /** Takes every touch inside the window, so a tap anywhere on it is a click on the window. */
    private static final class InfoWindowFrame extends FrameLayout {
        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

    // ---- view ----

    private int dp(int v) {
        float density = canvas != null ? canvas.getResources().getDisplayMetrics().density : 1f;
        return Math.round(v * density);
    }

    private View createMarkerView(final Marker marker) {
        View v = new View(canvas.getContext());
        float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0f;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[]{hue, 0.9f, 1.0f}));
        dot.setStroke(dp(2), Color.WHITE);
        v.setBackground(dot);
        v.setTag(marker);
        v.setContentDescription("Markierung " + marker.getId());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performMarkerClick((Marker) view.getTag());
            }
        });
        int size = dp(18);
        canvas.addView(v, new FrameLayout.LayoutParams(size, size));
        return v;
    }

    /** Called by SupportMapFragment when its view is created. */
    void attach(MapCanvas view) {
        canvas = view;
        view.map = this;
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty map closes the info window.
                closeInfoWindow();
            }
        });
        addZoomControls(view);
        for (Map.Entry<Marker, View> e : new ArrayList<>(markers.entrySet())) {
            e.setValue(createMarkerView(e.getKey()));
        }
        renderInfoWindow();
    }

    /** Called by SupportMapFragment when its view is destroyed. Markers, camera and the open window are kept. */
    void detach() {
        if (canvas != null) {
            canvas.map = null;
        }
        canvas = null;
        infoWindow = null;
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            e.setValue(null);
        }
    }

    boolean isAttached() {
        return canvas != null;
    }

    private void addZoomControls(MapCanvas view) {
        Context c = view.getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        Button in = new Button(c);
        in.setText("+");
        in.setContentDescription("Vergrößern");
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCamera(CameraUpdateFactory.zoomIn());
            }
        });
        Button out = new Button(c);
        out.setText("\u2212");
        out.setContentDescription("Verkleinern");
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
        box.addView(in, new LinearLayout.LayoutParams(dp(48), dp(48)));
        box.addView(out, new LinearLayout.LayoutParams(dp(48), dp(48)));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(dp(8), dp(8), dp(8), dp(8));
        view.addView(box, lp);
    }

    /** The map view got a new size: no camera change, like a real map, but for the first showing. */
    void onViewSizeChanged(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        reportFirstShowing();
    }

    /** Called by SupportMapFragment once it has handed this map to the getMapAsync callbacks. */
    void onDelivered() {
        delivered = true;
        reportFirstShowing();
    }

    /** The one camera change of the first showing: once delivered and laid out. */
    private void reportFirstShowing() {
        if (!shown && delivered && viewWidth > 0 && viewHeight > 0) {
            shown = true;
            notifyCameraChange();
        }
    }

    /** Places the marker views on their points and the info window above its marker. */
    void layoutOverlays() {
        if (canvas == null) {
            return;
        }
        Projection projection = getProjection();
        int markerHalf = dp(9);
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            View v = e.getValue();
            if (v == null) {
                continue;
            }
            Point p = projection.toScreenLocation(e.getKey().getPosition());
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            v.layout(p.x - w / 2, p.y - h / 2, p.x - w / 2 + w, p.y - h / 2 + h);
        }
        if (infoWindow != null && infoMarker != null) {
            Point p = projection.toScreenLocation(infoMarker.getPosition());
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            int bottom = p.y - markerHalf - dp(4);
            infoWindow.layout(p.x - w / 2, bottom - h, p.x - w / 2 + w, bottom);
        }
    }
}
