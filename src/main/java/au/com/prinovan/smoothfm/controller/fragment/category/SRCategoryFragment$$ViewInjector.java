/*
 * Binds the category fragment's title text, header layout and list from its inflated layout into
 * the fragment's fields, and clears them again.
 */
package au.com.prinovan.smoothfm.controller.fragment.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRCategoryFragment$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.fragment.category.SRCategoryFragment> implements ButterKnife.Injector<T>
{
  /**
   * Each view is found by id with findRequiredView, which throws if the id is absent, and is then
   * cast to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.txtVwCategory, "field 'txtVwCategory'");
    target.txtVwCategory = finder.castView(view, R.id.txtVwCategory, "field 'txtVwCategory'");
    view = finder.findRequiredView(source, R.id.lytHeader, "field 'lytHeader'");
    target.lytHeader = finder.castView(view, R.id.lytHeader, "field 'lytHeader'");
    view = finder.findRequiredView(source, R.id.recyclerCategory, "field 'recyclerCategory'");
    target.recyclerCategory = finder.castView(view, R.id.recyclerCategory, "field 'recyclerCategory'");
  }

  /**
   * Nulls the same three fields that inject set, so the fragment keeps no references to views it
   * no longer shows.
   */
  @Override public void reset(T target)
  {
    target.txtVwCategory = null;
    target.lytHeader = null;
    target.recyclerCategory = null;
  }
}
