/*
 * Binds the drawer row's ViewHolder fields to the views found by id in the given source, and
 * clears them again on reset. Each field is paired with a layout id and a description string used
 * in lookup errors.
 */
package au.com.prinovan.smoothfm.controller.adapter.navdrawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRNavigationDrawerAdapter$ViewHolder$$ViewInjector<T extends SRNavigationDrawerAdapter.ViewHolder> implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The "Required" lookup means a row layout without this id fails with the description
		// string instead of leaving a null field.
		view = finder.findRequiredView(source, R.id.lytRowWrapper, "field 'rowWrapperLyt'");
		target.rowWrapperLyt = finder.castView(view, R.id.lytRowWrapper, "field 'rowWrapperLyt'");
		view = finder.findRequiredView(source, R.id.imgVwIcon, "field 'navIconImgVw'");
		target.navIconImgVw = finder.castView(view, R.id.imgVwIcon, "field 'navIconImgVw'");
		view = finder.findRequiredView(source, R.id.txtVwTitle, "field 'navTextView'");
		target.navTextView = finder.castView(view, R.id.txtVwTitle, "field 'navTextView'");
		view = finder.findRequiredView(source, R.id.viewRowDivider, "field 'rowDividerView'");
		// The divider field is a plain View, so no cast is needed.
		target.rowDividerView = view;
		view = finder.findRequiredView(source, R.id.txtVwTag, "field 'txtVwTag'");
		target.txtVwTag = finder.castView(view, R.id.txtVwTag, "field 'txtVwTag'");
	}


	@Override
	public void reset(T target) {
		// Nulls every field that inject assigned, so the holder keeps no references to the unbound
		// row's views.
		target.rowWrapperLyt = null;
		target.navIconImgVw = null;
		target.navTextView = null;
		target.rowDividerView = null;
		target.txtVwTag = null;
	}

}
