/*
 * Shows six wallpaper thumbnails; tapping one passes its drawable id to the host ActivityMain's
 * setWallpaper. The host reference is stored in onCreateView, and clicks made while it is null do
 * nothing.
 */
package com.dalteno.marcmarquezclockwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentWallpaper extends Fragment {

    private ActivityMain activityMain;

    public FragmentWallpaper() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // The cast requires the host to be an ActivityMain; any other host throws
        // ClassCastException. A null from getActivity() leaves the field null, and SetWallpaper
        // checks for that.
        activityMain = (ActivityMain) getActivity();

        // Each thumbnail view is bound to exactly one full-size drawable resource.
        view.findViewById(R.id.imageViewWallpaper1).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_maze);}});
        view.findViewById(R.id.imageViewWallpaper2).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_marquez);}});
        view.findViewById(R.id.imageViewWallpaper3).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_ant);}});
        view.findViewById(R.id.imageViewWallpaper4).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_mm93);}});
        view.findViewById(R.id.imageViewWallpaper5).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_lean);}});
        view.findViewById(R.id.imageViewWallpaper6).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetWallpaper(R.drawable.wallpaper_lean2);}});

        return view;
    }

    /**
     * Forwards the resource id to the host activity, or ignores the tap when no host reference was
     * captured.
     */
    private void SetWallpaper(int resId) {
        if(activityMain != null) activityMain.setWallpaper(resId);
    }
}
