/*
 * Binds the change-station screen's recycler view into its activity field and sends close-button
 * clicks to closeActivity, after the parent injector has handled the views it inherits. reset
 * nulls that one recycler field, so the activity stops holding the view.
 */
package au.com.prinovan.smoothfm.controller.activity.changestation;

import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SRChangeStationActivity$$ViewInjector<T extends SRChangeStationActivity> extends SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyChangeStation, "field 'recyChangeStation'");
    target.recyChangeStation = finder.castView(view, R.id.recyChangeStation, "field 'recyChangeStation'");
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'closeActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeActivity(p0);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // This is the only field set in inject; the close button was never stored.
    target.recyChangeStation = null;
  }
}
