// Stand-in for the Baidu map SDK's TextureMapView: a view holding the map surface and its logo, zoom and scale views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private final View surface;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        addView(surface);
        // Logo, zoom controls and scale bar.
        for (int i = 0; i < 3; i++) {
            addView(new View(context));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        surface.setVisibility(VISIBLE);
    }

    public void onPause() {
        surface.setVisibility(INVISIBLE);
    }

    /**
     * Releases the map: its overlays and listener go, and the surface leaves the view.
     */
    public void onDestroy() {
        map.release();
        removeAllViews();
    }
}
