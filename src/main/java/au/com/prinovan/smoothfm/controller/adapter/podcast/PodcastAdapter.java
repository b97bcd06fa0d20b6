/*
 * Shows an array of podcast items as rows in a RecyclerView, with one layout per row. Binding
 * stores the row position in the row's tag and attaches a shared click listener, so whoever
 * handles the click reads the position back from the tag to find the item. Each row loads its
 * image from the item's URL through Picasso and falls back to a bundled drawable. It shows the
 * title with HTML markup stripped, and picks a play or pause icon from the application's current
 * podcast and pause state.
 */
package au.com.prinovan.smoothfm.controller.adapter.podcast;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.BaseViewHolder> {
    private SRMainApplication smoothApp;
    private View.OnClickListener onPodcastRowClickListener;
    private GeneralListItem[] items;
    private Activity thisActivity;

    /**
     * The listener is attached only in onBindViewHolder, so rows bound before this call keep the
     * old listener until they are bound again.
     */
    public void setOnPodcastRowClickListener(View.OnClickListener onPodcastRowClickListener) {
        this.onPodcastRowClickListener = onPodcastRowClickListener;
    }

    public PodcastAdapter(Activity activity, GeneralListItem[] items) {
        this.items = items;
        this.thisActivity = activity;
        smoothApp = SRMainApplication.getInstance();
    }

    @Override
    public int getItemViewType (int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public long  getItemId (int position) {
        // Ids are row positions, so an item's id changes if the array is reordered.
        return position;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hero_podcast, viewGroup, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The position tag is how the row click listener identifies the item. It is rewritten on
        // every bind, so a recycled row carries the position it now shows.
        holder.wrapPodcastRow.setTag(position);
        holder.wrapPodcastRow.setOnClickListener(onPodcastRowClickListener);

        // Only a non-empty URL starting with "http" is fetched, and no placeholder is set while it
        // loads. Any other URL, and any failed download through onError, shows the bundled no-show
        // image.
        if (items[position].mediumUrl != null && !items[position].mediumUrl.isEmpty() && items[position].mediumUrl.startsWith("http"))
        {
            Picasso.with(thisActivity).load(items[position].mediumUrl).noPlaceholder().into(holder.imgPodcast, new Callback() {
                @Override
                public void onSuccess() { }

                @Override
                public void onError() {
                    Picasso.with(thisActivity).load(R.drawable.smooth_noshow).into(holder.imgPodcast);
                }
            });
        }
        else {
            Picasso.with(thisActivity).load(R.drawable.smooth_noshow).into(holder.imgPodcast);
        }

            // ACCORDINGLY SET THE CARD DETAILS
            holder.txtPodcast.setText(Html.fromHtml(items[position].title).toString());

            // SET THE APPROPRIATE BUTTON IMAGE
            if (smoothApp.currentPodcast != null && smoothApp.currentPodcast == items[position] && !smoothApp.isOnDemandPaused()) {
                // The pause icon appears only when the current podcast is this very array element
                // (reference equality, not equals) and on-demand playback is not paused. Every
                // other case gets the play icon.
                holder.imgPlayStopButton.setImageResource(R.drawable.smooth_onair_pause_on);
            } else {
                holder.imgPlayStopButton.setImageResource(R.drawable.smooth_onair_play_on);
            }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return (items == null || items.length == 0) ? 0 : items.length;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.wrapPodcastRow)
        RelativeLayout wrapPodcastRow;
        @InjectView(R.id.imgPodcast)
        ImageView imgPodcast;
        @InjectView(R.id.txtPodcast)
        TextView txtPodcast;
        @InjectView(R.id.imgPlayStopButton)
        ImageView imgPlayStopButton;

        public BaseViewHolder(View v) {
            super(v);
            // Fills the four annotated fields from the row view. It fails if any of those ids is
            // missing from the layout.
            ButterKnife.inject(this, v);
        }
    }
}
