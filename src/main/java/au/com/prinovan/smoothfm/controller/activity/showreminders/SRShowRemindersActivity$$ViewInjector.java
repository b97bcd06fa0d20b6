/*
 * Binds the show-reminders screen's views and click handlers onto an SRShowRemindersActivity.
 * inject fills the list, empty layout, switch and status text fields from the source by id. It
 * attaches debouncing click listeners to the switch, which calls showRemindersSwitchClick, and to
 * the close button, which calls closeActivity. reset nulls the four view fields after the parent
 * reset.
 */
package au.com.prinovan.smoothfm.controller.activity.showreminders;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRShowRemindersActivity$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.activity.showreminders.SRShowRemindersActivity> extends au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recyclerShowReminders, "field 'recyclerShowReminders'");
    target.recyclerShowReminders = finder.castView(view, R.id.recyclerShowReminders, "field 'recyclerShowReminders'");
    view = finder.findRequiredView(source, R.id.lytNoReminders, "field 'lytNoReminders'");
    target.lytNoReminders = finder.castView(view, R.id.lytNoReminders, "field 'lytNoReminders'");
    // The switch is both a field and a click target, so this one lookup serves the cast below and
    // the listener.
    view = finder.findRequiredView(source, R.id.swShowReminders, "field 'swShowReminders' and method 'showRemindersSwitchClick'");
    target.swShowReminders = finder.castView(view, R.id.swShowReminders, "field 'swShowReminders'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // The clicked view is cast to Switch before it is passed, to match
        // showRemindersSwitchClick's parameter type.
        target.showRemindersSwitchClick(finder.<android.widget.Switch>castParam(p0, "doClick", 0, "showRemindersSwitchClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.txtReminderEnable, "field 'txtReminderEnable'");
    target.txtReminderEnable = finder.castView(view, R.id.txtReminderEnable, "field 'txtReminderEnable'");
    // The close button is found only to attach its listener.
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'closeActivity'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.closeActivity(p0);
      }
    });
  }

  @Override public void reset(T target) {
    // The parent reset runs first, then this subclass's four fields are cleared, so a reset target
    // holds none of these views.
    super.reset(target);

    target.recyclerShowReminders = null;
    target.lytNoReminders = null;
    target.swShowReminders = null;
    target.txtReminderEnable = null;
  }
}
