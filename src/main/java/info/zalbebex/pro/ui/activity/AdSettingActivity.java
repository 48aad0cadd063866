/*
 * Lets the user switch splash, banner and interstitial ads on or off and pick the interstitial
 * interval. initData loads an AdSetting from SettingCache into the setting field, shows its
 * values, and attaches listeners that edit that object in memory. onPause writes it back to
 * SettingCache, so changes are persisted only there.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.qmuiteam.qmui.widget.QMUISlider;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.setting.AdSetting;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.SettingCache;

public class AdSettingActivity extends DiBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.tv_interstitial_text)
    TextView tv_interstitial_text;
    @BindView(R.id.sc_splash)
    SwitchCompat sc_splash;
    @BindView(R.id.sc_banner)
    SwitchCompat sc_banner;
    @BindView(R.id.sc_interstitial)
    SwitchCompat sc_interstitial;
    @BindView(R.id.tv_interval_text)
    TextView tv_interval_text;
    @BindView(R.id.sb_interval)
    QMUISeekBar sb_interval;

    /**
     * The single object every switch and slider listener edits; loaded in initData and saved in
     * onPause.
     */
    AdSetting setting;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_ad_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setting = SettingCache.getAdSetting();

        // Switches mean "ad shown" while the setting stores "ad closed", so each value is inverted
        // both ways: closeSplashAd=true shows the switch off.
        sc_splash.setChecked(!setting.isCloseSplashAd());
        sc_banner.setChecked(!setting.isCloseAnimeBannerAd());
        sc_interstitial.setChecked(!setting.isCloseOtherInterstitialAd());

        // Listeners are attached after the initial setChecked calls, so setting the starting
        // states goes through none of them.
        sc_splash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setCloseSplashAd(!isChecked);
            }
        });

        sc_banner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setCloseAnimeBannerAd(!isChecked);
            }
        });

        sc_interstitial.setOnCheckedChangeListener(this::onInterstitialSwitchChanged);

        sb_interval.setCurrentProgress(setting.getInterstitialAdInterval());
        tv_interval_text.setText(setting.getInterstitialText());
        // The labels are filled here because the slider callback that refreshes them is attached
        // only afterwards; the second label reads "show once every <interval text>".
        tv_interstitial_text.setText("每" + setting.getInterstitialText() + "显示一次");

        sb_interval.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider slider, int value, int oldValue, boolean byUser) {
                super.onProgressChange(slider, value, oldValue, byUser);

                // The interval is stored first and both labels are then read back from the
                // setting, so they always show the stored value.
                setting.setInterstitialAdInterval(value);
                tv_interval_text.setText(setting.getInterstitialText());
                tv_interstitial_text.setText("每" + setting.getInterstitialText() + "显示一次");
            }
        });
    }

    private void onInterstitialSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        setting.setCloseOtherInterstitialAd(!isChecked);
        // The toast warns only when the interstitial is switched off: clicking interstitial ads
        // earns points each day, and turning them off costs 100 points a day compared with other
        // users.
        if (!isChecked) {
            ToastComponent.showError("点击插屏广告每日都可以获取积分, 关闭后您将比其他用户每日少100积分!");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void afterCreate() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause persists the changes whether the user leaves by back, home or
        // another screen.
        SettingCache.setAdSetting(setting);
    }
}
