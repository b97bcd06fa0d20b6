package au.com.prinovan.smoothfm.controller.fragment;

import android.os.Bundle;
import android.view.View;

import au.com.prinovan.smoothfm.controller.SRMainApplication;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. smoothApp is the same object as app, typed as the app's own
 * application class.
 */
public abstract class SRFragment extends BaseFragment {

    protected SRMainApplication smoothApp = SRMainApplication.getInstance();

    /**
     * Injects the views of every subclass, including those that don't inject in onCreateView.
     * Injecting again in a subclass that already did finds the same views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }
}
