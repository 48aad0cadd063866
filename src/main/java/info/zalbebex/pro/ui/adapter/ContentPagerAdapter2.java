/*
 * ViewPager2 adapter that hands out fragments from a prebuilt list by position through
 * FragmentStateAdapter. It is bound to the given activity's fragment manager and lifecycle. The
 * page count is the list size.
 */
package info.zalbebex.pro.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class ContentPagerAdapter2<T extends Fragment> extends FragmentStateAdapter {
    private List<T> fragments;


    public ContentPagerAdapter2(FragmentActivity fragmentActivity, List<T> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the list element at the position as it is. A position past the list size throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only delegates to the base class.
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
