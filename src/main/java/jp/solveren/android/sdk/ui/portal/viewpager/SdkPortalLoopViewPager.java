/*
 * Keeps a looping pager whose callers use item indexes while the base pager uses page indexes
 * shifted by one. The setters add one, and getCurrentItem maps back through toLogicalPosition.
 */
package jp.solveren.android.sdk.ui.portal.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import jp.solveren.android.sdk.android_support.v4.view.PagerAdapter;
import jp.solveren.android.sdk.android_support.v4.view.ViewPager;

public class SdkPortalLoopViewPager extends ViewPager {

    ViewPager.OnPageChangeListener pageChangeListener;
    int lastPosition = -1;

    public SdkPortalLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers a LoopPageListener built on this pager during construction, before any adapter
        // is set.
        super.a(new LoopPageListener(this));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts on item 0, which is page 1 after the offset.
        setCurrentItem(0);
    }

    @Override
    public int getCurrentItem() {
        return toLogicalPosition(super.getCurrentItem());
    }

    public int getRealCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener is kept in the field rather than passed to the base pager.
        pageChangeListener = listener;
    }

    // The adapter holds one extra page at each end; maps a page index to the looped item index.
    private int toLogicalPosition(int position) {
        // With count 6 (four items), page 0 maps to 3, page 5 to 0 and page 2 to 1.
        if (position == 0) {
            return getAdapter().getCount() - 3;
        } else if (position == getAdapter().getCount() - 1) {
            return 0;
        }
        return position - 1;
    }
}
