/*
 * PagerAdapter that keeps one fragment per page in fragments and one saved state per page in
 * savedStates, both indexed by position. instantiateItem and destroyItem queue their add and
 * remove into the shared curTransaction, which finishUpdate commits; saveState and restoreState
 * persist both lists. Page fragments are chosen from the hosting ViewerActivity's page field, and
 * instantiateItem casts this to ViewerActivity.ViewerPagerAdapter, so only that subclass can
 * create pages.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.salat.detail.SingleSalatFragment;
import app.salat.detail.SingleSuraFragment;
import app.util.StringHelper;

import com.veltenia.salatbn.viewerpage.ViewerActivity;

import timber.log.Timber;

import java.util.ArrayList;

public abstract class ViewerPagerAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * A null slot means no state was kept for that position; the list grows by padding with nulls.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Created lazily by the first add or remove in an update and set back to null after commit.
     */
    public FragmentTransaction curTransaction = null;
    public Fragment currentFragment = null;

    @SuppressWarnings("unused")
    public ViewerPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            try {
                // If commitAllowingStateLoss throws, curTransaction is not cleared and the next
                // update reuses it. executePendingTransactions runs the queued adds right away, so
                // page views exist before isViewFromObject is asked. Any IllegalStateException
                // from either step is swallowed.
                curTransaction.commitAllowingStateLoss();
                // Cleared only after commitAllowingStateLoss() returns, so the next page change
                // starts a new transaction.
                curTransaction = null;

                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException ex) {
                // we tried...
            }

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares view references, so a page matches only the view its own fragment created.
        return ((Fragment)object).getView() == view;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // Padding with nulls lets set(position) work for any position beyond the current size.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        try {
            // saveFragmentInstanceState throws IllegalStateException for a fragment not attached
            // to this manager; then the slot is cleared and the page restarts fresh.
            savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        } catch(IllegalStateException ex) {
            savedStates.set(position, null);
        }

        // This needs fragments to be longer than position already, which instantiateItem or
        // restoreState ensures for pages they produced.
        fragments.set(position, null);

        curTransaction.remove(fragment);
    }

    @Override
    @SuppressLint("CommitTransaction")
    public Object instantiateItem(ViewGroup container, int position) {
        // An existing fragment is returned without opening a transaction.
        if (fragments.size() > position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // the hosting activity's mode decides which kind of page is shown
        ViewerActivity activity = ((ViewerActivity.ViewerPagerAdapter) this).getActivity();
        Object[] logArgs = {position, activity.page, activity.idNum};
        Timber.d("getting item %d %d %d", logArgs);
        Fragment fragment;
        // page 1 builds a SingleSuraFragment; any other value builds a SingleSalatFragment.
        if (activity.page == 1) {
            fragment = new SingleSuraFragment();
        } else {
            fragment = new SingleSalatFragment();
        }
        Bundle args = new Bundle();
        // idnum is one-based, so position 0 gets idnum 1.
        args.putInt("idnum", position + 1);
        fragment.setArguments(args);

        // Applies the state that destroyItem saved for this position, so a page that scrolls back
        // keeps what it held.
        if (savedStates.size() > position) {
            Fragment.SavedState state = savedStates.get(position);
            if (state != null) {
                fragment.setInitialSavedState(state);
            }
        }

        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start with both flags false. Only the current page is switched to true in
        // setPrimaryItem(ViewGroup, int, Object).
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);

        // The fragment is added into the ViewPager container by its id, with no tag.
        curTransaction.add(container.getId(),
                fragment,
                null);

        return fragment;
    }

    /**
     * When the current page changes, the old one gets setMenuVisibility and setUserVisibleHint
     * false, and the new one gets them true. Repeated calls with the same object change nothing.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            // Both lists are cleared first, so the restored bundle replaces all current pages.
            Bundle bundle = (Bundle)state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedStates.add((Fragment.SavedState)fs);
                }
            }
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    // Keys such as "f3" map to index 3; any other key starting with "f" must also
                    // end in an integer or parseInt throws. The "states" key is skipped.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored pages start with their menu hidden until setPrimaryItem picks
                        // the current one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Timber.w("Bad fragment at key %s", key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Returns null when there are no saved states and no added fragments.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i=0; i<fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // joinWithNumber gives keys like "f2", the form restoreState parses.
                String key = StringHelper.joinWithNumber("f", i);
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    /**
     * Returns null for a position past the list or for a page whose fragment destroyItem cleared.
     */
    public Fragment getFragmentAt(int position) {
        if (fragments.size() > position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Left empty because the transaction is opened lazily in instantiateItem and destroyItem.
     */
    @Override
    public void startUpdate(ViewGroup viewGroup) { }
}
