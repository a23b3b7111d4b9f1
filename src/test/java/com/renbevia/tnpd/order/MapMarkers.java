package com.renbevia.tnpd.order;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test shadow of the AMap 3D map (served, but it draws nothing here): records where the screen puts its markers
 * (cleared with the map), then lets the map add them.
 */
@Implements(AMap.class)
public class MapMarkers {
    /** The positions of the markers on the map, in the order added since the last clear. */
    public static final List<LatLng> POSITIONS = new ArrayList<>();

    @RealObject
    private AMap real;

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        POSITIONS.add(options.getPosition());
        return reflector(Real.class, real).addMarker(options);
    }

    @Implementation
    protected void clear() {
        POSITIONS.clear();
        reflector(Real.class, real).clear();
    }

    @ForType(AMap.class)
    interface Real {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        void clear();
    }
}
