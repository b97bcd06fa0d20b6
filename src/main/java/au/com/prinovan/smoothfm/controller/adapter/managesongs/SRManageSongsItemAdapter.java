/*
 * Lists SongItem rows in a SwipeListView, each with artwork, title, artist, a reminder checkbox
 * and a delete button. Row positions index items directly, with no header row. The checkbox reads
 * its bound position from its tag and updates the song's reminder through SRMainApplication. The
 * delete button reports the item to the ManageSongsListener, removes it from the shared list,
 * closes swiped-open rows and rebinds all rows. setListener must be called before any delete
 * click, because the handler calls the listener directly.
 */
package au.com.prinovan.smoothfm.controller.adapter.managesongs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class SRManageSongsItemAdapter extends RecyclerView.Adapter {

	private final Activity actContext;
	private final SRMainApplication appContext;
	private final ArrayList<SongItem> items;
	private ManageSongsListener listener;
	public boolean isOnAir = false;
	private final SwipeListView recyclerView;

	/**
	 * Receives the song just before the adapter removes it from items.
	 */
	public interface ManageSongsListener {
		public void onItemDelete(final SongItem item);
	}

	public void setIsOnAir(boolean isOnAir) {
		this.isOnAir = isOnAir;
	}

	public SRManageSongsItemAdapter(Activity actContext, SRMainApplication appContext,
	                                ArrayList<SongItem> items, SwipeListView recyclerView) {
		this.actContext = actContext;
		this.appContext = appContext;
		this.items = items;
		this.recyclerView = recyclerView;
	}

	public void setListener(ManageSongsListener listener) {
		this.listener = listener;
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
		@InjectView(R.id.chexBx) CheckBox chexBx;
		@InjectView(R.id.vwDivider) View vwDivider;

		public SongRowViewHolder(View rootView) {
			super(rootView);

			// This runs after ButterKnife.inject in the base constructor, so the fields are
			// already bound here.
			vwDivider.setVisibility(View.VISIBLE);

			chexBx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the position from this row's most recent onBindViewHolder.
					int position = (Integer) v.getTag();
					// Sends the song id as a string, then copies the checkbox's new checked state
					// into the item.
					appContext.updateReminderFav(String.valueOf(items.get(position).id));
					items.get(position).reminder = chexBx.isChecked();
				}
			});

			imgBtItemDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read from the row view at click time, because earlier
					// removals shift rows.
					int position = recyclerView.getChildAdapterPosition(itemView);
					SongItem item = null;
					// An out-of-range position leaves item as null.
					if (position >= 0 && position < items.size()) {
						item = items.get(position);
					}
					listener.onItemDelete(item);
					items.remove(item);
					recyclerView.closeOpenedItems();
					// Rebinds every row, so each checkbox tag is reset to the position after the
					// removal.
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_song_row, parent, false);
		return new SongRowViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		SongRowViewHolder viewHolder = (SongRowViewHolder) holder;

		SongItem item = items.get(position);

		if (item == null) {
			return;
		}
		viewHolder.txtSongTitle.setText(item.title);
		viewHolder.txtSongArtist.setText(item.artist);
		// The URL comes from the application, but the choice between it and the fallback art
		// depends on getArtWork: null artwork shows smooth_noart.
		String imageUrl = appContext.getSongImageUrl(item);
		if (item.getArtWork() == null) {
			Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
		} else {
			Picasso.with(actContext).load(imageUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
		}
		// Stores the position for the checkbox click handler to read back.
		viewHolder.chexBx.setTag(position);

		if (items.get(position) != null && viewHolder.chexBx != null) {
			viewHolder.chexBx.setChecked(items.get(position).reminder);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same single view type.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return items != null ? items.size() : 0;
	}

}
