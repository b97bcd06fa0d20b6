/*
 * Binds the main fragment's pager from the pagerHome id into homeViewPager and nulls it on reset;
 * findRequiredView throws if the id is missing from the layout.
 */
package au.com.prinovan.smoothfm.controller.fragment.main;

import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRMainFragment$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.fragment.main.SRMainFragment> implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.pagerHome, "field 'homeViewPager'");
    target.homeViewPager = finder.castView(view, R.id.pagerHome, "field 'homeViewPager'");
  }

  @Override public void reset(T target)
  {
    target.homeViewPager = null;
  }
}
