/*
 * Feeds a RecyclerView with one header row followed by one row per playout item, so an adapter
 * position p above zero shows playoutItems.get(p - 1). The header is rebuilt from the application
 * object on every bind. It shows either the current scheduled program or the now-playing track,
 * depending on isOnAir, plus the up-next track, the player state and the music volume. Tapping a
 * header tab flips isOnAir and rebinds every row. Overflow, playback and volume actions go to the
 * OnAirItemListener given through setListener. Both holder types get their views from ButterKnife
 * in the shared ViewHolder constructor before their own constructors attach listeners.
 */
package au.com.prinovan.smoothfm.controller.adapter.onair;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.ScheduleItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.view.AimButton;
import com.renvolia.framework.view.AimTextView;
import com.renvolia.framework.view.TypefaceManager;

import java.util.ArrayList;

public class SROnAirItemAdapter extends RecyclerView.Adapter {

    /**
     * Tags set on the two tab buttons so the shared toggleOnAir listener can tell which tab was
     * tapped.
     */
    private static final String NOW_PLAYING_TAG = "now playing";
    private static final String ON_AIR_TAG = "on air";
    private final Activity actContext;
    private final SRMainApplication appContext;
    /**
     * The same list object the constructor received. swap refills it in place, so the caller's
     * list changes with it.
     */
    private final ArrayList<PlayoutItem> playoutItems;
    private OnAirItemListener listener;
    /**
     * View type for position 0. Other rows use the base adapter's default type of 0, so the two
     * never clash.
     */
    private static final int HEADER_VIEW = 1;
    /**
     * True shows the current program in the header and draws the on-air tab as selected; false
     * shows the now-playing track and selects the other tab.
     */
    private boolean isOnAir = false;
    /**
     * The program last read from the schedule feed during a header bind, kept so the now-playing
     * overflow click can pass that same item to the listener.
     */
    private ScheduleItem onAirItem;

    /**
     * Rebinds every row, not just the header, because notifyDataSetChanged names no position.
     */
    public void setIsOnAir(final boolean isOnAir) {
        this.isOnAir = isOnAir;
        notifyDataSetChanged();
    }

    public SROnAirItemAdapter(final Activity actContext, final SRMainApplication appContext, final ArrayList<PlayoutItem> playoutItems) {
        this.actContext = actContext;
        this.appContext = appContext;
        this.playoutItems = playoutItems;
    }

    /**
     * Clears and refills the existing list, so the adapter and its caller keep sharing one list
     * reference, then redraws all rows.
     */
    public void swap(final ArrayList<PlayoutItem> playoutHistoryItemsByTime) {
        this.playoutItems.clear();
        this.playoutItems.addAll(playoutHistoryItemsByTime);
        notifyDataSetChanged();
    }

    /**
     * The overflow and playback click handlers call the listener without a null check, so it has
     * to be set before those views can be tapped. Only the volume callback tolerates a null
     * listener.
     */
    public void setListener(OnAirItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        ViewHolder holder;
        if (viewType == HEADER_VIEW) {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // only so the layout params resolve.
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.on_air_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_row, parent, false);
            holder = new SongRowViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            String imageUrlNp;
            // When the schedule feed is not loaded, onAirItem keeps the value from an earlier
            // bind, which may still be null.
            if (appContext.scheduleFeed != null) {
                onAirItem = appContext.scheduleFeed.getCurrentProgram(true);
            }
            imageUrlNp = isOnAir ? appContext.getOnAirImageUrl(onAirItem) : appContext.getNowPlayingImageUrl();
            final String onAirTitle = isOnAir ? appContext.getOnAirTitle(onAirItem) : appContext.getNowPlayingTrack();
            final String onAirArtist = isOnAir ? appContext.getOnAirArtist(onAirItem) : appContext.getNowPlayingArtist();
            // In on-air mode the overflow shows only when there is a program to act on; in
            // now-playing mode it shows only while a song plays. INVISIBLE keeps its space, so the
            // header layout does not shift.
            final boolean shouldShowOverflow = isOnAir ? (onAirItem != null) : appContext.isSongPlaying();
            viewHolder.imgNowPlayingOverflow.setVisibility(shouldShowOverflow ? View.VISIBLE : View.INVISIBLE);
            // A null URL loads the no-art drawable directly. A URL that fails to load falls back
            // to the same drawable through error().
            if (imageUrlNp == null) {
                Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgOnAir);
            } else {
                // load image url into the image view
                Picasso.with(actContext).load(imageUrlNp).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgOnAir);
            }
            viewHolder.txtOnAirTitle.setText(onAirTitle);
            viewHolder.txtOnAirArtist.setText(onAirArtist);
            final int colorUnselected = ContextCompat.getColor(actContext, android.R.color.white);
            final Typeface tfUnselected = TypefaceManager.getTypeface("GothamRnd-Book.otf");
            final int colorSelected = ContextCompat.getColor(actContext, R.color.colorAccent);
            final Typeface tfSelected = TypefaceManager.getTypeface("GothamRnd-Bold.otf");
            // Each branch styles both buttons, because the holder is rebound after each toggle and
            // would otherwise keep the previous tab's styling.
            if (isOnAir) {
                // Toggle buttons
                viewHolder.btnOnTheAir.setTextColor(colorSelected);
                viewHolder.btnOnTheAir.setTypeface(tfSelected);
                viewHolder.btnOnTheAir.setBackgroundResource(R.drawable.tab_selected);

                viewHolder.btnNowPlaying.setTextColor(colorUnselected);
                viewHolder.btnNowPlaying.setTypeface(tfUnselected);
                viewHolder.btnNowPlaying.setBackgroundResource(R.drawable.tab_unselected);
            } else {
                // Toggle buttons
                viewHolder.btnNowPlaying.setTextColor(colorSelected);
                viewHolder.btnNowPlaying.setTypeface(tfSelected);
                viewHolder.btnNowPlaying.setBackgroundResource(R.drawable.tab_selected);

                viewHolder.btnOnTheAir.setTextColor(colorUnselected);
                viewHolder.btnOnTheAir.setTypeface(tfUnselected);
                viewHolder.btnOnTheAir.setBackgroundResource(R.drawable.tab_unselected);
            }

            // Up Next
            final PlayoutItem item = appContext.playoutFeed.getPlayoutNextItem();
            // The next item is read fresh on every bind. A null result hides the whole up-next
            // block with GONE, so it takes no space.
            if (item != null) {
                viewHolder.lytUpNext.setVisibility(View.VISIBLE);
                viewHolder.txtSongTitle.setText(item.name);
                viewHolder.txtSongArtist.setText(item.artist);
                final String imageUrlSong = appContext.getSongImageUrl(item);
                // The branch tests item.imageUrl, while the URL actually loaded is the one
                // getSongImageUrl derives from the item.
                if (item.imageUrl == null) {
                    Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
                } else {
                    // load image url into the image view
                    Picasso.with(actContext).load(imageUrlSong).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
                }
            } else {
                viewHolder.lytUpNext.setVisibility(View.GONE);
            }

            // Check if the player is currently playing and update the content info loading icon accordingly
            final StreamingApplication.PlayerState pState = appContext.getPlayerState();
            // Visibility is reset to these defaults first, so a reused holder does not keep its
            // previous state. Then BUFFERING swaps the control for the spinner, PLAYING only hides
            // the control, and any other state shows the play image.
            viewHolder.imgOnAirControl.setVisibility(View.VISIBLE);
            viewHolder.prgOnAirLoading.setVisibility(View.INVISIBLE);
            if (pState == StreamingApplication.PlayerState.BUFFERING || pState == StreamingApplication.PlayerState.PLAYING) {
                if (pState == StreamingApplication.PlayerState.BUFFERING) {
                    viewHolder.imgOnAirControl.setVisibility(View.INVISIBLE);
                    viewHolder.prgOnAirLoading.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgOnAirControl.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.imgOnAirControl.setImageResource(R.drawable.smooth_onair_play);
            }

            // The seek bar is set to the music stream's current volume step, the same value
            // onStopTrackingTouch later reports through onPlaybackVolumeChanged.
            int currentVolume = appContext.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            viewHolder.skVolume.setProgress(currentVolume);

        } else {
            final SongRowViewHolder viewHolder = (SongRowViewHolder) holder;
            // Shifted by one for the header. With three items, getItemCount is 4 and position 3
            // reads index 2.
            final PlayoutItem item = playoutItems.get(position - 1);
            // A null entry leaves the row's text and image as they were from its last bind.
            if (item != null) {
                viewHolder.txtSongTitle.setText(item.name);
                viewHolder.txtSongArtist.setText(item.artist);
                final String imageUrl = appContext.getSongImageUrl(item);
                if (item.imageUrl == null) {
                    Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
                } else {
                    // load image url into the image view
                    Picasso.with(actContext).load(imageUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(viewHolder.imgSong);
                }
            }
            // Stores the list index on the overflow view, so its click handler can find the item
            // using the index from this bind.
            viewHolder.imgSongOverflow.setTag(position - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position maps to a song row.
        return position == 0 ? HEADER_VIEW : super.getItemViewType(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so an id names a slot rather than a particular item.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty or null list still yields a count of 1 and the
        // header always shows.
        int count = playoutItems != null ? playoutItems.size() : 0;
        return count + 1;
    }

    /**
     * Inner and non-static, so the holders' click handlers can read adapter state.
     * ButterKnife.inject runs here, so the fields annotated with InjectView in a subclass are
     * filled as soon as its super(v) call returns.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View v) {
            super(v);
            ButterKnife.inject(this, v);
        }

    }

    /**
     * Callbacks for the actions the adapter does not handle itself; tab toggling stays internal.
     */
    public interface OnAirItemListener {

        /**
         * objClass tells the receiver how to treat item, either PlayoutItem or ScheduleItem. item
         * can be null.
         */
        void onOverflowMenuClick(Object item, final Class<?> objClass);

        void onPlaybackVolumeChanged(int newVolume);

        void onToggleOnAirPlayback();

    }

    public class SongRowViewHolder extends ViewHolder {

        @InjectView(R.id.imgSong)
        ImageView imgSong;
        @InjectView(R.id.txtSongTitle)
        AimTextView txtSongTitle;
        @InjectView(R.id.txtSongArtist)
        AimTextView txtSongArtist;
        @InjectView(R.id.imgSongOverflow)
        ImageView imgSongOverflow;
        @InjectView(R.id.front)
        ViewGroup front;

        public SongRowViewHolder(View rootView) {
            super(rootView);
            front.setBackgroundResource(R.color.light_gray);
            imgSongOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();
                    PlayoutItem item = null;
                    // The list may have been swapped since this row was bound. An out-of-range
                    // index passes a null item rather than throwing.
                    if (position >= 0 && position < playoutItems.size()) {
                        item = playoutItems.get(position);
                    }
                    listener.onOverflowMenuClick(item, PlayoutItem.class);
                }
            });
        }

    }

    private View.OnClickListener toggleOnAir = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // && binds tighter than ||, so a tap flips the mode only on the tab that is not
            // selected. For example, with isOnAir true, tapping now playing sets it false, while
            // tapping on air does nothing.
            if (v.getTag().equals(NOW_PLAYING_TAG) && isOnAir || v.getTag().equals(ON_AIR_TAG) && !isOnAir) {
                setIsOnAir(!isOnAir);
            }
        }
    };

    public class HeaderViewHolder extends ViewHolder {

        @InjectView(R.id.imgOnAir)
        ImageView imgOnAir;
        @InjectView(R.id.txtOnAirTitle)
        AimTextView txtOnAirTitle;
        @InjectView(R.id.txtOnAirArtist)
        AimTextView txtOnAirArtist;
        @InjectView(R.id.btnOnTheAir)
        AimButton btnOnTheAir;
        @InjectView(R.id.btnNowPlaying)
        AimButton btnNowPlaying;
        @InjectView(R.id.imgSongOverflow)
        ImageView imgSongOverflow;
        @InjectView(R.id.imgNowPlayingOverflow)
        ImageView imgNowPlayingOverflow;
        @InjectView(R.id.imgSong)
        ImageView imgSong;
        @InjectView(R.id.front)
        ViewGroup front;
        @InjectView(R.id.txtSongTitle)
        AimTextView txtSongTitle;
        @InjectView(R.id.txtSongArtist)
        AimTextView txtSongArtist;
        @InjectView(R.id.imgOnAirControl)
        ImageView imgOnAirControl;
        @InjectView(R.id.lytUpNext)
        ViewGroup lytUpNext;
        @InjectView(R.id.prgOnAirLoading)
        ProgressBar prgOnAirLoading;
        @InjectView(R.id.skVolume)
        SeekBar skVolume;

        public HeaderViewHolder(final View v) {
            // After super(v) the injected views exist. The spinner and volume bar are then tinted
            // with the accent colour, SRC_ATOP for the spinner and MULTIPLY for the bar.
            super(v);
            // Progress Bar
            prgOnAirLoading.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(actContext, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP));
            // Seek Bar
            skVolume.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(actContext, R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
            // Volume is reported only when the thumb is released, giving one callback per drag.
            // onProgressChanged ignores the values in between, including the one set in
            // onBindViewHolder.
            skVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (listener != null)
                        listener.onPlaybackVolumeChanged(seekBar.getProgress());
                }
            });
            front.setBackgroundResource(R.color.light_gray);
            // Both tabs share the toggleOnAir listener, which tells them apart by these tags.
            btnNowPlaying.setTag(NOW_PLAYING_TAG);
            btnNowPlaying.setOnClickListener(toggleOnAir);
            btnOnTheAir.setTag(ON_AIR_TAG);
            btnOnTheAir.setOnClickListener(toggleOnAir);
            imgOnAirControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onToggleOnAirPlayback();
                }
            });
            imgSongOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up-next item is fetched at click time, so it reflects the feed now
                    // rather than at bind.
                    listener.onOverflowMenuClick(appContext.playoutFeed.getPlayoutNextItem(), PlayoutItem.class);
                }
            });
            imgNowPlayingOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In on-air mode this passes onAirItem from the latest header bind. Otherwise
                    // it passes the feed's current playout item.
                    final Object item = isOnAir ? onAirItem : appContext.playoutFeed.getCurrentPlayoutItem();
                    listener.onOverflowMenuClick(item, isOnAir ? ScheduleItem.class : PlayoutItem.class);
                }
            });
        }

    }
}
