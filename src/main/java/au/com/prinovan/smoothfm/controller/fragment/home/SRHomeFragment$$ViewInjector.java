/*
 * Binds the home fragment's list view from its layout by id into recyclerBOTW and clears it on
 * reset; findRequiredView throws if the id is missing.
 */
package au.com.prinovan.smoothfm.controller.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRHomeFragment$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.fragment.home.SRHomeFragment> implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerBOTW, "field 'recyclerBOTW'");
    target.recyclerBOTW = finder.castView(view, R.id.recyclerBOTW, "field 'recyclerBOTW'");
  }

  @Override public void reset(T target)
  {
    target.recyclerBOTW = null;
  }
}
