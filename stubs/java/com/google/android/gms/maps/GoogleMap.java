// Stand-in for Play services maps' GoogleMap: keeps markers, camera and listeners, drawn and tapped on a MapView.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    /**
     * No zoom gestures or controls exist in this stub, so nothing here reads these settings.
     */
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoView;
    private final Map<Integer, Bitmap> icons = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markerChanged(infoMarker, false, true);
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // The type is only stored; draw never reads it.
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location dot or button is drawn, unlike Play services.
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Jumps at once and calls onFinish before returning, unlike Play services, which animates over
     * durationMs and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMoveListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null && view.isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void onLoaded() {
        if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng p) {
        double w = worldSize();
        double x = ((p.longitude - camera.target.longitude) / 360) * w;
        double y = (mercatorY(p.latitude) - mercatorY(camera.target.latitude)) * w;
        return new PointF((float) (view.getWidth() / 2 + x), (float) (view.getHeight() / 2 + y));
    }

    LatLng fromScreen(float sx, float sy) {
        double w = worldSize();
        double lng = camera.target.longitude + (sx - view.getWidth() / 2) / w * 360;
        double my = mercatorY(camera.target.latitude) + (sy - view.getHeight() / 2) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    void pan(float dx, float dy) {
        PointF c = new PointF(view.getWidth() / 2 - dx, view.getHeight() / 2 - dy);
        camera = new CameraPosition(fromScreen(c.x, c.y), camera.zoom);
        view.invalidate();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    void panEnded() {
        setCamera(camera);
    }

    void tap(float x, float y) {
        if (infoView != null) {
            Rect r = new Rect();
            infoView.getHitRect(r);
            if (r.contains((int) x, (int) y)) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoMarker);
                return;
            }
        }
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            PointF p = toScreen(m.getPosition());
            if (Math.abs(p.x - x) <= radius && y <= p.y && p.y - y <= 2 * radius) {
                // Unlike Play services, the default here only opens the info window and does not
                // move the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) m.showInfoWindow();
                return;
            }
        }
        markerChanged(infoMarker, false, true);
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    @Override
    public void markerRemoved(Marker marker) {
        if (marker == infoMarker) markerChanged(marker, false, true);
        markers.remove(marker);
        view.invalidate();
    }

    @Override
    public void markerChanged(Marker marker, boolean showInfo, boolean hideInfo) {
        if (hideInfo || showInfo) {
            if (infoView != null) view.removeView(infoView);
            infoView = null;
            infoMarker = null;
        }
        if (showInfo) {
            View v = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
            // The contents view is shown bare, without the default frame Play services puts around
            // getInfoContents.
            if (v == null && infoWindowAdapter != null) v = infoWindowAdapter.getInfoContents(marker);
            if (v == null && marker.getTitle() != null) {
                TextView t = new TextView(view.getContext());
                t.setBackgroundColor(Color.WHITE);
                t.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                v = t;
            }
            if (v != null) {
                infoMarker = marker;
                infoView = v;
                view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        view.requestLayout();
        view.invalidate();
    }

    void layoutInfoWindow() {
        if (infoView == null) return;
        PointF p = toScreen(infoMarker.getPosition());
        int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
        int left = (int) p.x - w / 2, top = (int) p.y - h - (int) (40 * view.getResources().getDisplayMetrics().density);
        infoView.layout(left, top, left + w, top + h);
    }

    void draw(Canvas canvas) {
        // No tiles are drawn, unlike Play services: only a flat fill, then the markers.
        canvas.drawColor(Color.rgb(229, 227, 223));
        float d = view.getResources().getDisplayMetrics().density;
        for (Marker m : markers) {
            PointF p = toScreen(m.getPosition());
            BitmapDescriptor icon = m.getIcon();
            Bitmap b = icon.bitmap;
            if (b == null && icon.resId != 0) {
                b = icons.get(icon.resId);
                if (b == null) icons.put(icon.resId, b = BitmapFactory.decodeResource(view.getResources(), icon.resId));
            }
            if (b != null) {
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{icon.hue, 1, 1}));
                canvas.drawCircle(p.x, p.y - 12 * d, 10 * d, paint);
            }
        }
    }
}
