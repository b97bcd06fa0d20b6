/*
 * Binds the alarm screen's seven widgets and five click targets onto an SRAlarmActivity, on top of
 * the binding its parent injector does for SRActivity. inject resolves each id in source through
 * the Finder and stores the cast view in the matching target field. It then hooks the row and
 * close-button views to DebouncingOnClickListener wrappers that forward to the target's handler
 * methods. reset undoes only the field assignments, after the parent's reset, and leaves the click
 * listeners on the views.
 */
package au.com.prinovan.smoothfm.controller.activity.alarm;

import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;


public class SRAlarmActivity$$ViewInjector<T extends SRAlarmActivity> extends SRActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first, so fields that SRActivity declares are bound before the
    // alarm-specific ones.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from source, and the quoted description names
    // the field in that error; castView reuses it if the view has the wrong type.
    view = finder.findRequiredView(source, R.id.swAlarm, "field 'swAlarm'");
    target.swAlarm = finder.castView(view, R.id.swAlarm, "field 'swAlarm'");
    view = finder.findRequiredView(source, R.id.swAlarmSnoose, "field 'swAlarmSnooze'");
    target.swAlarmSnooze = finder.castView(view, R.id.swAlarmSnoose, "field 'swAlarmSnooze'");
    view = finder.findRequiredView(source, R.id.txtVwTimeTitle, "field 'txtVwTimeTitle'");
    target.txtVwTimeTitle = finder.castView(view, R.id.txtVwTimeTitle, "field 'txtVwTimeTitle'");
    view = finder.findRequiredView(source, R.id.txtVwTime, "field 'txtVwTime'");
    target.txtVwTime = finder.castView(view, R.id.txtVwTime, "field 'txtVwTime'");
    view = finder.findRequiredView(source, R.id.txtVwSnooze, "field 'txtVwSnooze'");
    target.txtVwSnooze = finder.castView(view, R.id.txtVwSnooze, "field 'txtVwSnooze'");
    view = finder.findRequiredView(source, R.id.txtVwRepeat, "field 'txtVwRepeat'");
    target.txtVwRepeat = finder.castView(view, R.id.txtVwRepeat, "field 'txtVwRepeat'");
    view = finder.findRequiredView(source, R.id.txtVwRepeatDays, "field 'txtVwRepeatDays'");
    target.txtVwRepeatDays = finder.castView(view, R.id.txtVwRepeatDays, "field 'txtVwRepeatDays'");
    // The row views are looked up only to attach click handling and are not kept in any field, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.lytAlarmTimeRow, "method 'onAlarmTimeClick'");
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap runs onAlarmTimeClick only
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAlarmTimeClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lytShowReminderRow, "method 'onShowReminderRowClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onShowReminderRowClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lytArtistReminderRow, "method 'onArtistReminderRowClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onArtistReminderRowClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lytRepeatRow, "method 'onRepeatRowClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRepeatRowClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imgBtClose, "method 'closeActivity'");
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
    super.reset(target);

    // Only the seven view fields are nulled; the anonymous listeners still hold target for as long
    // as the views keep them.
    target.swAlarm = null;
    target.swAlarmSnooze = null;
    target.txtVwTimeTitle = null;
    target.txtVwTime = null;
    target.txtVwSnooze = null;
    target.txtVwRepeat = null;
    target.txtVwRepeatDays = null;
  }
}
