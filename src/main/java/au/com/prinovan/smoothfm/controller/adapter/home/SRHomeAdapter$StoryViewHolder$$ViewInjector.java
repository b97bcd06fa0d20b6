/*
 * Binds the five story-row views onto a SRHomeAdapter.StoryViewHolder by looking each one up by
 * resource id in the source, and reset sets the same five fields back to null.
 */
package au.com.prinovan.smoothfm.controller.adapter.home;

import android.view.View;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRHomeAdapter$StoryViewHolder$$ViewInjector<T extends SRHomeAdapter.StoryViewHolder> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.vwOverlay, "field 'vwOverlay'");
		// vwOverlay is declared as a plain View, so the found view is assigned directly without
		// castView.
		target.vwOverlay = view;
		view = finder.findRequiredView(source, R.id.txtVwCategory, "field 'txtVwCategory'");
		target.txtVwCategory = finder.castView(view, R.id.txtVwCategory, "field 'txtVwCategory'");
		// The layout id txtVwStoryTitle is bound to the field txtVwTitle, and the description
		// names the field rather than the id.
		view = finder.findRequiredView(source, R.id.txtVwStoryTitle, "field 'txtVwTitle'");
		target.txtVwTitle = finder.castView(view, R.id.txtVwStoryTitle, "field 'txtVwTitle'");
		view = finder.findRequiredView(source, R.id.txtVwDate, "field 'txtVwDate'");
		target.txtVwDate = finder.castView(view, R.id.txtVwDate, "field 'txtVwDate'");
		view = finder.findRequiredView(source, R.id.imgVw, "field 'imgVw'");
		target.imgVw = finder.castView(view, R.id.imgVw, "field 'imgVw'");
	}

	/**
	 * Clears exactly the five fields that inject set.
	 */
	@Override public void reset(T target) {
		target.vwOverlay = null;
		target.txtVwCategory = null;
		target.txtVwTitle = null;
		target.txtVwDate = null;
		target.imgVw = null;
	}
}
