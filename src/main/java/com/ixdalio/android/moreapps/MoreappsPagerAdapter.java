/*
 * Supplies one fragment per Moreapps entry to a ViewPager and fades the pages around the scroll
 * position while the user swipes. The adapter is also the pager's page-change listener, so the
 * fading only runs once it is registered with the pager. To fade a page, it finds the page's
 * fragment by the tag FragmentPagerAdapter gives it, then the fragment's R.id.root layout, and
 * applies a zero-length AlphaAnimation to that layout. Pages that have no fragment or view yet are
 * skipped.
 */
package com.ixdalio.android.moreapps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ixdalio.android.R;
import com.ixdalio.android.view.ScalableLinearLayout;

public class MoreappsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private FragmentManager fm;
    private Moreapps moreapps;
    private ViewPager pager;

    public MoreappsPagerAdapter(ViewPager pager, FragmentManager fm, Moreapps moreapps) {
        super(fm);
        this.fm = fm;
        this.moreapps = moreapps;
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the first page gets action set to true; every other page is built with false.
        boolean action = false;
        if (position == 0) {
            action = true;
        }
        return MoreappsFragment.newInstance(pager.getContext(), this.moreapps, position, action);
    }

    @Override
    public int getCount() {
        // The page count follows moreapps.size(), so an empty Moreapps gives a pager with no
        // pages.
        return moreapps.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page as position, and positionOffset runs from 0
        // to 1 as the pager moves toward position + 1.
        ScalableLinearLayout rootCur = getRootView(position);

        final ScalableLinearLayout rootNext = getRootView(position + 1);
        final ScalableLinearLayout rootNext2 = getRootView(position + 2);
        final ScalableLinearLayout rootPre2 = getRootView(position - 1);
        final ScalableLinearLayout rootPre3 = getRootView(position - 2);

        if (rootCur != null) {
            rootCur.setVisibility(View.VISIBLE);
            // The current page fades from 1.0 at offset 0 to 0.3 at offset 1, so offset 0.5 gives
            // 0.65.
            float alpha = 1 - positionOffset * 0.7f;
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            // A zero-duration animation with fillAfter keeps its single alpha value, so it acts as
            // a static alpha setter that survives redraws.
            animation.setDuration(0);
            animation.setFillAfter(true);
            rootCur.startAnimation(animation);
        }

        if (rootNext != null) {
            rootNext.setVisibility(View.VISIBLE);
            // Mirrors the current page by rising from 0.3 to 1.0, so the incoming page is fully
            // opaque when the swipe completes.
            float alpha = 0.3f + positionOffset * 0.7f;
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            rootNext.startAnimation(animation);
        }

        if (rootNext2 != null) {
            rootNext2.setVisibility(View.VISIBLE);
            // Goes from -2.0 to 0.3 and stays below 0.1 until offset is about 0.913 (2.1 / 2.3),
            // so the page two ahead only shows in the last part of a swipe.
            float alpha = -2.0f + positionOffset * 2.3f;
            if (alpha < 0.1f) {
                AlphaAnimation animation = new AlphaAnimation(0, 0);
                animation.setDuration(0);
                animation.setFillAfter(true);
                animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The page was set VISIBLE at the top of this block, and it is hidden
                        // again only after the zero-alpha animation has been applied.
                        rootNext2.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootNext2.startAnimation(animation);
            } else {
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                rootNext2.startAnimation(animation);
            }
        }

        if (rootPre2 != null) {
            rootPre2.setVisibility(View.VISIBLE);
            // Starts at 0.3 and drops below the 0.1 cut-off once the offset passes about 0.087
            // (0.2 / 2.3), so the previous page vanishes early in a forward swipe.
            float alpha = 0.3f - positionOffset * 2.3f;
            if (alpha < 0.1f) {
                AlphaAnimation animation = new AlphaAnimation(0, 0);
                animation.setDuration(0);
                animation.setFillAfter(true);
                animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootPre2.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootPre2.startAnimation(animation);
            } else {
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                rootPre2.startAnimation(animation);
            }
        }

        if (rootPre3 != null) {
            // Pages two or more steps behind the current position are always hidden, whatever the
            // offset.
            rootPre3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    private ScalableLinearLayout getRootView(int position) {
        // Positions outside the adapter, such as -1 or size(), have no fragment under their tag
        // and return null here.
        final Fragment fragment = fm.findFragmentByTag(getFragmentTag(position));
        if (fragment == null)
            return null;
        View fragmentView = fragment.getView();
        if (fragmentView == null)
            return null;
        // The cast assumes the fragment layout's R.id.root is a ScalableLinearLayout, and it
        // yields null if that id is not in the view.
        return (ScalableLinearLayout) fragmentView.findViewById(R.id.root);
    }

    private String getFragmentTag(int position) {
        // The tag has to match the "android:switcher:<pagerId>:<position>" name that the support
        // FragmentPagerAdapter gives its fragments; if it differs, every lookup fails and no page
        // fades.
        return "android:switcher:" + pager.getId() + ":" + position;
    }
}
