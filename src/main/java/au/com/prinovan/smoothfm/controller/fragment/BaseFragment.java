/*
 * Base for fragments that host child fragments in the content frame and switch between them by
 * string tag. Subclasses supply a tag-to-class map, read once in the constructor. getFragment
 * reuses the child already registered under a tag, or builds one through that class's static
 * newInstance(Bundle). changeFragment detaches the current child, attaches or adds the new one,
 * and commits. All of this goes through one pending transaction that ensureTransaction opens and
 * commitTransactions clears. The child fragment manager is fetched in onAttach, so these calls
 * need the fragment attached first.
 */
package au.com.prinovan.smoothfm.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;

import com.renvolia.framework.controller.MainApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Its pending callbacks and messages are all dropped when an enter animation ends.
     */
    private final Handler mDrawerHandler = new Handler();

    protected MainApplication app = MainApplication.getInstance();
    protected FragmentActivity activityCntx;
	
	private Map<String, Class> fragmentClasses;
    
	/**
	 * True only between the start and end of an enter animation; exit animations never change it.
	 */
	protected boolean animating;
	
    protected View rootView;

    public BaseFragment() {
        // The abstract getFragmentClasses runs from this constructor, before a subclass's own
        // field initialisers, so implementations must not depend on the subclass's instance
        // fields.
        fragmentClasses = getFragmentClasses();
    }

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		// A zero resource means no custom animation was requested, and null leaves the default
		// handling in place.
		if (nextAnim == 0) {
			return null;
		}        
        
		Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		
        // Only enter animations get a listener, so animating and enterAnimationEnded track
        // entering alone.
        if (enter) {

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animating = false;
                    mDrawerHandler.removeCallbacksAndMessages(null);

                    enterAnimationEnded();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
		
		return anim;
	}

    /**
     * Hook for subclasses; empty by default, called after the enter animation finishes.
     */
    protected void enterAnimationEnded() {
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // activityCntx is set here, so it stays null until the view is created; subclasses that
        // override this must set it themselves or call super.
        activityCntx = getActivity();
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
	}

	@Override
	public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A failure here is only printed, and mFragmentManager keeps its previous value.
            mFragmentManager = getChildFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	protected boolean shouldShowTabs() {
		return false;
	}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public abstract Map<String, Class> getFragmentClasses();
    
    /**
     * animation needs at least two entries, enter then exit, and they apply only when a new
     * transaction is opened; arrays passed while one is already pending are ignored until it is
     * committed.
     */
    protected FragmentTransaction ensureTransaction(final int[] animation) {

        if(mFragmentTransaction == null){
            mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(animation[0], animation[1]);
        }

        return mFragmentTransaction;
    }
	
	protected boolean changeFragment(final String tag, final Fragment f, final boolean addToBackStack, final int[] animation, 
			final Bundle args) {
	    
	    // On the first switch there is no current tag, so nothing is detached. Asking for the tag
	    // already shown returns false and commits nothing.
	    if(mCurrentFragmentTag != null) {
	        
	        if(tag.equals(mCurrentFragmentTag)) {
	            return false;
	        }
	        // The detach and the following attach go into the same transaction, so they commit
	        // together.
	        detachFragment(getFragment(mCurrentFragmentTag, args), animation);
	    }
	    
	    attachFragment(R.id.content_frame, f, tag, addToBackStack, animation);
	    
	    // Set again here because attachFragment leaves the tag unchanged when the fragment is
	    // already added and attached.
	    mCurrentFragmentTag = tag;
	    commitTransactions();

        return true;
	}
	
	/**
	 * Used to show the fragment. Determine whether a new instance of the fragment should be created or a instance previously created.
	 */
	protected Fragment getFragment(final String tag, final Bundle args) {
	    
	    // An instance the manager already holds under this tag is reused, keeping its state.
	    Fragment f = mFragmentManager.findFragmentByTag(tag);
	    if (f == null) {
	        
	        if(fragmentClasses.containsKey(tag)) {
	            Class fragmentClass = fragmentClasses.get(tag);
	            
	            try {
	                final Method fragmentNewInstance = fragmentClass.getMethod("newInstance", Bundle.class);
	                // newInstance is invoked with a null receiver, so it must be static, take one
	                // Bundle and return a BaseFragment. Reflection failures are printed and f
	                // stays null.
	                f = (BaseFragment) fragmentNewInstance.invoke(null, args);
	                
	            } catch (NoSuchMethodException e) {
	                e.printStackTrace();
	            } catch (InvocationTargetException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	            
	        } else {
	            try {
                    // An unregistered tag is thrown and caught at once, only to print the stack
                    // trace, and null is returned.
                    throw new FragmentNotFoundException("The requested fragment could not found within this application. Please register the fragment in UTV activity with the fragmentClasses HashMap");
                } catch (FragmentNotFoundException e) {
                    e.printStackTrace();
                }
	        }
	    }
	    
	    return f;
	}

    /**
	 * Adds the fragment to the layout specified. 
	 * If you want to add multiple fragments you must add them before calling {@link #commitTransactions()} 
	 */
	protected Fragment attachFragment(final int layout, final Fragment f, final String tag, final boolean addToBackStack, final int[] animation) {
		if (f != null) {

            ensureTransaction(animation);

            // The back stack entry is named after the outgoing tag, since mCurrentFragmentTag has
            // not been updated yet.
            if (addToBackStack)
                mFragmentTransaction.addToBackStack(mCurrentFragmentTag);

			// A detached fragment is reattached, a fragment not yet added is added, and one
			// already added and attached queues nothing.
			if (f.isDetached()) {
				mFragmentTransaction.attach(f);
				mCurrentFragmentTag = tag;
			} else if(!f.isAdded()) {
                mFragmentTransaction.add(layout, f, tag);
                mCurrentFragmentTag = tag;
			}
		}
		return f;
	}

    protected void detachFragment(final Fragment f, final int[] animation) {
        // Null or already detached fragments add nothing to the transaction.
        if (f != null && !f.isDetached()) {

            ensureTransaction(animation);

            mFragmentTransaction.detach(f);
        }
    }

    protected void commitTransactions() {
        // An empty transaction is neither committed nor cleared, so it stays pending with its
        // original animations.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            // Clearing the field makes the next ensureTransaction open a fresh transaction.
            mFragmentTransaction = null;
        }
    }

	protected boolean supportsViewElevation() {
		// View elevation is available from API 21 (Lollipop).
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views injected into this fragment so none outlive the destroyed view.
        ButterKnife.reset(this);
        rootView = null;
    }
	
	/**
	 * Used only inside getFragment, to report a tag that has no registered class.
	 */
	class FragmentNotFoundException extends Exception {

		public FragmentNotFoundException() { super(); }
		public FragmentNotFoundException(String message) { super(message); }
	}
	
	private FragmentManager mFragmentManager;

	/**
	 * The pending transaction shared by attach, detach and commit; null when none is open.
	 */
	private FragmentTransaction mFragmentTransaction;

	/**
	 * Tag of the child last attached or added; null until the first switch.
	 */
	private String mCurrentFragmentTag;   

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
