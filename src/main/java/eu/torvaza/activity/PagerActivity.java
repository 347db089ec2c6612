/*
 * Hosts fragment pages in a ViewPager with a radio group of page indicators and keeps both in
 * sync: selecting page i checks indicator child i+1, and checking an indicator moves the pager to
 * its child index minus 1. Subclasses inflate their layout in setLayout, which onCreate runs
 * before initialize, because initialize looks up the views with the ids pager and pageindicators
 * and throws if either is absent. The indicator group holds fixed children around the indicators,
 * with the first at child 0, so page indexes and child indexes differ by one.
 */
package eu.torvaza.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.torvaza.components.pageindicators.PageIndicatorItemComponent;
import eu.torvaza.components.pageindicators.PageIndicatorsComponent;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;

public abstract class PagerActivity extends BaseFragmentActivity {
    protected PageAdapter mPageAdapter;
    protected PageIndicatorsComponent mPageIndicators;
    protected ViewPager mViewPager;

    protected abstract void setLayout();

    /**
     * Page 0 maps to child 1, since child 0 of the indicator group is the hidden radio button.
     */
    protected void PageSelect(int pageIndex) {
        ((PageIndicatorItemComponent) mPageIndicators.getChildAt(pageIndex + 1)).setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout();
        this.initialize();
    }

    protected void initialize() {
        mPageAdapter = new PageAdapter(getSupportFragmentManager());

        // ViewPager
        int nResPagerId = getResources().getIdentifier("pager", "id", getPackageName());
        // getIdentifier returns 0 when no id of that name exists in the app package, so the layout
        // lacks the pager.
        if (nResPagerId == 0) {
            throw new UndeclaredThrowableException(new Exception("Your content must have a ViewPager whose id attribute is pager"));
        }
        mViewPager = findViewById(nResPagerId);
        if (mViewPager == null) throw new UndeclaredThrowableException(new Exception("Your content must have a ViewPager whose id attribute is pager"));
        mViewPager.setAdapter(mPageAdapter);
        // Page Indicators
        int nResPageIndicatorsId = getResources().getIdentifier("pageindicators", "id", getPackageName());
        if (nResPageIndicatorsId == 0)
            throw new UndeclaredThrowableException(new Exception("Your content must have a ViewPager whose id attribute is pageindicators"));
        mPageIndicators = findViewById(nResPageIndicatorsId);
        if (mPageIndicators == null)
            throw new UndeclaredThrowableException(new Exception("Your content must have a ViewPager whose id attribute is pageindicators"));
        mViewPager.setOnPageChangeListener(new OnPagerPageChangeListener(mPageIndicators));
        mPageIndicators.setOnCheckedChangeListener(new OnPageIndicatorCheckedChangeListener(mViewPager));
    }

    public void addPage(Fragment page) {
        mPageAdapter.addPage(page);
        PageIndicatorItemComponent pageIndicator = new PageIndicatorItemComponent(this);
        // The insert position equals the new page count, so with n pages the indicator lands at
        // child n, after the hidden first child and the earlier indicators.
        mPageIndicators.addView(pageIndicator, mPageAdapter.getCount());
        // The first page's indicator is checked so the initial page shows as selected.
        if (mPageAdapter.getCount() == 1) {
            pageIndicator.setChecked(true);
        }
        // Tells the pager a page was added so it reads getCount again.
        mPageAdapter.notifyDataSetChanged();
    }

    public void removeAllPages() {
        if ((mPageAdapter != null) && (mPageAdapter.getCount() > 0)) {
            mPageAdapter.removeAllPages();
            mPageAdapter.notifyDataSetChanged();
        }
        // Removing child 1 until two remain deletes every indicator while keeping the first and
        // last fixed children.
        if ((mPageIndicators != null) && (mPageIndicators.getChildCount() > 2)) {
            do {
                mPageIndicators.removeViewAt(1);
            } while (mPageIndicators.getChildCount() > 2);
        }
    }


    // get active page fragment
    public Fragment getActivePage() {
        int nActiveButtonId = mPageIndicators.getCheckedRadioButtonId();
        // Example: with the second indicator checked, its child index 2 minus 1 gives page 1.
        int nActiveButtonIndex = mPageIndicators.indexOfChild(mPageIndicators.findViewById(nActiveButtonId)) - 1; // hidden radio button in index: 0
        return mPageAdapter.getItem(nActiveButtonIndex);
    }

    public class OnPagerPageChangeListener implements ViewPager.OnPageChangeListener {
        private PageIndicatorsComponent mPageIndicator;

        public OnPagerPageChangeListener(PageIndicatorsComponent pageIndicator) {
            setPageIndicator(pageIndicator);
        }

        @Override
        public void onPageScrollStateChanged(int nIdx) {
        }

        @Override
        public void onPageScrolled(int nIdx, float fPos, int nPixPos) {
        }

        /**
         * Checking the indicator at page+1 fires the group's checked listener, which points the
         * pager back at the same page.
         */
        @Override
        public void onPageSelected(int nIdx) {
            ((PageIndicatorItemComponent) getPageIndicatorItem().getChildAt(nIdx + 1)).setChecked(true);
        }

        PageIndicatorsComponent getPageIndicatorItem() {
            return mPageIndicator;
        }

        void setPageIndicator(PageIndicatorsComponent aPageIndicator) {
            this.mPageIndicator = aPageIndicator;
        }
    }

    public class OnPageIndicatorCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        private ViewPager viewPager;

        public OnPageIndicatorCheckedChangeListener(ViewPager aViewPager) {
            setViewPager(aViewPager);
        }

        /**
         * Converts the checked button's child index back to a page index by subtracting the hidden
         * first child, so child 3 selects page 2.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            getViewPager().setCurrentItem(group.indexOfChild(group.findViewById(checkedId)) - 1);
        }

        ViewPager getViewPager() {
            return viewPager;
        }

        void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    protected class PageAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> mPages = new ArrayList<>();  // list that keeps the page fragments

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        /**
         * Fragments therefore stay attached after scrolling off and leave only through removePage.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // intentionally empty: pages are not destroyed by the pager
        }

        @Override
        public Fragment getItem(int pos) {
            return mPages.get(pos); // return fragment in correct position
        }

        @Override
        public int getItemPosition(Object object) {
            return mPages.contains(object) ? mPages.indexOf(object) : POSITION_NONE; // a removed page leaves the pager
        }

        public void addPage(Fragment aPage) {
            mPages.add(aPage);
        }

        /**
         * The fragment is removed from the fragment manager first and then from the list, so
         * getItemPosition reports it as POSITION_NONE on the next notifyDataSetChanged.
         */
        public void removePage(int pos) {
            Fragment pageFragment = mPages.get(pos);
            PagerActivity.this.getSupportFragmentManager().beginTransaction().remove(pageFragment).commit();
            mPages.remove(pos);
        }

        public void removeAllPages() {
            // Walks from the end so each removal leaves the remaining lower indices unchanged.
            for (int i = mPages.size() - 1; i >= 0; i--) {
                removePage(i);
            }
        }

    } // End of PageAdapter
}
