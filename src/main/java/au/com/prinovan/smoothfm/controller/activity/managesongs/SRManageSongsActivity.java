/*
 * Lists the user's favourite songs for management and shows an empty-state layout when none exist.
 * onCreate logs the class, inflates the layout and binds the views, then runs checkFaves to load
 * favourites from smoothApp and pick the visible view, and then attaches the adapter with a delete
 * listener. A delete removes the song from smoothApp and rechecks the list after a delay, so the
 * empty layout replaces the list once the last song is gone.
 */
package au.com.prinovan.smoothfm.controller.activity.managesongs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.adapter.managesongs.SRManageSongsItemAdapter;
import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Map;

public class SRManageSongsActivity extends SRActivity {

    @InjectView(R.id.recyclerFavourites)
    SwipeListView recyclerFavourites;

    @InjectView(R.id.lytNoFaves)
    ViewGroup lytNoFaves;

    /**
     * checkFaves reassigns this field, but the adapter keeps the reference it received in
     * onCreate.
     */
    private ArrayList<SongItem> favourites;

    private SRManageSongsItemAdapter.ManageSongsListener manageSongsListener = new SRManageSongsItemAdapter.ManageSongsListener() {
        @Override
        public void onItemDelete(SongItem song) {
            // Removal is keyed by the song's numeric id converted to a string.
            smoothApp.removeFav(String.valueOf(song.id));
            Handler handler = new Handler();
            // checkFaves runs 350 ms later on the calling thread's looper. It reloads favourites
            // and hides the list if it is now empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkFaves();
                }
            }, 350);
        }
    };

    @Override
    public Map<String, Class> getFragmentClasses() {
        // No fragment class map is supplied for this screen.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs the concrete class name at error level on each creation.
        Log.e("onCreate() - " + getClass().toString());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srmanage_songs);

        ButterKnife.inject(this);

        // Runs after view binding and before the adapter is built, so favourites is loaded when
        // the adapter receives it.
        checkFaves();

        recyclerFavourites.setLayoutManager(new LinearLayoutManager(this));
        // Posted because the width is zero before layout. A 500 px list gets an offset of 500 -
        // 100 = 400.
        recyclerFavourites.post(new Runnable() {
            @Override
            public void run() {
                recyclerFavourites.setOffsetLeft(recyclerFavourites.getWidth() - (recyclerFavourites.getWidth() / 5));
            }
        });

        SRManageSongsItemAdapter adapter = new SRManageSongsItemAdapter(this, smoothApp, favourites, recyclerFavourites);
        adapter.setListener(manageSongsListener);
        recyclerFavourites.setAdapter(adapter);
    }

    /**
     * Treats a null list and an empty list the same, showing lytNoFaves and removing the list from
     * layout.
     */
    private void checkFaves() {
        favourites = smoothApp.getFaves();
        if (favourites == null || favourites.size() == 0) {
            // Hide recycler, show lytNoFaves
            lytNoFaves.setVisibility(View.VISIBLE);
            recyclerFavourites.setVisibility(View.GONE);
        } else {
            // Show recycler, hide lytNoFaves
            lytNoFaves.setVisibility(View.GONE);
            recyclerFavourites.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        finish();
    }
}
