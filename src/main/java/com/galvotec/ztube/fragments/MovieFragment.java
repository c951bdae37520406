/*
 * Builds a screen with a two-column vertical grid in a RecyclerView and a back-button image, both
 * taken from the inflated fragment_movie layout. The argument constructor stores the channel lists
 * and chatId in static fields and the Activity in an instance field. onCreateView inflates the
 * view, sets up the grid and attaches the item decoration.
 */
package com.galvotec.ztube.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;

import java.util.List;

public class MovieFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The lists and chatId are static, so every MovieFragment instance shares them and the most
     * recent constructor call overwrites them for all.
     */
    private static List<Channels> hoichoiEpisode, hoichoiHeaders;
    private static String chatId;
    private ImageView imageView;
    private Activity activity;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must
     * exist.
     */
    public MovieFragment() {

    }

    public MovieFragment(List<Channels> hoichoiHeaders, List<Channels> hoichoiEpisode, String chatId, Activity activity){
        this.hoichoiHeaders = hoichoiHeaders;
        this.hoichoiEpisode = hoichoiEpisode;
        this.chatId = chatId;
        this.activity = activity;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_movie, container, false);
        recyclerView = rootView.findViewById(R.id.hoichoiChannels);
        imageView = rootView.findViewById(R.id.backButton);
        // The activity is attached while onCreateView runs, so getActivity() is non-null here.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ZtubeReDecorator());
        return rootView;
    }

    /**
     * Inner (non-static) class, so each instance holds a reference to its enclosing MovieFragment.
     */
    public class ZtubeReDecorator extends RecyclerView.ItemDecoration{
        private static final int verticalOverlap = -150;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Gives NO_POSITION (-1) for a view without a bound adapter position, and that case
            // takes the zeroing path below.
            int iPosition = parent.getChildAdapterPosition(view);
            if (iPosition == 0)
                return;

            // Every item except position 0 gets zero inset on all four sides, while position 0
            // keeps outRect as it was passed in.
            outRect.set(0, 0, 0, 0);
        }
    }

}
