/*
 * Inflates the same fragment_hoichoi layout and ids as the Hoichoi screen and arranges its list as
 * a grid that scrolls vertically with two columns. The constructor with arguments fills static
 * lists and chatId and per-instance activity and context fields. onCreateView then attaches the
 * layout manager and this class's own ZtubeReDecorator. That decorator gives the item at adapter
 * position 0 the offsets it was handed and zeroes the offsets of every other item.
 */
package com.galvotec.ztube.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;

import java.util.List;

public class LiveTvFragment extends Fragment {


    /**
     * This public no-argument constructor is the one Android uses when it restores the fragment;
     * on that path activity and mContext remain null.
     */
    public LiveTvFragment() {
    }

    /**
     * The lists and chatId land in static fields shared by all instances, so constructing another
     * instance replaces what earlier ones see.
     */
    public LiveTvFragment(Context mContext, List<Channels> hoichoiHeaders, List<Channels> hoichoiEpisode, String chatId, Activity activity) {

        this.hoichoiHeaders = hoichoiHeaders;
        this.hoichoiEpisode = hoichoiEpisode;
        this.chatId = chatId;
        this.activity = activity;
        this.mContext = mContext;

    }

    private View view;
    private ImageView imageView;
    private static List<Channels> hoichoiHeaders, hoichoiEpisode;
    private  RecyclerView recyclerView;
    private static String chatId;
    private Activity activity;
    private Context mContext;





    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_hoichoi, container, false);
        recyclerView = view.findViewById(R.id.hoichoiChannels);
        imageView = view.findViewById(R.id.backButton);
        // getContext() gives the host context, because onCreateView only runs while the fragment
        // is attached; the span count of 2 puts two items in each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The qualified name picks this class's nested decorator, not the identically named one in
        // HoichoiFragment.
        recyclerView.addItemDecoration(new LiveTvFragment.ZtubeReDecorator());

        return view;


    }



    public class ZtubeReDecorator extends RecyclerView.ItemDecoration {

        private static final int verticalOverlap = -150;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view that has no adapter position yields RecyclerView.NO_POSITION (-1), so it is
            // treated like any later item.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                // the first item keeps the offsets it was given
            } else {
                // Clears left, top, right and bottom, so every item past the first gets no
                // spacing.
                outRect.set(0, 0, 0, 0);
            }
        }
    }

}
