/*
 * Wires the schedule row's title, time, thumbnail and reminder views into a ViewHolder. inject
 * finds each view by resource id in the source view, casts it to the field type and stores it. It
 * fails with the quoted field name if an id is missing.
 */
package au.com.prinovan.smoothfm.controller.adapter.schedule;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

/**
 * The type bound ties this injector to SRScheduleDayAdapter.ViewHolder, whose package-visible
 * fields it writes directly.
 */
public class SRScheduleDayAdapter$ViewHolder$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.adapter.schedule.SRScheduleDayAdapter.ViewHolder>
    implements ButterKnife.Injector<T>
{

    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtShowTitle, "field 'txtShowTitle'");
    target.txtShowTitle = finder.castView(view, R.id.txtShowTitle, "field 'txtShowTitle'");
    view = finder.findRequiredView(source, R.id.txtShowTime, "field 'txtShowTime'");
    target.txtShowTime = finder.castView(view, R.id.txtShowTime, "field 'txtShowTime'");
    view = finder.findRequiredView(source, R.id.imgShowThumbnail, "field 'imgShowThumbnail'");
    target.imgShowThumbnail = finder.castView(view, R.id.imgShowThumbnail, "field 'imgShowThumbnail'");
    view = finder.findRequiredView(source, R.id.imgBtnSetReminder, "field 'imgBtnSetReminder'");
    target.imgBtnSetReminder = finder.castView(view, R.id.imgBtnSetReminder, "field 'imgBtnSetReminder'");
  }

    /**
     * Clears the four references that inject set, so they stay null until it runs again.
     */
    @Override public void reset(T target) {
    target.txtShowTitle = null;
    target.txtShowTime = null;
    target.imgShowThumbnail = null;
    target.imgBtnSetReminder = null;
  }
}
