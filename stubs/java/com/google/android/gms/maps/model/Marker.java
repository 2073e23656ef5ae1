// Stand-in for Play services maps' Marker: a point kept by its map, with a tag and an info window.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Tells the owning map that a marker changed (position or info window). */
    public interface Owner {
        void markerChanged(Marker marker, boolean showInfo, boolean hideInfo);
        void markerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.markerChanged(this, false, false);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.markerChanged(this, false, false);
    }

    public void remove() {
        owner.markerRemoved(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        owner.markerChanged(this, true, false);
    }

    public void hideInfoWindow() {
        owner.markerChanged(this, false, true);
    }
}
