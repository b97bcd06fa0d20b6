/*
 * Binds the web view screen's views for SRWebViewActivity. After the parent class binds its
 * fields, inject looks up six views by id and casts them into the target's fields. It then
 * attaches debounced click listeners to six buttons, forwarding to the share, refresh, back,
 * forward, close and open-in-browser methods. reset nulls those six fields so the activity no
 * longer holds its views; the button listeners are not cleared there.
 */
package au.com.prinovan.smoothfm.controller.activity.webview;

import android.view.View;

import butterknife.ButterKnife;

public class SRWebViewActivity$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity> extends au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings run first, so this class adds to what SRActivity binds rather than replacing
    // it.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with an exception naming the field when the id is missing from the
    // view hierarchy, rather than leaving a null field.
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.webVw, "field 'webVw'");
    // castView converts to the field's declared type, here WebView, and reports the field name if
    // the view is of another type.
    target.webVw = finder.castView(view, au.com.prinovan.smoothfm.R.id.webVw, "field 'webVw'");
    view = finder.findRequiredView(source, android.R.id.progress, "field 'pBar'");
    target.pBar = finder.castView(view, android.R.id.progress, "field 'pBar'");
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgMainLogo, "field 'imgMainLogo'");
    target.imgMainLogo = finder.castView(view, au.com.prinovan.smoothfm.R.id.imgMainLogo, "field 'imgMainLogo'");
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.lytPlayerControls, "field 'lytPlayerControls'");
    target.lytPlayerControls = finder.castView(view, au.com.prinovan.smoothfm.R.id.lytPlayerControls, "field 'lytPlayerControls'");
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.lytEventNotifications, "field 'lytEventNotifications'");
    target.lytEventNotifications = finder.castView(view, au.com.prinovan.smoothfm.R.id.lytEventNotifications, "field 'lytEventNotifications'");
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.swcNotifications, "field 'swcNotifications'");
    target.swcNotifications = finder.castView(view, au.com.prinovan.smoothfm.R.id.swcNotifications, "field 'swcNotifications'");
    // Only the share button's handler takes no arguments, so the clicked view is dropped here.
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtShare, "method 'webViewShare'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.webViewShare();
        }
      });
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtRefresh, "method 'webVwRefresh'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.webVwRefresh(p0);
        }
      });
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtBack, "method 'webViewBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.webViewBack(p0);
        }
      });
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtForward, "method 'webViewForward'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.webViewForward(p0);
        }
      });
    // Like the other buttons, close is not kept in a field; only its listener refers to the
    // target.
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtClose, "method 'close'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.close(p0);
        }
      });
    view = finder.findRequiredView(source, au.com.prinovan.smoothfm.R.id.imgBtOpenInBrowser, "method 'openInBrowser'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openInBrowser(p0);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only the fields set in inject are cleared; the parent's reset above handles its own.
    target.webVw = null;
    target.pBar = null;
    target.imgMainLogo = null;
    target.lytPlayerControls = null;
    target.lytEventNotifications = null;
    target.swcNotifications = null;
  }
}
