/*
 * Binds the podcast fragment's four view fields to views in an inflated layout and clears them
 * again. inject finds each view by id through the finder and casts it to the field's type. reset
 * sets all four fields back to null so the fragment keeps no views once they are torn down.
 */
package au.com.prinovan.smoothfm.controller.fragment.podcast;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.view.AimTextView;

public class SRPodcastFragment$$ViewInjector<T extends SRPodcastFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the layout has no view with this id, and the quoted field
    // description names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.txtVwPodcast, "field 'txtVwPodcast'");
    target.txtVwPodcast = finder.castView(view, R.id.txtVwPodcast, "field 'txtVwPodcast'");
    view = finder.findRequiredView(source, R.id.recyclerPodcast, "field 'recyclerPodcast'");
    target.recyclerPodcast = finder.castView(view, R.id.recyclerPodcast, "field 'recyclerPodcast'");
    view = finder.findRequiredView(source, R.id.txtErrorDialog, "field 'txtErrorDialog'");
    target.txtErrorDialog = finder.castView(view, R.id.txtErrorDialog, "field 'txtErrorDialog'");
    view = finder.findRequiredView(source, R.id.prgPodcast, "field 'prgPodcast'");
    target.prgPodcast = finder.castView(view, R.id.prgPodcast, "field 'prgPodcast'");
  }

  @Override public void reset(T target) {
    target.txtVwPodcast = null;
    target.recyclerPodcast = null;
    target.txtErrorDialog = null;
    target.prgPodcast = null;
  }
}
