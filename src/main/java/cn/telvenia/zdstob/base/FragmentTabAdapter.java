/*
 * Pager adapter that keeps every tab fragment alive instead of letting the pager remove and
 * recreate pages. instantiateItem adds a fragment to the container the first time and afterwards
 * only shows it, and destroyItem only hides it. Positions index both the caller's fragment list
 * and the optional titles, so titles must be at least as long as the list.
 */
package cn.telvenia.zdstob.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments = null;
    private String[] titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.titles = titles;
    }

    // 返回指定位置的 Fragment，越界时返回 null
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position < getCount()) {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Replaces the default removal: the fragment stays added with its state kept, hidden until
        // instantiateItem shows it again.
        Fragment fragment = fragments.get(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(fragment);
        ft.commit();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every tab gets an empty label.
        if (titles != null) {
            return titles[position];
        } else {
            return "";
        }
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) { // 如果未被装载
            ft.add(container.getId(), fragment);
            ft.commit();
            // Runs the add at once so that isAdded is already true if this position is
            // instantiated again before the commit would otherwise run.
            fragmentManager.executePendingTransactions();
        } else {
            ft.show(fragment);
            ft.commit(); // 提交一个事务
        }
        return fragment;
    }
}
