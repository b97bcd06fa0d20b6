/*
 * Binds the six views of a song row onto a SRManageSongsItemAdapter.SongRowViewHolder by resource
 * id, and reset sets them back to null. The holder's constructor uses vwDivider, chexBx and
 * imgBtItemDelete right after its base constructor runs the injection. All six lookups must
 * therefore succeed first.
 */
package au.com.prinovan.smoothfm.controller.adapter.managesongs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRManageSongsItemAdapter$SongRowViewHolder$$ViewInjector<T extends SRManageSongsItemAdapter.SongRowViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each required lookup fails if the id is missing from the row; castView converts the view
		// to the field's type, and the description string names the field.
		view = finder.findRequiredView(source, R.id.imgSong, "field 'imgSong'");
		target.imgSong = finder.castView(view, R.id.imgSong, "field 'imgSong'");
		view = finder.findRequiredView(source, R.id.txtSongTitle, "field 'txtSongTitle'");
		target.txtSongTitle = finder.castView(view, R.id.txtSongTitle, "field 'txtSongTitle'");
		view = finder.findRequiredView(source, R.id.txtSongArtist, "field 'txtSongArtist'");
		target.txtSongArtist = finder.castView(view, R.id.txtSongArtist, "field 'txtSongArtist'");
		view = finder.findRequiredView(source, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
		target.imgBtItemDelete = finder.castView(view, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
		view = finder.findRequiredView(source, R.id.chexBx, "field 'chexBx'");
		target.chexBx = finder.castView(view, R.id.chexBx, "field 'chexBx'");
		view = finder.findRequiredView(source, R.id.vwDivider, "field 'vwDivider'");
		// vwDivider is a plain View, so it is assigned without castView.
		target.vwDivider = view;
	}

	/**
	 * Sets all six injected fields back to null.
	 */
	@Override public void reset(T target) {
		target.imgSong = null;
		target.txtSongTitle = null;
		target.txtSongArtist = null;
		target.imgBtItemDelete = null;
		target.chexBx = null;
		target.vwDivider = null;
	}
}
