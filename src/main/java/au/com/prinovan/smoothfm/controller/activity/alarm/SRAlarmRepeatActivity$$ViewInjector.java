/*
 * Binds the repeat-day screen's RecyclerView into SRAlarmRepeatActivity.recyclerView and routes
 * debounced close-button clicks to closeActivity, after the parent injector has bound the
 * SRActivity fields. reset clears only recyclerView.
 */
package au.com.prinovan.smoothfm.controller.activity.alarm;

import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SRAlarmRepeatActivity$$ViewInjector<T extends SRAlarmRepeatActivity> extends SRActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyclerViewTags, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerViewTags, "field 'recyclerView'");
    // The close button is looked up only to attach its listener; no field keeps it, so the
    // listener remains after reset.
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

    target.recyclerView = null;
  }
}
