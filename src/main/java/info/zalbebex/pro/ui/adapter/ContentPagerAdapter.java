/*
 * Serves a prebuilt list of fragments to a ViewPager through FragmentPagerAdapter, using the list
 * index as the page position. Pages that leave the window are only detached, not removed.
 * instantiateItem then re-attaches whatever fragment the base class finds or adds. As a result,
 * each fragment instance and its state stay registered with the fragment manager across swipes.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ContentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments;

    private FragmentManager fragmentManager;

    public ContentPagerAdapter(FragmentManager fragmentManager, List<T> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 只分离而不销毁 Fragment
        Fragment fragment = fragments.get(position);
        // The base destroyItem is not called. Detaching keeps the fragment in the manager so a
        // later instantiateItem can attach it again. The commit runs asynchronously.
        fragmentManager.beginTransaction().detach(fragment).commit();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A fragment detached by destroyItem would otherwise stay detached when its page returns,
        // so it is explicitly attached again here.
        fragmentManager.beginTransaction().attach(fragment).commit();
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance, so the list needs one distinct fragment per page.
        return fragments.get(position);
    }
}
