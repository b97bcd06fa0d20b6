/*
 * Binds each view field of the on-air header holder to the child view with the matching id in the
 * source, and later clears those fields. inject looks up each id with findRequiredView, which
 * fails with the given field text if no such view exists. castView then casts the view to the
 * field's declared type. reset sets every one of the fifteen fields back to null so the holder
 * stops referencing the views. ButterKnife.inject, called in the adapter's shared ViewHolder
 * constructor, resolves this injector for HeaderViewHolder, so the fields are filled before the
 * HeaderViewHolder constructor body runs.
 */
package au.com.prinovan.smoothfm.controller.adapter.onair;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimButton;
import com.renvolia.framework.view.AimTextView;

public class SROnAirItemAdapter$HeaderViewHolder$$ViewInjector<T extends SROnAirItemAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
    /**
     * The single local view holds each lookup only until it is cast into its field. The quoted
     * string with each id names the field in the error raised when the view is missing or has the
     * wrong type, so a layout lacking any of these ids fails here at construction time, not later.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {        View view;
        view = finder.findRequiredView(source, R.id.imgOnAir, "field 'imgOnAir'");
        target.imgOnAir = finder.castView(view, R.id.imgOnAir, "field 'imgOnAir'");

        view = finder.findRequiredView(source, R.id.txtOnAirTitle, "field 'txtOnAirTitle'");
        target.txtOnAirTitle = finder.castView(view, R.id.txtOnAirTitle, "field 'txtOnAirTitle'");

        view = finder.findRequiredView(source, R.id.txtOnAirArtist, "field 'txtOnAirArtist'");
        target.txtOnAirArtist = finder.castView(view, R.id.txtOnAirArtist, "field 'txtOnAirArtist'");

        view = finder.findRequiredView(source, R.id.btnOnTheAir, "field 'btnOnTheAir'");
        target.btnOnTheAir = finder.castView(view, R.id.btnOnTheAir, "field 'btnOnTheAir'");

        view = finder.findRequiredView(source, R.id.btnNowPlaying, "field 'btnNowPlaying'");
        target.btnNowPlaying = finder.castView(view, R.id.btnNowPlaying, "field 'btnNowPlaying'");

        view = finder.findRequiredView(source, R.id.imgSongOverflow, "field 'imgSongOverflow'");
        target.imgSongOverflow = finder.castView(view, R.id.imgSongOverflow, "field 'imgSongOverflow'");

        view = finder.findRequiredView(source, R.id.imgNowPlayingOverflow, "field 'imgNowPlayingOverflow'");
        target.imgNowPlayingOverflow = finder.castView(view, R.id.imgNowPlayingOverflow, "field 'imgNowPlayingOverflow'");

        view = finder.findRequiredView(source, R.id.imgSong, "field 'imgSong'");
        target.imgSong = finder.castView(view, R.id.imgSong, "field 'imgSong'");

        // front and lytUpNext are assigned to ViewGroup fields, so the views with these ids must
        // be containers in the inflated header layout or castView fails.
        view = finder.findRequiredView(source, R.id.front, "field 'front'");
        target.front = finder.castView(view, R.id.front, "field 'front'");

        view = finder.findRequiredView(source, R.id.txtSongTitle, "field 'txtSongTitle'");
        target.txtSongTitle = finder.castView(view, R.id.txtSongTitle, "field 'txtSongTitle'");

        view = finder.findRequiredView(source, R.id.txtSongArtist, "field 'txtSongArtist'");
        target.txtSongArtist = finder.castView(view, R.id.txtSongArtist, "field 'txtSongArtist'");

        view = finder.findRequiredView(source, R.id.imgOnAirControl, "field 'imgOnAirControl'");
        target.imgOnAirControl = finder.castView(view, R.id.imgOnAirControl, "field 'imgOnAirControl'");

        view = finder.findRequiredView(source, R.id.lytUpNext, "field 'lytUpNext'");
        target.lytUpNext = finder.castView(view, R.id.lytUpNext, "field 'lytUpNext'");

        view = finder.findRequiredView(source, R.id.prgOnAirLoading, "field 'prgOnAirLoading'");
        target.prgOnAirLoading = finder.castView(view, R.id.prgOnAirLoading, "field 'prgOnAirLoading'");

        view = finder.findRequiredView(source, R.id.skVolume, "field 'skVolume'");
        target.skVolume = finder.castView(view, R.id.skVolume, "field 'skVolume'");
    }

    /**
     * Mirrors inject field for field. Any field added to inject needs a matching null here, or the
     * holder keeps a reference to that view after reset.
     */
    @Override public void reset(T target) {
        target.imgOnAir = null;
        target.txtOnAirTitle = null;
        target.txtOnAirArtist = null;
        target.btnOnTheAir = null;
        target.btnNowPlaying = null;
        target.imgSongOverflow = null;
        target.imgNowPlayingOverflow = null;
        target.imgSong = null;
        target.front = null;
        target.txtSongTitle = null;
        target.txtSongArtist = null;
        target.imgOnAirControl = null;
        target.lytUpNext = null;
        target.prgOnAirLoading = null;
        target.skVolume = null;
    }
}
