/*
 * Base screen for tabbed library pages. onCreate goes full screen, sets the shared layout and
 * calls initView, which asks the subclass for a title and a pager adapter, links the tabs to the
 * pager and forwards page selections to pageSelected. The toolbar's back arrow comes back through
 * onClick to onBackClick, which finishes the activity by default.
 */
package com.cynefen.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;

public abstract class BaseLibraryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in initView, so setTabMode works only after onCreate has run it.
     */
    private TabLayout mTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base_library);
        // Subclasses that override initView still need to call super, because that call creates
        // the tabs and the adapter.
        initView();
    }

    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("");

        TextView tv_gif_library_title = findViewById(butterknife.R.id.title);
        tv_gif_library_title.setText(getTitleString());
        tv_gif_library_title.setTextColor(getResources().getColor(R.color.theme_negative_color));

        toolbar.setNavigationOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(getViewPagerAdapter());
        // Keeps up to two pages on each side of the current one alive, so they are not rebuilt on
        // every swipe.
        viewPager.setOffscreenPageLimit(2);

        mTab = findViewById(R.id.tab);
        mTab.setupWithViewPager(viewPager);
        // Fixed by default; a subclass can switch to scrollable after super.onCreate returns.
        setTabMode(TabLayout.MODE_FIXED);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        onBackClick();
    }

    public void onBackClick() {
        this.finish();
    }

    public abstract CharSequence getTitleString();

    public abstract PagerAdapter getViewPagerAdapter();

    /**
     * Empty hook for subclasses that need to react when a tab is selected.
     */
    public void pageSelected(int position) {

    }

    public void setTabMode(int mode) {
        mTab.setTabMode(mode);
    }
}
