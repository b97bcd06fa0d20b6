/*
 * Binds the main activity's views on top of the base activity's bindings. inject looks up each
 * required view by id, casts it into the matching target field and attaches a debounced click
 * handler to the navigation header. reset nulls the same fields so the activity no longer holds
 * those views.
 */
package au.com.prinovan.smoothfm.controller.activity.main;

import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SRMainActivity$$ViewInjector<T extends SRMainActivity> extends SRActivity$$ViewInjector<T> {
  /**
   * Superclass injection runs first so the base activity's fields are bound before these. Each
   * findRequiredView call fails, quoting its description string, when the id is absent from the
   * source.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.listDrawer, "field 'listDrawer'");
    target.listDrawer = finder.castView(view, R.id.listDrawer, "field 'listDrawer'");
    view = finder.findRequiredView(source, R.id.lytMenu, "field 'lytMenu'");
    target.lytMenu = finder.castView(view, R.id.lytMenu, "field 'lytMenu'");
    view = finder.findRequiredView(source, R.id.imgVwNavHeadNowPlaying, "field 'imgVwNavHeadNowPlaying'");
    target.imgVwNavHeadNowPlaying = finder.castView(view, R.id.imgVwNavHeadNowPlaying, "field 'imgVwNavHeadNowPlaying'");
    view = finder.findRequiredView(source, R.id.lytNavHeaderWrapper, "field 'lytNavHeaderWrapper' and method 'menuNowPlaying'");
    target.lytNavHeaderWrapper = finder.castView(view, R.id.lytNavHeaderWrapper, "field 'lytNavHeaderWrapper'");
    // The listener goes on the found view itself, so a header click reaches menuNowPlaying with
    // that view as the argument. The debouncing base drops rapid repeat clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.menuNowPlaying(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imgVwToolbarLogo, "field 'imgVwToolbarLogo'");
    target.imgVwToolbarLogo = finder.castView(view, R.id.imgVwToolbarLogo, "field 'imgVwToolbarLogo'");
  }

  /**
   * Clears exactly the seven fields inject assigned, after the superclass has cleared its own.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.drawer = null;
    target.toolbar = null;
    target.listDrawer = null;
    target.lytMenu = null;
    target.imgVwNavHeadNowPlaying = null;
    target.lytNavHeaderWrapper = null;
    target.imgVwToolbarLogo = null;
  }
}
