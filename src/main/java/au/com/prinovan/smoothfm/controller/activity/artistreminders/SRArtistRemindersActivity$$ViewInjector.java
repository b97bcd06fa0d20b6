/*
 * Binds the artist-reminders screen's views into the activity's fields and wires its close button,
 * after the parent injector has bound the views it inherits. inject looks up each view by resource
 * id in the source, with findRequiredView failing if the layout lacks it, then casts it to the
 * field's type and assigns it. reset later clears the same fields so the activity no longer holds
 * those views.
 */
package au.com.prinovan.smoothfm.controller.activity.artistreminders;

import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SRArtistRemindersActivity$$ViewInjector<T extends SRArtistRemindersActivity> extends SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first, so inherited fields are bound before this screen's own views.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.lytSongRemindersEnabledWrap, "field 'lytSongRemindersEnabledWrap'");
    target.lytSongRemindersEnabledWrap = finder.castView(view, R.id.lytSongRemindersEnabledWrap, "field 'lytSongRemindersEnabledWrap'");
    view = finder.findRequiredView(source, R.id.txtSongRemindersTitle, "field 'txtSongRemindersTitle'");
    target.txtSongRemindersTitle = finder.castView(view, R.id.txtSongRemindersTitle, "field 'txtSongRemindersTitle'");
    view = finder.findRequiredView(source, R.id.txtSongRemindersEnabledValue, "field 'txtSongRemindersEnabledValue'");
    target.txtSongRemindersEnabledValue = finder.castView(view, R.id.txtSongRemindersEnabledValue, "field 'txtSongRemindersEnabledValue'");
    view = finder.findRequiredView(source, R.id.swhSongRemindersEnabled, "field 'swhSongRemindersEnabled'");
    target.swhSongRemindersEnabled = finder.castView(view, R.id.swhSongRemindersEnabled, "field 'swhSongRemindersEnabled'");
    view = finder.findRequiredView(source, R.id.lytManageSongs, "field 'lytManageSongs'");
    target.lytManageSongs = finder.castView(view, R.id.lytManageSongs, "field 'lytManageSongs'");
    view = finder.findRequiredView(source, R.id.recyclerArtistReminders, "field 'recyclerArtistReminders'");
    target.recyclerArtistReminders = finder.castView(view, R.id.recyclerArtistReminders, "field 'recyclerArtistReminders'");
    // The close button is looked up only to attach a listener and is never stored in a field, so
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'closeActivity'");
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap calls closeActivity
    // once rather than twice.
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
    // The six nulls below mirror the six fields bound in inject. Any field added there needs a
    // matching null here, or the activity keeps a reference to that view.
    super.reset(target);

    target.lytSongRemindersEnabledWrap = null;
    target.txtSongRemindersTitle = null;
    target.txtSongRemindersEnabledValue = null;
    target.swhSongRemindersEnabled = null;
    target.lytManageSongs = null;
    target.recyclerArtistReminders = null;
  }
}
