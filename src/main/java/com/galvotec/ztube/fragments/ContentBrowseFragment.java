/*
 * Loads the entries under the database node "Channels" into category lists and shows them in
 * horizontal rows. onCreateView inflates the layout, wires two buttons that start other
 * activities, and registers a value listener. Each snapshot clears and rebuilds the lists, with
 * six fixed source entries placed first in the head list, and then binds the rows. The trailer row
 * is bound only on the first snapshot, guarded by a flag. The listener is kept in a field so
 * onDestroyView can detach it with the same reference.
 */
package com.galvotec.ztube.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentBroadSearchActivity;
import com.galvotec.ztube.activities.WatchSeriesActivity;
import com.galvotec.ztube.adapters.GanduChudiAdapter;
import com.galvotec.ztube.adapters.TrailerAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.MyLayoutManager;
import com.galvotec.ztube.utils.WatchSeriesPartyCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link Fragment} subclass.
 */
public class ContentBrowseFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView tvSearch;
    private ImageView trendSearch;
    private ImageView movieSearch,webSearch;


    List<Channels> channelsList = new ArrayList<>();
    List<Channels> trailerList= new ArrayList<>();
    List<Channels> channelsListHoichoi= new ArrayList<>();
    List<Channels> channelsListTvf= new ArrayList<>();
    List<Channels> channelsListTvfSeries= new ArrayList<>();
    List<Channels> channelsListHoichoiEp= new ArrayList<>();
    /**
     * Source entries: the six fixed entries built in onDataChange. Read by the trending row and
     * handed to the broad search screen.
     */
    List<Channels> channelMoviesWatchspotHead= new ArrayList<>();
    List<Channels> channelMoviesWatchspotSeries= new ArrayList<>();
    List<Channels> youtubeDriveList= new ArrayList<Channels>();
    /**
     * Starts true and is cleared after the trailer row is first bound, so later snapshots reuse
     * that adapter instead of building a new one.
     */
    private boolean firstTimeTrailerLoader=true;
    private ArrayList arrayListCon=new ArrayList();
    private ArrayList arrayList=new ArrayList();
    private ArrayList webSeriesHead=new ArrayList();
    private ArrayList webSeriesEp=new ArrayList();
    private List<Channels> channelsJ=new ArrayList<Channels>();
    /**
     * Holds the exact listener object that was registered, because removeEventListener needs that
     * same reference.
     */
    private ValueEventListener channelsListener;

    /**
     * Sorts the caller's list in place by the Channels natural order, then walks it from the end
     * and keeps the first ten items it meets. For 15 items that is indices 14 down to 5, in that
     * order; lists of ten or fewer come back whole but reversed.
     */
    private  List<Channels> getTrendingList(List<Channels> channelsList){
        List<Channels> trending=new ArrayList<Channels>();
        int count=0;
        Collections.sort(channelsList);
        int i;
         for(i=channelsList.size()-1;i>=0;i--){
             count++;
             if(count<11)
             trending.add(channelsList.get(i));

         }

        return trending;
    }

    public ContentBrowseFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the inflated view straight away. The lists stay empty until the first snapshot
     * arrives through the listener registered below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_content_browse, container, false);
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        LinearLayout searchContentWatchSeries=view.findViewById(R.id.watchSeries);
        tvSearch= view.findViewById(R.id.tvSearch);
        movieSearch= view.findViewById(R.id.movieSearch);
        webSearch= view.findViewById(R.id.webSearch);
        searchContentWatchSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Resets the static started flag on the party creator before the watch screen
                // opens.
                WatchSeriesPartyCreator.alreadyStrarted=false;
                // Builds an activity instance directly with these arguments and discards it. The
                // Intent below then starts a separate instance through the framework.
                new WatchSeriesActivity("lone","gandu","gandu","gandu");
                Intent intent=new Intent(getActivity().getApplicationContext(),WatchSeriesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        movieSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the broad search screen the fragment's head and series lists as they are
                // when the button is clicked.
                new ContentBroadSearchActivity(getActivity().getApplicationContext(), channelMoviesWatchspotHead, channelMoviesWatchspotSeries);
                Intent intent=new Intent(getActivity().getApplicationContext(),ContentBroadSearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // This listener fires on the first load and again on every change under "Channels", so
        // everything below runs once per update until the view is destroyed.
        rootRef.child("Channels").addValueEventListener(channelsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each update rebuilds these lists from the full snapshot, so they are emptied
                // first rather than appended to.
                channelsList.clear();
                channelMoviesWatchspotHead.clear();
                trailerList.clear();
                channelMoviesWatchspotSeries.clear();
                channelsListHoichoi.clear();
                channelsListHoichoiEp.clear();
                channelsListTvf.clear();
                channelsListTvfSeries.clear();
                channelsJ.clear();
                // fixed source entries shown ahead of the database content
                Channels youtube=new Channels();
                youtube.setChannelName("youtube");
                youtube.setChannelUrl("");
                youtube.setImageUrl("");
                youtube.setViews("0");
                Channels mx=new Channels();
                mx.setChannelName("mxplayer");
                mx.setChannelUrl("");
                mx.setImageUrl("");
                mx.setViews("0");
                Channels tvf=new Channels();
                tvf.setChannelName("tvfplay");
                tvf.setChannelUrl("");
                tvf.setImageUrl("");
                tvf.setViews("0");
                Channels audible=new Channels();
                audible.setChannelName("audible");
                audible.setChannelUrl("");
                audible.setImageUrl("");
                audible.setViews("0");
                Channels drive=new Channels();
                drive.setChannelName("drive");
                drive.setChannelUrl("");
                drive.setImageUrl("");
                drive.setViews("0");
                Channels networkStream=new Channels();
                networkStream.setChannelName("Network Stream");
                networkStream.setChannelUrl("");
                networkStream.setImageUrl("");
                networkStream.setViews("0");
                channelMoviesWatchspotHead.add(youtube);
                channelMoviesWatchspotHead.add(mx);
                channelMoviesWatchspotHead.add(tvf);
                channelMoviesWatchspotHead.add(audible);
                channelMoviesWatchspotHead.add(drive);
                channelMoviesWatchspotHead.add(networkStream);
                for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                    // getValue maps the child's fields onto a Channels object. The child's key is
                    // stored on the object because the mapped fields do not include it.
                    Channels channels=postSnapshot.getValue(Channels.class);
                    channels.setTableKey(postSnapshot.getKey());
                    // A missing view count defaults to "0", the same value the fixed entries use.
                    if(channels.getViews()==null){
                        channels.setViews("0");
                    }
                    // Entries without a name are logged and skipped, because every test below
                    // calls toLowerCase on the name.
                    if(channels.getChannelName()==null){
                        Log.d("tessaly", "onDataChange: "+channels.getChannelUrl()+"key"+channels.getImageUrl());
                        continue;
                    }
                    // The match ignores case and runs before any other test. For example, "New
                    // Movie Trailer" lands here even though it also contains "movie".
                    if(channels.getChannelName().toLowerCase().contains("trailer")){
                        trailerList.add(channels);
                    }
                    else if((channels.getChannelName().toLowerCase().contains("hoichoi")||channels.getChannelName().toLowerCase().contains("tvf")||channels.getChannelName().toLowerCase().contains("movie")) && (!channels.getChannelName().toLowerCase().contains("hoichoiheader")&&!channels.getChannelName().toLowerCase().contains("tvfheader")&&!channels.getChannelName().toLowerCase().contains("tvfseriesep")&&!channels.getChannelName().toLowerCase().contains("hoichoiseriesep")&&!channels.getChannelName().toLowerCase().contains("hoichoiseriesHeader")&&!channels.getChannelName().toLowerCase().contains("movieheader"))){
                        if(channels.getChannelName().toLowerCase().contains("movieseries")){
                        }
                    }
                }

                // The views are looked up on every update from the view captured when the listener
                // was created.
                RecyclerView trailerContent = view.findViewById(R.id.trailerContent);
                 RecyclerView trendingContent =  view.findViewById(R.id.trendingContent);
                 RecyclerView contentToday =  view.findViewById(R.id.allContent);
                 RecyclerView trendingContent3 = view.findViewById(R.id.trendingContent3);
                ImageView backButton=view.findViewById(R.id.backButton);
                ImageView backButton2=view.findViewById(R.id.backButton2);
                ImageView backButton3=view.findViewById(R.id.backButton3);
                arrayList.addAll(channelsList);
                arrayList.addAll(channelMoviesWatchspotHead);
                arrayList.addAll(channelsListHoichoi);
                arrayList.addAll(channelsListTvf);

                arrayListCon.addAll(channelMoviesWatchspotSeries);
                arrayListCon.addAll(channelsListHoichoiEp);
                arrayListCon.addAll(channelsListTvfSeries);

                webSeriesHead.addAll(channelsListTvf);
                webSeriesHead.addAll(channelsListHoichoi);
                webSeriesEp.addAll(channelsListTvfSeries);
                webSeriesEp.addAll(channelsListHoichoiEp);

                // Later snapshots only change the contents of trailerList, the list this adapter
                // was built with. The adapter and layout manager are not replaced.
                if(firstTimeTrailerLoader) {
                    trailerContent.setLayoutManager(new MyLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    TrailerAdapter trailerAdapter = new TrailerAdapter(getContext(), trailerList, trailerContent);
                    trailerContent.setAdapter(trailerAdapter);
                    firstTimeTrailerLoader=false;
                }

                // Unlike the trailer row, this row gets a fresh layout manager and adapter on
                // every snapshot, built from the series and head lists. backButton is passed in as
                // well.
                trendingContent.setLayoutManager(new MyLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                GanduChudiAdapter gAdapter = new GanduChudiAdapter(getContext(), channelMoviesWatchspotSeries,channelMoviesWatchspotHead,backButton);
                trendingContent.setAdapter(gAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this call the listener would stay registered with the database and keep firing
        // onDataChange after the fragment's view is gone. The call uses the listener stored in
        // onCreateView.
        FirebaseDatabase.getInstance().getReference().child("Channels").removeEventListener(channelsListener);
        // Recycling the trailer rows releases their players.
        ((RecyclerView) getView().findViewById(R.id.trailerContent)).setAdapter(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Only defers to the superclass. Database cleanup happens earlier, in onDestroyView.
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }
}
