/*
 * Wires the podcast row's four views into a BaseViewHolder. inject looks up each view by its
 * resource id in the source view, casts it to the field's type and stores it. reset clears the
 * same fields to null. findRequiredView fails with the quoted field name when an id is absent from
 * the row layout.
 */
package au.com.prinovan.smoothfm.controller.adapter.podcast;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class PodcastAdapter$BaseViewHolder$$ViewInjector<T extends au.com.prinovan.smoothfm.controller.adapter.podcast.PodcastAdapter.BaseViewHolder>
    implements ButterKnife.Injector<T>
{

    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrapPodcastRow, "field 'wrapPodcastRow'");
    target.wrapPodcastRow = finder.castView(view, R.id.wrapPodcastRow, "field 'wrapPodcastRow'");
    view = finder.findRequiredView(source, R.id.imgPodcast, "field 'imgPodcast'");
    target.imgPodcast = finder.castView(view, R.id.imgPodcast, "field 'imgPodcast'");
    view = finder.findRequiredView(source, R.id.txtPodcast, "field 'txtPodcast'");
    target.txtPodcast = finder.castView(view, R.id.txtPodcast, "field 'txtPodcast'");
    view = finder.findRequiredView(source, R.id.imgPlayStopButton, "field 'imgPlayStopButton'");
    target.imgPlayStopButton = finder.castView(view, R.id.imgPlayStopButton, "field 'imgPlayStopButton'");
  }

    /**
     * Drops the holder's four view references, so they stay null until inject runs again.
     */
    @Override public void reset(T target) {
    target.wrapPodcastRow = null;
    target.imgPodcast = null;
    target.txtPodcast = null;
    target.imgPlayStopButton = null;
  }
}
