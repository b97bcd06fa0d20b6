/*
 * Binds the social screen's views for SRSocialActivity. After the parent class binds its own
 * fields, it looks up the web view and progress bar by id and wires the close button to
 * close(View). reset clears those two fields again.
 */
package au.com.prinovan.smoothfm.controller.activity.social;

import android.view.View;

import butterknife.ButterKnife;

public class SRSocialActivity$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.activity.social.SRSocialActivity> extends au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.webVw, "field 'webVw'");
    target.webVw = finder.castView(view, au.com.prinovan.smoothfm.R.id.webVw, "field 'webVw'");
    view = finder.findRequiredView(source, android.R.id.progress, "field 'pBar'");
    target.pBar = finder.castView(view, android.R.id.progress, "field 'pBar'");
    // The close button is not stored in a field; only its debounced listener keeps a reference to
    // the target.
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtClose, "method 'close'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.close(p0);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.webVw = null;
    target.pBar = null;
  }
}
