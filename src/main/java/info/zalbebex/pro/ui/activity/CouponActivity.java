/*
 * Hosts a single CouponFragment below a toolbar, and back navigation finishes the activity. The
 * inflated layout must contain both the toolbar and the frame_content container.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.fragment.CouponFragment;

public class CouponActivity extends DiBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    /**
     * Created together with the activity. initData hands this instance to the transaction
     * when no fragment is restored in the container.
     */
    CouponFragment contentFragment = new CouponFragment();

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_tv_live;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);

        // After recreation the fragment manager restores the earlier fragment into frame_content.
        // Adding only when the container is empty avoids stacking a second copy, and in that case
        // the new contentFragment instance is left unused.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_content) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_content, contentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void afterCreate() {

    }

    private void onNavigationClick(View v) {
        finish();
    }
}
