/*
 * Binds the title text view and the check box of an alarm repeat-day row onto a holder's fields,
 * and clears both again on reset.
 */
package au.com.prinovan.smoothfm.controller.adapter.alarm;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRAlarmRepeatDaysAdapter$ViewHolder$$ViewInjector<T extends SRAlarmRepeatDaysAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A row layout without either id fails here with an error naming the field, when the
        // holder is created.
        view = finder.findRequiredView(source, R.id.txtVwTitle, "field 'txtVwTitle'");
        target.txtVwTitle = finder.castView(view, R.id.txtVwTitle, "field 'txtVwTitle'");
        view = finder.findRequiredView(source, R.id.chexBx, "field 'checkBx'");
        target.checkBx = finder.castView(view, R.id.chexBx, "field 'checkBx'");
    }

    @Override public void reset(T target) {
        target.txtVwTitle = null;
        target.checkBx = null;
    }
}
