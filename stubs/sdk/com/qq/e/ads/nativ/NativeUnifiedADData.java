// Stand-in for the Tencent GDT ad SDK (not served): a loaded native ad. The stand-in never loads
// one, so nothing implements this type.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;

import java.util.List;

public interface NativeUnifiedADData extends IBidding, LADI {
    String getTitle();

    String getDesc();

    String getButtonText();

    String getImgUrl();

    List<String> getImgList();

    int getAdPatternType();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                      List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    void bindImageViews(List<ImageView> imageViews, int defaultImageRes);

    void setNativeAdEventListener(NativeADEventListener listener);

    void destroy();
}
