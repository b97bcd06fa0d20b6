/*
 * Looks up the title, subtitle and check box views of an artist reminder row and stores them on
 * the holder; reset sets all three fields back to null.
 */
package au.com.prinovan.smoothfm.controller.adapter.artistreminders;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRArtistRemindersTimesAdapter$ViewHolder$$ViewInjector<T extends SRArtistRemindersTimesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtVwTitle, "field 'txtVwTitle'");
        target.txtVwTitle = finder.castView(view, R.id.txtVwTitle, "field 'txtVwTitle'");
        view = finder.findRequiredView(source, R.id.txtVwSubtitle, "field 'txtVwSubtitle'");
        target.txtVwSubtitle = finder.castView(view, R.id.txtVwSubtitle, "field 'txtVwSubtitle'");
        // The check box id here is chkBx, not the chexBx of the alarm row; a missing or wrongly
        // typed view throws when the holder is created.
        view = finder.findRequiredView(source, R.id.chkBx, "field 'checkBx'");
        target.checkBx = finder.castView(view, R.id.chkBx, "field 'checkBx'");
    }

    @Override public void reset(T target) {
        target.txtVwTitle = null;
        target.txtVwSubtitle = null;
        target.checkBx = null;
    }
}
