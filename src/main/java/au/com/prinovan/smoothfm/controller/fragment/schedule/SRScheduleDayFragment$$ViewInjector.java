/*
 * Binds the schedule day fragment's recycler view field to the view with that id in an inflated
 * layout, failing when it is absent. reset nulls the field so the fragment drops the view.
 */
package au.com.prinovan.smoothfm.controller.fragment.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRScheduleDayFragment$$ViewInjector<T extends SRScheduleDayFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerScheduleDay, "field 'recyclerScheduleDay'");
    target.recyclerScheduleDay = finder.castView(view, R.id.recyclerScheduleDay, "field 'recyclerScheduleDay'");
  }

  @Override public void reset(T target) {
    target.recyclerScheduleDay = null;
  }
}
