/*
 * Fills a category row holder with its category label, story title, date, image and overlay views,
 * found by id, and nulls all five on reset.
 */
package au.com.prinovan.smoothfm.controller.adapter.category;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRCategoryAdapter$BaseViewHolder$$ViewInjector<T extends SRCategoryAdapter.BaseViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtVwCategory, "field 'txtVwCategory'");
        target.txtVwCategory = finder.castView(view, R.id.txtVwCategory, "field 'txtVwCategory'");
        view = finder.findRequiredView(source, R.id.txtVwStoryTitle, "field 'txtVwTitle'");
        target.txtVwTitle = finder.castView(view, R.id.txtVwStoryTitle, "field 'txtVwTitle'");
        view = finder.findRequiredView(source, R.id.txtVwDate, "field 'txtVwDate'");
        target.txtVwDate = finder.castView(view, R.id.txtVwDate, "field 'txtVwDate'");
        // castView checks the found view against the field's type, so imgVw needs an image view
        // under this id in the layout.
        view = finder.findRequiredView(source, R.id.imgVw, "field 'imgVw'");
        target.imgVw = finder.castView(view, R.id.imgVw, "field 'imgVw'");
        // The overlay field is a plain View, so no cast is needed and any view type with this id
        // fits.
        view = finder.findRequiredView(source, R.id.vwOverlay, "field 'vwOverlay'");
        target.vwOverlay = view;
    }

    @Override public void reset(T target) {
        target.txtVwCategory = null;
        target.txtVwTitle = null;
        target.txtVwDate = null;
        target.imgVw = null;
        target.vwOverlay = null;
    }
}
