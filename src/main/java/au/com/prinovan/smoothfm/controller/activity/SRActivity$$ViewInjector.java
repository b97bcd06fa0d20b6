/*
 * Binds the views of an SRActivity layout to its fields and clears them again. inject looks up
 * each id in the source through the finder and casts it to the field's type. Every view except the
 * toolbar divider is optional, so a layout without one leaves that field null. reset sets all
 * eight fields back to null.
 */
package au.com.prinovan.smoothfm.controller.activity;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class  SRActivity$$ViewInjector<T extends SRActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.prgBuffering, null);
    target.prgBuffering = finder.castView(view, R.id.prgBuffering, "field 'prgBuffering'");
    // The divider is the one required lookup, so the finder reports an error when the layout has
    // no view with this id, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.vwToolbarDivider, "field 'vwToolbarDivider'");
    target.vwToolbarDivider = view;
    view = finder.findOptionalView(source, R.id.lytPodcastHeader, null);
    target.lytPodcastHeader = finder.castView(view, R.id.lytPodcastHeader, "field 'lytPodcastHeader'");
    view = finder.findOptionalView(source, R.id.skProgress, null);
    target.skProgress = finder.castView(view, R.id.skProgress, "field 'skProgress'");
    view = finder.findOptionalView(source, R.id.txtProgress, null);
    target.txtProgress = finder.castView(view, R.id.txtProgress, "field 'txtProgress'");
    view = finder.findOptionalView(source, R.id.txtDuration, null);
    target.txtDuration = finder.castView(view, R.id.txtDuration, "field 'txtDuration'");
    view = finder.findOptionalView(source, R.id.btnPlayerPlayStop, null);
    // The id and the field name differ here: the view with id btnPlayerPlayStop is stored in
    // btnPlayerHeaderPlayStop.
    target.btnPlayerHeaderPlayStop = finder.castView(view, R.id.btnPlayerPlayStop, "field 'btnPlayerHeaderPlayStop'");
    view = finder.findOptionalView(source, R.id.lytHeader, null);
    target.lytHeader = finder.castView(view, R.id.lytHeader, "field 'lytHeader'");
  }

  /**
   * Drops the references to every view that inject set.
   */
  @Override public void reset(T target) {
    target.prgBuffering = null;
    target.vwToolbarDivider = null;
    target.lytPodcastHeader = null;
    target.skProgress = null;
    target.txtProgress = null;
    target.txtDuration = null;
    target.btnPlayerHeaderPlayStop = null;
    target.lytHeader = null;
  }
}
