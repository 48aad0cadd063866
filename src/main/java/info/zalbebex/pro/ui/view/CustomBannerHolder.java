/*
 * Picks a banner item layout by type: a banner whose type is "TXAD" uses the ad layout, and every
 * other banner uses the normal one.
 */
package info.zalbebex.pro.ui.view;

import android.view.View;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Banner;

public class CustomBannerHolder implements CBViewHolderCreator<Banner> {

    public static int adViewType = 0;
    public static int normalViewType = 1;

    @Override
    public Holder createHolder(int type, View view) {
        return null;
    }

    @Override
    public int getLayoutId(int itemViewType) {
        // Compares with 0 directly, which matches adViewType only while that field keeps its
        // initial value.
        if (itemViewType == 0){
            return R.layout.item_banner_ad;
        }else {
            return R.layout.item_banner;
        }
    }

    @Override
    public int getItemViewType(Banner banner) {
        if ("TXAD".equals(banner.getType())) {
            return adViewType;
        }
        return normalViewType;
    }
}
