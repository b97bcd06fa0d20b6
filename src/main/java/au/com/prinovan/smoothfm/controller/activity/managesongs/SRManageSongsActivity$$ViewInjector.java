/*
 * Binds the manage-songs screen's views and close handler onto an SRManageSongsActivity. inject
 * finds the list and empty-state layout by id and casts them into the target's fields, then
 * attaches a debouncing click listener that calls target.closeActivity. reset nulls both fields
 * after the parent injector's reset.
 */
package au.com.prinovan.smoothfm.controller.activity.managesongs;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRManageSongsActivity$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.activity.managesongs.SRManageSongsActivity> extends au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binding runs first, so inherited fields are bound before these.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyclerFavourites, "field 'recyclerFavourites'");
    target.recyclerFavourites = finder.castView(view, R.id.recyclerFavourites, "field 'recyclerFavourites'");
    view = finder.findRequiredView(source, R.id.lytNoFaves, "field 'lytNoFaves'");
    target.lytNoFaves = finder.castView(view, R.id.lytNoFaves, "field 'lytNoFaves'");
    // The close button gets only a listener and is not stored in a field.
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'closeActivity'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.closeActivity(p0);
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerFavourites = null;
    target.lytNoFaves = null;
  }
}
