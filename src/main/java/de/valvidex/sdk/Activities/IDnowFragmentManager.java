/*
 * Shows and removes fragments in the host activity's support fragment manager, tagging each with
 * its class's simple name, so one tagged instance per class is looked up and reused. The
 * showFragment overloads chain down to the full form, filling in no arguments, keepCurrent true,
 * no animations and the R.id.listFragment container. That form either creates a new instance and
 * adds or replaces it, or, when a fragment with the tag already exists, resets its arguments and
 * places it again. hideFragment looks up the same tag and removes that fragment, doing nothing
 * when none is found.
 */
package de.valvidex.sdk.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.valvidex.sdk.R;

public class IDnowFragmentManager {
    /**
     * Because the tag is the class's simple name, this removes whatever showFragment placed for
     * the same class; the removal is committed asynchronously with commit.
     */
    public static void hideFragment(Activities_VideoLiveStreamActivity_Super host, Class<? extends Fragment> targetFragment) {
        String fragmentTag = targetFragment.getSimpleName();
        FragmentManager fragmentManager = host.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    public static void showFragment(Activities_VideoLiveStreamActivity_Super host, Class<? extends Fragment> targetFragment) {
        showFragment(host, targetFragment, null);
    }

    public static void showFragment(Activities_VideoLiveStreamActivity_Super host, Class<? extends Fragment> targetFragment, Bundle param) {
        showFragment(host, targetFragment, param, true, 0, 0);
    }

    /**
     * Passing 0 for both animations disables them, since the full form applies animations only
     * when both ids are positive.
     */
    public static void showFragment(Activities_VideoLiveStreamActivity_Super host, Class<? extends Fragment> targetFragment, Bundle param, boolean keepCurrent, int enterAnim, int exitAnim) {
        showFragment(host, R.id.listFragment, targetFragment, param, keepCurrent, enterAnim, exitAnim);
    }

    public static void showFragment(Activities_VideoLiveStreamActivity_Super host, int viewID, Class<? extends Fragment> targetFragment, Bundle param, boolean keepCurrent, int enterAnim, int exitAnim) {
        FragmentManager fragmentManager = host.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        String fragmentTag = targetFragment.getSimpleName();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            if (enterAnim > 0 && exitAnim > 0) {
                ft.setCustomAnimations(enterAnim, exitAnim);
            }
            try {
                // Reflection needs a public no-argument constructor; any failure here, including
                // in the commit below, is rethrown unchecked as a RuntimeException.
                fragment = targetFragment.newInstance();
                if (param != null) {
                    fragment.setArguments(param);
                }
                // keepCurrent adds on top of whatever the container holds and names the back stack
                // entry after the tag, while replacing names it with the shared string "fragment".
                if (keepCurrent) {
                    ft.add(viewID, fragment, fragmentTag);
                    ft.addToBackStack(fragmentTag);
                    ft.commit();
                } else {
                    ft.replace(viewID, fragment, fragmentTag);
                    ft.addToBackStack("fragment");
                    ft.commit();
                }
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        } else {
            // An existing fragment keeps its own arguments Bundle, whose contents are swapped for
            // param or emptied when param is null; if it was created without arguments, param is
            // not attached at all.
            if (param != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().clear();
                    fragment.getArguments().putAll(param);
                }
            } else {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().clear();
                }
            }
            if (keepCurrent) {
                ft.remove(fragment);
                ft.setTransition(0);
                ft.commitNow();
                if (enterAnim > 0 && exitAnim > 0) {
                    ft.setCustomAnimations(enterAnim, exitAnim);
                }
                ft.add(viewID, fragment, fragmentTag);
                ft.setTransition(4099);
                ft.commit();
            } else {
                if (enterAnim > 0 && exitAnim > 0) {
                    ft.setCustomAnimations(enterAnim, exitAnim);
                }
                ft.replace(viewID, fragment, fragmentTag);
                ft.setTransition(4099);
                ft.addToBackStack("fragment");
                ft.commit();
            }
        }
    }
}
