package qsbk.app.millionaire.view.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pager adapter: with two or more real items the pager gets LOOPS rounds of them, and
 * position p shows real item p % getRealDataCount(). Landing on the first or last page jumps back
 * to the same item in the middle round, so the pages never run out.
 */
public abstract class CarouselPagerAdapter<V extends ViewPager> extends PagerAdapter {
    private static final int LOOPS = 1000;

    protected V mViewPager;

    public CarouselPagerAdapter(V viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE || mViewPager.getAdapter() != CarouselPagerAdapter.this) {
                    return;
                }
                int realCount = getRealDataCount();
                int current = mViewPager.getCurrentItem();
                if (realCount > 1 && (current == 0 || current == getCount() - 1)) {
                    mViewPager.setCurrentItem(realCount * (LOOPS / 2) + current % realCount, false);
                }
            }
        });
    }

    public abstract int getRealDataCount();

    /**
     * Adds the page for real item position to container and returns its key, the page view.
     */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int realCount = getRealDataCount();
        return realCount > 1 ? realCount * LOOPS : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, position % getRealDataCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
