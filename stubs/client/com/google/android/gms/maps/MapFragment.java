/*
 * Stand-in for the Google Maps fragment (a renderer this project cannot include). It shows a
 * plain coloured view and hands out one GoogleMap stand-in that only keeps what the app gives it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Never null, unlike the library's getMap before its map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xCF, 0xE3, 0xC8));
        return view;
    }
}
