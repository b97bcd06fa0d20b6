/*
 * Binds each view field of a reminder row holder to the child view with the matching id, and
 * clears those fields again when the holder is released.
 */
package au.com.prinovan.smoothfm.controller.adapter.showreminders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRShowRemindersAdapter$ViewHolder$$ViewInjector<T extends SRShowRemindersAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when no view with this id exists, and the message
    // names the field, so a row layout lacking any of these five ids fails when the holder is
    // built.
    view = finder.findRequiredView(source, R.id.txtVwShowTitle, "field 'txtVwShowTitle'");
    // castView converts the found view to the field's declared type.
    target.txtVwShowTitle = finder.castView(view, R.id.txtVwShowTitle, "field 'txtVwShowTitle'");
    view = finder.findRequiredView(source, R.id.ckBxShowReminder, "field 'ckBxShowReminder'");
    target.ckBxShowReminder = finder.castView(view, R.id.ckBxShowReminder, "field 'ckBxShowReminder'");
    view = finder.findRequiredView(source, R.id.front, "field 'front'");
    target.front = finder.castView(view, R.id.front, "field 'front'");
    view = finder.findRequiredView(source, R.id.lytReminderRow, "field 'lytReminderRow'");
    target.lytReminderRow = finder.castView(view, R.id.lytReminderRow, "field 'lytReminderRow'");
    view = finder.findRequiredView(source, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
    target.imgBtItemDelete = finder.castView(view, R.id.imgBtItemDelete, "field 'imgBtItemDelete'");
  }

  /**
   * Nulls all five fields so the holder keeps no references to views once it is reset.
   */
  @Override
  public void reset(T target) {
    target.txtVwShowTitle = null;
    target.ckBxShowReminder = null;
    target.front = null;
    target.lytReminderRow = null;
    target.imgBtItemDelete = null;
  }
}
