/*
 * Binds the five view fields of a song row holder to the views with the same ids in the source,
 * and clears them again. Each lookup is required, so a row layout missing imgSong, txtSongTitle,
 * txtSongArtist, imgSongOverflow or front fails when the holder is built. reset nulls exactly the
 * same five fields.
 */
package au.com.prinovan.smoothfm.controller.adapter.onair;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SROnAirItemAdapter$SongRowViewHolder$$ViewInjector<T extends SROnAirItemAdapter.SongRowViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {        View view;
        view = finder.findRequiredView(source, R.id.imgSong, "field 'imgSong'");
        target.imgSong = finder.castView(view, R.id.imgSong, "field 'imgSong'");

        view = finder.findRequiredView(source, R.id.txtSongTitle, "field 'txtSongTitle'");
        target.txtSongTitle = finder.castView(view, R.id.txtSongTitle, "field 'txtSongTitle'");

        view = finder.findRequiredView(source, R.id.txtSongArtist, "field 'txtSongArtist'");
        target.txtSongArtist = finder.castView(view, R.id.txtSongArtist, "field 'txtSongArtist'");

        view = finder.findRequiredView(source, R.id.imgSongOverflow, "field 'imgSongOverflow'");
        target.imgSongOverflow = finder.castView(view, R.id.imgSongOverflow, "field 'imgSongOverflow'");

        // front is cast to ViewGroup because SongRowViewHolder declares it as one and sets its
        // background right after injection.
        view = finder.findRequiredView(source, R.id.front, "field 'front'");
        target.front = finder.castView(view, R.id.front, "field 'front'");
    }

    @Override public void reset(T target) {
        target.imgSong = null;
        target.txtSongTitle = null;
        target.txtSongArtist = null;
        target.imgSongOverflow = null;
        target.front = null;
    }
}
