/*
 * Feeds a RecyclerView with one header row showing what is playing now, followed by one story row
 * per GeneralListItem. Adapter position 0 is the header, and position p above 0 maps to
 * items.get(p - 1). For that reason getItemCount adds one, while onBindViewHolder and the touch
 * handler subtract one. The header reads player state, artwork URL, track and artist from the
 * SRMainApplication behind the Activity. Story rows take their category colour from the colors
 * map, keyed by filedUnder. Click listeners must be set before holders are created, because each
 * holder copies the current listener in its constructor.
 */
package au.com.prinovan.smoothfm.controller.adapter.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SRHomeAdapter extends RecyclerView.Adapter {

	@SuppressWarnings("unused")
	private static final String TAG = "HomeAdapter";

	/**
	 * Maps a category name to a colour string that Color.parseColor must accept, looked up with an
	 * item's filedUnder.
	 */
	private final HashMap<String, String> colors;
	private View.OnClickListener onStoryClickListener;
	private View.OnClickListener onAirClickListener;
	/**
	 * The caller's list itself is kept, so changes the caller makes are seen here; story positions
	 * index it with an offset of one for the header.
	 */
	private final ArrayList<GeneralListItem> items;
	private final Activity actContext;
	/**
	 * Used by the touch handler to map a touched row view back to its adapter position.
	 */
	private final RecyclerView recylerView;

	/**
	 * Only holders created after this call get the listener, because StoryViewHolder attaches it
	 * in its constructor.
	 */
	public void setOnStoryClickListener(View.OnClickListener onStoryClickListener) {
		this.onStoryClickListener = onStoryClickListener;
	}

	public void setOnAirClickListener(View.OnClickListener onAirClickListener) {
		this.onAirClickListener = onAirClickListener;
	}

	public SRHomeAdapter(Activity actContext, ArrayList<GeneralListItem> items,
	                     HashMap<String, String> colors, RecyclerView recyclerView) {
		this.actContext = actContext;
		this.items = items;
		this.colors = colors;
		this.recylerView = recyclerView;
	}

	/**
	 * Base holder that binds the annotated view fields of whichever subclass is constructed.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View v) {
			super(v);
			ButterKnife.inject(this, v);
		}
	}

	public class HeaderViewHolder extends ViewHolder {

		@InjectView(R.id.imgOnAirBox) ImageView imgOnAirBox;
		@InjectView(R.id.txtOnAirSongTitle) AimTextView txtOnAirSongTitle;
		@InjectView(R.id.txtOnAirSongArtist) AimTextView txtOnAirSongArtist;
		@InjectView(R.id.imgNowPlayingOnAir) ImageView imgNowPlayingOnAir;

		public HeaderViewHolder(View v) {
			super(v);
			// Makes the whole header row clickable with the listener held at construction time; if
			// it is still null, the row gets no click handler.
			v.setOnClickListener(onAirClickListener);
		}
	}

	public class StoryViewHolder extends ViewHolder {

		@InjectView(R.id.vwOverlay) View vwOverlay;
		@InjectView(R.id.txtVwCategory) AimTextView txtVwCategory;
		@InjectView(R.id.txtVwStoryTitle) AimTextView txtVwTitle;
		@InjectView(R.id.txtVwDate) AimTextView txtVwDate;
		@InjectView(R.id.imgVw) ImageView imgVw;

		public StoryViewHolder(View v) {
			super(v);
			v.setOnClickListener(onStoryClickListener);
			// Mirrors the press state into the item's selected flag so onBindViewHolder can tint
			// the row.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Subtracts one for the header, so a row at adapter position 3 maps to index
					// 2. A detached view gives NO_POSITION (-1), which becomes -2 and is skipped
					// by the range check.
					int position = recylerView.getChildAdapterPosition(v) - 1;
					// Removes the item animator so that notifyItemChanged redraws the row without
					// a change animation.
					recylerView.setItemAnimator(null);
					if (position >= 0 && position < items.size()) {
						GeneralListItem item = items.get(position);
						// ACTION_DOWN and every other action except UP and CANCEL mark the item
						// selected; UP and CANCEL clear it.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							item.setSelected(true);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							item.setSelected(false);
						} else {
							item.setSelected(true);
						}
						// Adds the header offset back to get the adapter position to rebind.
						notifyItemChanged(position + 1);
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// receives the tap.
					return false;
				}
			});
		}
	}

	/**
	 * View type of the header; every other row uses the base adapter's default type, 0.
	 */
	private static final int HEADER_VIEW = 1;

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when rows before it are added or removed.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder holder;
		// HEADER_VIEW inflates home_header, and any other type inflates home_row.
		if (viewType == HEADER_VIEW) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header, parent, false);
			holder = new HeaderViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row, parent, false);
			holder = new StoryViewHolder(v);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Without an Activity nothing is bound, and the holder keeps whatever it showed before.
		if (actContext == null) {
			return;
		}

		if (viewHolder.getItemViewType() == HEADER_VIEW) {
			SRMainApplication smoothApp = (SRMainApplication) actContext.getApplicationContext();
			HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
			// Expects the header image's drawable to be an AnimationDrawable; it is started only
			// while the player state is PLAYING and stopped otherwise.
			AnimationDrawable frameAnimation = (AnimationDrawable) holder.imgNowPlayingOnAir.getDrawable();
			StreamingApplication.PlayerState playerState = smoothApp.getPlayerState();
			if (playerState == StreamingApplication.PlayerState.PLAYING) {
				frameAnimation.start();
			}  else {
				frameAnimation.stop();
			}

			String imageUrl = smoothApp.getNowPlayingImageUrl();
			// A null URL loads the fallback drawable itself; a failed URL load also ends on that
			// drawable through error().
			if (imageUrl == null) {
				Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgOnAirBox);
			} else {
				Picasso.with(actContext).load(imageUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgOnAirBox);
			}
			holder.txtOnAirSongTitle.setText(smoothApp.getNowPlayingTrack());
			holder.txtOnAirSongArtist.setText(smoothApp.getNowPlayingArtist());
		} else {
			StoryViewHolder holder = (StoryViewHolder) viewHolder;
			// The offset skips the header, so position 1 reads items.get(0).
			GeneralListItem item = items.get(position - 1);

			if (item != null) {
				// When the category has a colour, the category text always uses it, and the title
				// uses it only while the item is selected. Without a colour, both texts are black.
				String color = colors.get(item.filedUnder);
				if (color != null) {
					holder.txtVwCategory.setTextColor(Color.parseColor(color));
					if (item.isSelected()) {
						holder.txtVwTitle.setTextColor(Color.parseColor(color));
					} else {
						holder.txtVwTitle.setTextColor(ContextCompat.getColor(actContext, R.color.text_color_black));
					}
				} else {
					holder.txtVwCategory.setTextColor(ContextCompat.getColor(actContext, R.color.text_color_black));
					holder.txtVwTitle.setTextColor(ContextCompat.getColor(actContext, R.color.text_color_black));
				}

				// The overlay's selected state follows the item, which gives pressed feedback
				// while the row is touched.
				if (item.isSelected()) {
					holder.vwOverlay.setSelected(true);
				} else {
					holder.vwOverlay.setSelected(false);
				}
				holder.txtVwCategory.setText(item.filedUnder);
				// The title is parsed as HTML markup before display.
				holder.txtVwTitle.setText(Html.fromHtml(item.title));
				SRMainApplication app = ((SRMainApplication) actContext.getApplicationContext());
				holder.txtVwDate.setText(item.getDateString(app.getTimeZone()));
				// Only URLs containing "http" are loaded; a null URL or any other value shows the
				// fallback art.
				if (item.mediumUrl == null || !item.mediumUrl.contains("http")) {
					Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgVw);
				} else {
					Picasso.with(actContext).load(item.mediumUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgVw);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the header type.
		return (position == 0) ? HEADER_VIEW : super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// A null list still gives one row, the header.
		int len = items != null ? items.size() : 0;
		return len + 1;
	}

}
