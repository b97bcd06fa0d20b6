/*
 * Fills the six view fields of a favourite song row from the views under source, and reset nulls
 * all six. Five lookups are followed by a cast to the field's declared type. The divider field is
 * a plain View, so it takes the found view as it is. Each lookup is required, so the row layout
 * must contain every one of these ids.
 */
package au.com.prinovan.smoothfm.controller.adapter.favourites;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRFavouriteItemAdapter$SongRowViewHolder$$ViewInjector<T extends SRFavouriteItemAdapter.SongRowViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imgSong, "field 'imgSong'");
        target.imgSong = finder.castView(view, R.id.imgSong, "field 'imgSong'");
        view = finder.findRequiredView(source, R.id.txtSongTitle, "field 'txtSongTitle'");
        target.txtSongTitle = finder.castView(view, R.id.txtSongTitle, "field 'txtSongTitle'");
        view = finder.findRequiredView(source, R.id.txtSongArtist, "field 'txtSongArtist'");
        target.txtSongArtist = finder.castView(view, R.id.txtSongArtist, "field 'txtSongArtist'");
        view = finder.findRequiredView(source, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
        target.imgBtItemDelete = finder.castView(view, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
        view = finder.findRequiredView(source, R.id.imgSongOverflow, "field 'imgSongOverflow'");
        target.imgSongOverflow = finder.castView(view, R.id.imgSongOverflow, "field 'imgSongOverflow'");
        // No castView step is needed because vwDivider is declared as View.
        view = finder.findRequiredView(source, R.id.vwDivider, "field 'vwDivider'");
        target.vwDivider = view;
    }

    @Override
    public void reset(T target) {
        target.imgSong = null;
        target.txtSongTitle = null;
        target.txtSongArtist = null;
        target.imgBtItemDelete = null;
        target.imgSongOverflow = null;
        target.vwDivider = null;
    }
}
