/*
 * Shows the user's favourite songs in a swipeable list, or an empty-state layout when there are
 * none. onCreate inflates the layout and binds the views, then calls checkFaves to load the list
 * from smoothApp and choose which view is visible, and then builds the adapter over that list.
 * Deleting an item removes it from smoothApp, and after a short delay checkFaves runs again so the
 * empty layout appears once the last favourite is gone. The overflow menu opens an options dialog
 * for the song with the add-to-favourites button hidden.
 */
package au.com.prinovan.smoothfm.controller.activity.favourites;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.adapter.favourites.SRFavouriteItemAdapter;
import au.com.prinovan.smoothfm.controller.fragment.optionsdialog.OptionsDialogFragment;
import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Map;

public class SRFavouritesActivity extends SRActivity {

    @InjectView(R.id.recyclerFavourites)
    SwipeListView recyclerFavourites;

    @InjectView(R.id.lytNoFaves)
    ViewGroup lytNoFaves;

    /**
     * Each checkFaves call reassigns this field, but that does not change the list reference
     * already passed to the adapter in onCreate.
     */
    private ArrayList<SongItem> favourites;

    private SRFavouriteItemAdapter.FavouriteItemListener favouritesItemListener = new SRFavouriteItemAdapter.FavouriteItemListener() {
        @Override
        public void onOverflowMenuClick(SongItem song) {
            if (song != null) {
                OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                // Songs on this screen come from the favourites list, so the add option is turned
                // off.
                optionsDialogFragment.setShowAddToFavesBtn(false);
                optionsDialogFragment.setFav(song);
                optionsDialogFragment.show(getSupportFragmentManager(), "OptionsDialogFragment");
            }
        }

        @Override
        public void onItemDelete(SongItem song) {
            smoothApp.removeFav(String.valueOf(song.id));
            Handler handler = new Handler();
            // The Handler uses the calling thread's looper. checkFaves runs there 350 ms after the
            // removal, re-reads the favourites and shows the empty layout if none are left.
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
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srfavourites);

        // Must follow setContentView so the bound ids exist in the inflated layout, and must
        // precede checkFaves, which uses the bound views.
        ButterKnife.inject(this);

        checkFaves();

        recyclerFavourites.setLayoutManager(new LinearLayoutManager(this));
        // The width is zero until layout has run, so the offset is computed in a posted runnable.
        // For a 1000 px wide list the offset is 1000 - 200 = 800.
        recyclerFavourites.post(new Runnable() {
            @Override
            public void run() {
                recyclerFavourites.setOffsetLeft(recyclerFavourites.getWidth() - (recyclerFavourites.getWidth() / 5));
            }
        });

        // favourites has already been loaded by checkFaves above, so the adapter gets the current
        // list.
        SRFavouriteItemAdapter adapter = new SRFavouriteItemAdapter(this, smoothApp, favourites, recyclerFavourites);
        adapter.setListener(favouritesItemListener);
        recyclerFavourites.setAdapter(adapter);
    }

    /**
     * Reloads favourites from smoothApp and switches between the list and the empty layout; a null
     * list and an empty list are treated alike.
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
    public void close(View v) {
        finish();
    }
}
