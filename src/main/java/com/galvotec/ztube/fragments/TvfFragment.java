/*
 * Shows a fragment whose view comes from the fragment_hoichoi layout, holding a two-column
 * vertical grid and a back button image. The data-carrying constructor stores the lists, chat id
 * and host activity before the framework calls onCreateView. That method inflates the layout,
 * looks up both views, sets the grid's layout manager and attaches the inner decorator that sets
 * offsets for each item.
 */
package com.galvotec.ztube.fragments;

import android.app.Activity;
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

public class TvfFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The lists and chatId are static: the constructor overwrites them on every instance, so the
     * most recently constructed fragment's values are the ones every instance sees.
     */
    private static List<Channels> hoichoiHeaders;
    private static List<Channels> hoichoiEpisode;
    private ImageView imageView;
    private static String chatId;
    private Activity activity;
    private View rootView;

    public TvfFragment(){}
    /**
     * When the framework recreates the fragment through the no-argument constructor, activity
     * stays null while the static fields keep whatever this constructor last stored.
     */
    public TvfFragment(List<Channels> hoichoiHeaders, List<Channels> hoichoiEpisode, String chatId, Activity activity) {
        this.hoichoiHeaders = hoichoiHeaders;
        this.hoichoiEpisode = hoichoiEpisode;
        this.chatId = chatId;
        this.activity = activity;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hoichoi, container, false);
        recyclerView = rootView.findViewById(R.id.hoichoiChannels);
        imageView = rootView.findViewById(R.id.backButton);
        // Span count 2 with vertical orientation lays items out in rows of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ZtubeReDecorator());

        return rootView;
    }

    public class ZtubeReDecorator extends RecyclerView.ItemDecoration {
        private static final int verticalOverlap = -150;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no adapter position yields -1, which takes the zero-offset branch below,
            // as does every position except 0.
            int position = parent.getChildAdapterPosition(view);

            // Position 0 returns with outRect left as the framework passed it.
            if (position == 0) {
                // ✅ Don't apply overlap for header (position 0)
                return;
            }
            outRect.set(0, 0, 0, 0);
        }
    }
}
