/*
 * Binds the on-air fragment's recycler field from a root view: inject looks up the required view
 * by id and casts it into the target's field, and reset sets it back to null.
 */
package au.com.prinovan.smoothfm.controller.fragment.onair;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SROnAirFragment$$ViewInjector<T extends SROnAirFragment> implements ButterKnife.Injector<T> {
  /**
   * Runs when ButterKnife.inject is called; it fails when recyclerOnAir is missing from the
   * inflated layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerOnAir, "field 'recyclerOnAir'");
    target.recyclerOnAir = finder.castView(view, R.id.recyclerOnAir, "field 'recyclerOnAir'");
  }

  @Override public void reset(T target) {
    target.recyclerOnAir = null;
  }
}
