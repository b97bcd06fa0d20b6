package au.com.prinovan.smoothfm.controller.adapter.changestation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renvolia.framework.model.Station;

import java.util.ArrayList;

/**
 * Lists stations and highlights the one whose "id" matches the application's current station.
 */
public class SRChangeStationAdapter extends RecyclerView.Adapter {

    public ArrayList<Station> stations;
    private final Context context;
    private ChangeStationListener listener;

    public void setListener(ChangeStationListener listener) {
        this.listener = listener;
    }

    public interface ChangeStationListener {
        void onChangeStation(Station station);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.txtStationTitle) TextView txtStationTitle;
        @InjectView(R.id.txtStationRegion) TextView txtStationRegion;
        @InjectView(R.id.imgNowPlaying) ImageView imgNowPlaying;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so a reused holder reports the
                    // station it currently shows; a tap while the list awaits its next layout
                    // finds NO_POSITION and is ignored.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onChangeStation(stations.get(position));
                    }
                }
            });
        }
    }

    public SRChangeStationAdapter(Context context, ArrayList<Station> stations) {
        this.context = context;
        this.stations = stations;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_station_row, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final Station item = stations.get(position);

        final SRMainApplication app = SRMainApplication.getInstance();

        // True only when the application has a current station with an "id" equal to this row's
        // "id"; otherwise no row is highlighted.
        boolean currentStation = false;

        if (app.currentStation != null && app.currentStation.hasValue("id"))
            currentStation = item.getValue("id").equals(app.currentStation.getValue("id"));

        // Both colours and the icon are set on every bind, in both branches, because a recycled
        // row may still carry the highlight of a station bound to it earlier.
        int textCol1;

        if (currentStation)
            textCol1 = ContextCompat.getColor(this.context, R.color.brown);
        else
            textCol1 = ContextCompat.getColor(this.context, R.color.text_color_black);


        int textCol2;

        if (currentStation)
            textCol2 = ContextCompat.getColor(this.context, R.color.colorAccent);
        else
            textCol2 = ContextCompat.getColor(this.context, R.color.text_color_black);




        // INVISIBLE rather than GONE keeps the icon's layout space on rows that are not current.
        if (currentStation)
            viewHolder.imgNowPlaying.setVisibility(View.VISIBLE);
        else
            viewHolder.imgNowPlaying.setVisibility(View.INVISIBLE);

        if (item != null) {

            viewHolder.txtStationTitle.setText(item.getValue("name"));
            viewHolder.txtStationTitle.setTextColor(textCol1);

            viewHolder.txtStationRegion.setText(item.getValue("tagline"));
            viewHolder.txtStationRegion.setTextColor(textCol2);

        }
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p>
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Uses the item's position as its id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return stations != null ? stations.size() : 0;
    }
}
