/*
 * Binds the home header row's four views onto a SRHomeAdapter.HeaderViewHolder and clears them
 * again. inject looks each view up by resource id in the source and stores it in the matching
 * field; the holder's fields can only be used after inject has run. reset sets each of the same
 * four fields back to null.
 */
package au.com.prinovan.smoothfm.controller.adapter.home;

import android.view.View;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRHomeAdapter$HeaderViewHolder$$ViewInjector<T extends SRHomeAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the id is absent from the source, and the description string
		// names the field in that failure; castView then converts the found view to the field's
		// declared type.
		view = finder.findRequiredView(source, R.id.imgOnAirBox, "field 'imgOnAirBox'");
		target.imgOnAirBox = finder.castView(view, R.id.imgOnAirBox, "field 'imgOnAirBox'");
		view = finder.findRequiredView(source, R.id.txtOnAirSongTitle, "field 'txtOnAirSongTitle'");
		target.txtOnAirSongTitle = finder.castView(view, R.id.txtOnAirSongTitle, "field 'txtOnAirSongTitle'");
		view = finder.findRequiredView(source, R.id.txtOnAirSongArtist, "field 'txtOnAirSongArtist'");
		target.txtOnAirSongArtist = finder.castView(view, R.id.txtOnAirSongArtist, "field 'txtOnAirSongArtist'");
		view = finder.findRequiredView(source, R.id.imgNowPlayingOnAir, "field 'imgNowPlayingOnAir'");
		target.imgNowPlayingOnAir = finder.castView(view, R.id.imgNowPlayingOnAir, "field 'imgNowPlayingOnAir'");
	}

	/**
	 * Undoes inject so the holder stops referencing the row's views.
	 */
	@Override public void reset(T target) {
		target.imgOnAirBox = null;
		target.txtOnAirSongTitle = null;
		target.txtOnAirSongArtist = null;
		target.imgNowPlayingOnAir = null;
	}
}
