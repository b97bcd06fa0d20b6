/*
 * Hosts one swappable fragment in R.id.content_frame for subclass activities, which supply a map
 * from tag strings to fragment classes. loadFragment uses each class's toString() as its tag, so
 * the map keys must be in that form. changeFragment then hides the current fragment and shows the
 * new one inside one pending transaction, which is kept in mFragmentTransaction, opened lazily by
 * ensureTransaction and committed and cleared by commitTransactions. A back stack listener resyncs
 * the current fragment and tag after back navigation.
 */
package au.com.prinovan.smoothfm.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.fragment.BaseFragment;

import butterknife.ButterKnife;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.FrameworkActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class BaseActivity extends FrameworkActivity {

    protected MainApplication app;
    /**
     * Two entries, used as the enter and exit animations when a caller passes none or too few.
     */
    protected int[] defaultAnim = new int[]{R.anim.fade_in_short,R.anim.fade_out_short};

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * The pending transaction, or null when none is open; attach, detach and remove all add to it
     * until commitTransactions runs.
     */
    private FragmentTransaction mFragmentTransaction;

    protected String mCurrentFragmentTag;
    protected Fragment mCurrentFragment;
    private Map<String, Class> fragmentClasses;

    class FragmentNotFoundException extends Exception {
        public FragmentNotFoundException() {
        }
        public FragmentNotFoundException(String message) {
            super(message);
        }
    }
    public abstract Map<String, Class> getFragmentClasses();

    public void closeMenu() {
    }

    public void openMenu() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MainApplication.getInstance();
        // Read once here; getFragment needs this map whenever a tag has no live fragment in the
        // manager.
        fragmentClasses = getFragmentClasses();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // After a push or pop, the fragment now in the content frame becomes current, and its
            // tag is rebuilt in the same class-string form that loadFragment uses.
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fr != null) {
                mCurrentFragment = fr;
                mCurrentFragmentTag = mCurrentFragment.getClass().toString();
            }
        }
    };

    /**
     * A four-entry anim also sets the pop animations, while three entries use only the first two;
     * removeCurrent destroys the outgoing fragment instead of detaching it.
     */
    protected boolean loadFragment(Class fragmentClass, Bundle args,int[] anim, boolean addToBackStack, boolean removeCurrent) {
        String tag = fragmentClass.toString();
        boolean changed = changeFragment(tag, getFragment(tag, args), addToBackStack, anim, args, removeCurrent);
        commitTransactions();
        return changed;
    }

    protected boolean loadFragment(Class fragmentClass, Bundle args, boolean addToBackStack, boolean removeCurrent) {
        String tag = fragmentClass.toString();
        boolean changed = changeFragment(tag, getFragment(tag, args), addToBackStack, defaultAnim, args, removeCurrent);
        commitTransactions();
        return changed;
    }

    /**
     * Animations apply only when this call opens the transaction; if one is already pending, it is
     * returned unchanged and the anim argument is ignored.
     */
    protected FragmentTransaction ensureTransaction(int[] anim) {
        if (mFragmentTransaction == null) {
            if (anim != null) {
                // An array of fewer than two entries is swapped for defaultAnim, which has two.
                if(anim.length < 2){//force animation to be something if the array is < 2 objects
                    anim=defaultAnim;
                }
                if(anim.length > 3){//if the user has passed a full array
                    mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
                } else {//otherwise only entry and exit animations
                    mFragmentTransaction = mFragmentManager.beginTransaction().setCustomAnimations(anim[0], anim[1]);
                }
            } else {
                mFragmentTransaction = mFragmentManager.beginTransaction();
            }
        }
        return mFragmentTransaction;
    }

    /**
     * Asking for the fragment already shown changes nothing and returns false after closing the
     * menu; otherwise the outgoing fragment is removed or detached in the same transaction that
     * shows the new one.
     */
    protected boolean changeFragment(String tag, Fragment f, boolean addToBackStack, int[] anim, Bundle args, Boolean removeCurrent) {
        if (mCurrentFragmentTag != null) {
            if (tag.equals(mCurrentFragmentTag)) {
                closeMenu();
                return false;
            } else if (removeCurrent) {
                removeFragment(getFragment(mCurrentFragmentTag, args), anim);
            } else {
                detachFragment(getFragment(mCurrentFragmentTag, args), anim);
            }
        }
        mCurrentFragment = attachFragment(R.id.content_frame, f, tag, addToBackStack, anim);
        mCurrentFragmentTag = tag;
        commitTransactions();
        return true;
    }

    /**
     * Reuses a fragment the manager already holds under this tag, otherwise builds one through the
     * class's static newInstance(Bundle). Returns null if the tag is unregistered or reflection
     * fails, and those errors are only printed.
     */
    protected Fragment getFragment(String tag, Bundle args) {
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f == null) {
            if (fragmentClasses.containsKey(tag)) {
                Class fragmentClass = fragmentClasses.get(tag);
                try {
                    Method newInstance = fragmentClass.getMethod("newInstance", Bundle.class);
                    // If newInstance returns something other than a BaseFragment, this cast throws
                    // ClassCastException, which none of these catches handles.
                    f = (BaseFragment)newInstance.invoke(null, args);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    throw new FragmentNotFoundException("The requested fragment could not found within this application. Please register the fragment in UTV activity with the fragmentClasses HashMap");
                } catch(FragmentNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return f;
    }

    protected Fragment attachFragment(int layout, Fragment f, String tag, boolean addToBackStack, int[] anim) {
        if (f != null) {
            ensureTransaction(anim);
            if(addToBackStack) {
                // The back stack entry is named with the outgoing tag, because mCurrentFragmentTag
                // is updated only after this.
                mFragmentTransaction.addToBackStack(mCurrentFragmentTag);
            }
            // A detached fragment is reattached, and one never added is added under the tag; one
            // that is already attached is left as it is.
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

    protected void removeFragment(Fragment f, int[] anim) {
        if (f != null && !f.isDetached()) {
            ensureTransaction(anim);
            mFragmentTransaction.remove(f);
        }
    }

    protected void detachFragment(Fragment f, int[] anim) {
        if (f != null && !f.isDetached()) {
            ensureTransaction(anim);
            mFragmentTransaction.detach(f);
        }
    }

    protected void commitTransactions() {
        // An empty transaction is not committed and stays open, so the next ensureTransaction
        // reuses it.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A count minus one equal to zero means exactly one back stack entry is left, so Back
        // finishes the activity instead of popping to an empty frame.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragmentManager.getBackStackEntryCount() -1 == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife view bindings made for this activity.
        ButterKnife.reset(this);
    }
}
