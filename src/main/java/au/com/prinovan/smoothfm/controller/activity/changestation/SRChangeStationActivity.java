/*
 * Lists the app's stations in a vertical recycler view and switches playback to the one the user
 * picks. onCreate inflates the layout, binds views through ButterKnife, and builds the adapter
 * from smoothApp's station list. It registers a listener that the adapter calls with the chosen
 * station. That listener changes the station on the shared smoothApp, rebinds the list, calls
 * sendRegistrationOrRemoveRegistration and closes the podcast bar.
 */
package au.com.prinovan.smoothfm.controller.activity.changestation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.adapter.changestation.SRChangeStationAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.model.Station;

import java.util.Map;

public class SRChangeStationActivity extends SRActivity {

    @InjectView(R.id.recyChangeStation)
    RecyclerView recyChangeStation;

    // Listener for when a station is picked from the list
    private SRChangeStationAdapter.ChangeStationListener changeStationListener = new SRChangeStationAdapter.ChangeStationListener() {
        @Override
        public void onChangeStation(Station station) {
            // The station changes before the list is rebound, so the rows are redrawn after the
            // change.
            smoothApp.changeStation(station);
            recyChangeStation.getAdapter().notifyDataSetChanged();
            smoothApp.sendRegistrationOrRemoveRegistration();
            closePodcastBar();
        }
    };

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srchange_station);

        // Injection must come after setContentView, because the views are found in the inflated
        // layout. Before this call, recyChangeStation is still null.
        ButterKnife.inject(this);

        // Layout manager for recycler view
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyChangeStation.setLayoutManager(manager);

        // Construct adapter and set it
        final SRChangeStationAdapter adapter = new SRChangeStationAdapter(this, smoothApp.stations.getStations());
        adapter.setListener(changeStationListener);
        recyChangeStation.setAdapter(adapter);
    }

    /**
     * Listener for the close button on the activity
     *
     * @param v the clicked view
     */
    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        finish();
    }

}
