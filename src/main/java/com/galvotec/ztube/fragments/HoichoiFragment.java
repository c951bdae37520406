/*
 * Shows Channels data in a grid that scrolls vertically with two columns. The constructor with
 * arguments stores the two lists, chatId, the activity and the context. onCreateView inflates
 * fragment_hoichoi, finds the grid and the back button, and attaches a GridLayoutManager plus the
 * nested ZtubeReDecorator. The decorator clears the spacing around every grid item except the one
 * at adapter position 0.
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

public class HoichoiFragment extends Fragment {


    /**
     * Android recreates fragments through this public no-argument constructor; on that path
     * activity and ctx stay null, while the static lists and chatId keep whatever the last
     * constructor call set.
     */
    public HoichoiFragment() {
    }

    /**
     * The lists and chatId go into static fields, so every instance shares them and the most
     * recent constructor call decides the values all instances see.
     */
    public HoichoiFragment(Context ctx, List<Channels> hoichoiHeaders,List<Channels> hoichoiEpisode,String chatId, Activity activity ) {
        this.hoichoiHeaders = hoichoiHeaders;
        this.hoichoiEpisode = hoichoiEpisode;
        this.chatId = chatId;
        this.activity = activity;
        this.ctx = ctx;
    }

   private View view;
    private ImageView imageView;
    private static List<Channels> hoichoiHeaders , hoichoiEpisode;
    private RecyclerView recyclerView;
    private static String chatId;
    private Activity activity;
    private Context ctx;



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
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached; the span count of 2 gives two items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Each onCreateView call inflates a fresh view and RecyclerView, so the decorator is added
        // once per RecyclerView and does not pile up.
        recyclerView.addItemDecoration(new ZtubeReDecorator());

        return view;


    }



    public class ZtubeReDecorator extends RecyclerView.ItemDecoration {

        private static final int verticalOverlap = -150;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no bound adapter position gets RecyclerView.NO_POSITION (-1), which goes
            // to the else branch and is zeroed.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                // the first item keeps the offsets it was given
            } else {
                // Zeroes all four sides, so items after the first sit flush against each other.
                outRect.set(0, 0, 0, 0);
            }
        }
    }




}
