/*
 * Binds the three views of a station row into a SRChangeStationAdapter.ViewHolder and clears them
 * again. inject finds each id under source as a required view and casts it to the field's type.
 * reset nulls the same fields.
 */
package au.com.prinovan.smoothfm.controller.adapter.changestation;

import android.view.View;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

public class SRChangeStationAdapter$ViewHolder$$ViewInjector<T extends SRChangeStationAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each field is found, then cast, in the same order as the fields are declared.
        view = finder.findRequiredView(source, R.id.txtStationTitle, "field 'txtStationTitle'");
        target.txtStationTitle = finder.castView(view, R.id.txtStationTitle, "field 'txtStationTitle'");
        view = finder.findRequiredView(source, R.id.txtStationRegion, "field 'txtStationRegion'");
        target.txtStationRegion = finder.castView(view, R.id.txtStationRegion, "field 'txtStationRegion'");
        view = finder.findRequiredView(source, R.id.imgNowPlaying, "field 'imgNowPlaying'");
        target.imgNowPlaying = finder.castView(view, R.id.imgNowPlaying, "field 'imgNowPlaying'");
    }

    /**
     * Nulling these fields drops the holder's references to the row's views.
     */
    @Override
    public void reset(T target) {
        target.txtStationTitle = null;
        target.txtStationRegion = null;
        target.imgNowPlaying = null;
    }
}
