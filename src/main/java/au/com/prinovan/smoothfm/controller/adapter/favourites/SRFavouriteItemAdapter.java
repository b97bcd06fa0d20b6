/*
 * Shows favourite songs in a SwipeListView, binding each row's title, artist and artwork. Picasso
 * loads the artwork with a bundled no-art image as fallback. Overflow and delete taps map the row
 * back to its current position through the recycler view and pass the matching SongItem to the
 * FavouriteItemListener. A delete also removes the item from the list, closes swiped-open rows and
 * rebinds everything. The listener must be set before any tap, since both handlers call it
 * directly.
 */
package au.com.prinovan.smoothfm.controller.adapter.favourites;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;

public class SRFavouriteItemAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list held by reference, so deletions here also shrink the caller's
     * list.
     */
    private final ArrayList<SongItem> playoutItems;
    /**
     * Used to turn a tapped row back into a position and to close swiped-open rows after a delete.
     */
    private final SwipeListView recyclerView;
    private final Activity actContext;
    private final SRMainApplication appContext;
    private FavouriteItemListener listener;
    public boolean isOnAir = false;

    public void setIsOnAir(boolean isOnAir) {
        this.isOnAir = isOnAir;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);

            ButterKnife.inject(this, v);
        }
    }

    public class SongRowViewHolder extends ViewHolder {

        @InjectView(R.id.imgSong) ImageView imgSong;
        @InjectView(R.id.txtSongTitle) AimTextView txtSongTitle;
        @InjectView(R.id.txtSongArtist) AimTextView txtSongArtist;
        @InjectView(R.id.imgBtItemDelete) ImageButton imgBtItemDelete;
        @InjectView(R.id.imgSongOverflow) ImageView imgSongOverflow;
        @InjectView(R.id.vwDivider) View vwDivider;

        public SongRowViewHolder(View rootView) {
            super(rootView);

            // vwDivider is already injected here by the super constructor.
            vwDivider.setVisibility(View.VISIBLE);

            imgSongOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SongItem currentItem = null;

                    // The position is read at tap time, so a recycled holder reports the row it
                    // currently shows.
                    final int position = recyclerView.getChildAdapterPosition(SongRowViewHolder.this.itemView);

                    // A negative result, such as NO_POSITION, or a stale index like 5 in a 5-item
                    // list, leaves currentItem null, and the listener receives null.
                    if (position>=0 && position<playoutItems.size()) {
                        currentItem = playoutItems.get(position);
                    }

                    SRFavouriteItemAdapter.this.listener.onOverflowMenuClick(currentItem);
                }
            });

            imgBtItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SongItem currentItem = null;

                    final int position = recyclerView.getChildAdapterPosition(SongRowViewHolder.this.itemView);

                    if (position>=0 && position<playoutItems.size()) {
                        currentItem = playoutItems.get(position);
                    }

                    // The listener is told before removal, so the item is still in the list when
                    // it is handled. A null currentItem makes remove drop the first null entry, if
                    // there is one.
                    SRFavouriteItemAdapter.this.listener.onItemDelete(currentItem);
                    playoutItems.remove(currentItem);
                    // Swiped rows are closed and every row is rebound, because the positions after
                    // the removed item shift down by one.
                    recyclerView.closeOpenedItems();
                    SRFavouriteItemAdapter.this.notifyDataSetChanged();
                }
            });

        }
    }

    public interface FavouriteItemListener {
        void onOverflowMenuClick(SongItem item);
        void onItemDelete(SongItem item);
    }

    public void setListener(FavouriteItemListener listener) {
        this.listener = listener;
    }

    public SRFavouriteItemAdapter(Activity actContext, SRMainApplication appContext, ArrayList<SongItem> playoutItems, SwipeListView recyclerView) {
        this.actContext = actContext;
        this.appContext = appContext;
        this.playoutItems = playoutItems;
        this.recyclerView = recyclerView;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_row, parent, false);

        // Every row uses this one holder type.
        return new SongRowViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only SongRowViewHolder instances.
        final SongRowViewHolder viewHolder = (SongRowViewHolder) holder;
        final SongItem item = playoutItems.get(position);

        // A null entry skips binding, so the row keeps whatever it showed before.
        if (item != null) {

            viewHolder.txtSongTitle.setText(item.title);
            viewHolder.txtSongArtist.setText(item.artist);

            // The URL is only used in the else branch below.
            final String imageUrl = appContext.getSongImageUrl(item);

            // Missing artwork loads the no-art drawable directly. Otherwise the URL loads with
            // that drawable as both placeholder and error image, so a failed load looks the same
            // as missing art.
            if(item.getArtWork()==null)
                Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
            else
                Picasso.with(actContext).load(imageUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);

        }
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p>
     * <p>This adapter has a single view type, so 0 is always returned.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>.
     */
    @Override
    public int getItemViewType(int position) {
        // The constant 0 matches the single song_row layout.
        return 0;
    }

    /**
     * Uses the item's position as its id.
     */
    @Override
    public long getItemId(int position) {
        // Ids follow position, so after row 0 is deleted, the item that was at row 1 takes id 0.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return playoutItems!=null?playoutItems.size():0;
    }
}
