/*
 * Binds the favourites screen's views and close handler onto an SRFavouritesActivity. inject finds
 * each required view by id in the source and casts it into the target's fields, then wires the
 * close button to target.close through a debouncing click listener. reset clears those fields
 * after the parent injector resets its own.
 */
package au.com.prinovan.smoothfm.controller.activity.favourites;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRFavouritesActivity$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.activity.favourites.SRFavouritesActivity> extends au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binding runs first, so inherited view fields are in place before this subclass
    // binds its own.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyclerFavourites, "field 'recyclerFavourites'");
    target.recyclerFavourites = finder.castView(view, R.id.recyclerFavourites, "field 'recyclerFavourites'");
    view = finder.findRequiredView(source, R.id.lytNoFaves, "field 'lytNoFaves'");
    target.lytNoFaves = finder.castView(view, R.id.lytNoFaves, "field 'lytNoFaves'");
    // The close button is looked up only to attach the listener, and no field keeps it.
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'close'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.close(p0);
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerFavourites = null;
    target.lytNoFaves = null;
  }
}
