/*
 * Shows a native ad from a NativeUnifiedADData object in a full-screen Compose dialog, building
 * the ad layout from classic Android views inside an AndroidView. The dialog is composed only
 * while show is true and data is non-null; the caller owns both values and hides the dialog in
 * response to onDismissRequest. All ad views sit stacked in one NativeAdContainer, and the ad
 * object is then bound to them: a three-slot image column, a MediaView, an action button, a title
 * strip and a close button. Each dismissal path here calls data.destroy() first and only then
 * calls onDismissRequest.
 */
package info.zalbebex.pro.ui.compose

import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.constants.AdPatternType
import com.qq.e.comm.util.AdError
import info.zalbebex.pro.R
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.SizeUtils

/**
 * 原生广告弹窗
 */
@Composable
fun AdDialog(
    show: Boolean,
    data: NativeUnifiedADData?,
    dismissible: Boolean,
    onDismissRequest: () -> Unit
) {
    // When either condition fails nothing is composed, so setting show to false removes the dialog
    // without touching data; only the dismiss handlers below destroy it.
    if (show && data != null) {
        // The card takes 75% of the window width in portrait and 95% in landscape, and the 9:16
        // ratio sets its height; for example, a 400dp-wide portrait window gives a 300dp by about
        // 533dp card.
        val configuration = LocalConfiguration.current

        // Back press is the only system dismissal enabled, and only when dismissible is true; the
        // check inside also ignores any other request while the dialog is not dismissible.
        // usePlatformDefaultWidth = false lets the outer Box span the whole window instead of the
        // platform dialog width.
        Dialog(onDismissRequest = {
            if (dismissible) {
                // The ad is released before the caller is told to hide the dialog.
                data.destroy()
                onDismissRequest()
            }
        }, properties = DialogProperties(dismissOnBackPress = dismissible, dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {

            // 全屏Box，内容居中
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent),
                contentAlignment = Alignment.Center
            ) {
                // 卡片容器，限制宽高比例或尺寸
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0.95f else 0.75f) // 横屏
                        .aspectRatio(9f / 16f) // 保持竖屏比例 (9:16)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.Black),
                    contentAlignment = Alignment.TopStart
                ){
                    // 视频/图片容器 (MediaView)
                    AndroidView(factory = { context ->
                        // 创建原生视图
                        val adContainer = NativeAdContainer(context).apply {
                            // The container fills the card, so every child below is laid out
                            // against the card's bounds; children stack in the order they are
                            // added, and the close button, added last, is drawn on top.
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                        // 容纳三个图片
                        val flImageContainer = LinearLayout(context).apply {
                            orientation = LinearLayout.VERTICAL
                            // With a weight sum of 3 and each image given weight 1 and zero
                            // height, the column's height is split evenly; a 600px-tall card gives
                            // each image 200px.
                            weightSum = 3f
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        }

                        val imageView1 = ImageView(context).apply {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            // The zero height means the slot's height comes only from its weight
                            // share; the other two slots use the same parameters.
                            layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                        }
                        val imageView2 = ImageView(context).apply {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                        }
                        val imageView3 = ImageView(context).apply {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                        }

                        flImageContainer.addView(imageView1)
                        flImageContainer.addView(imageView2)
                        flImageContainer.addView(imageView3)
                        adContainer.addView(flImageContainer)

                        val imageDesc = MediaView(context).apply {
                            // The MediaView covers the whole card above the image column; video is
                            // bound into it only for NATIVE_VIDEO ads.
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                        adContainer.addView(imageDesc)

                        val btnAction = QMUIRoundButton(context).apply {
                            // The label is read from the ad data once, when the view is created.
                            text = data.buttonText
                            setTextColor(android.graphics.Color.WHITE)
                            textSize = 16f
                            // SizeUtils.dp2px turns dp sizes into pixels for the View APIs, here
                            // giving 30dp horizontal and 10dp vertical padding.
                            setPadding(SizeUtils.dp2px(30f), SizeUtils.dp2px(10f), SizeUtils.dp2px(30f), SizeUtils.dp2px(10f))
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                                // Lifts the button 35dp above the card's bottom edge, leaving the
                                // bottom strip for the title.
                                bottomMargin = SizeUtils.dp2px(35f)
                            }
                        }
                        adContainer.addView(btnAction)

                        val title = TextView(context).apply {
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                // Bottom-anchored and full width, so the strip lies over the lower
                                // part of the images.
                                gravity = Gravity.BOTTOM
                            }
                            // A translucent dark background keeps the white text readable over any
                            // image.
                            setBackgroundColor(0x50000000)
                            setTextColor(android.graphics.Color.WHITE)
                            textSize = 12f
                            setPadding(SizeUtils.dp2px(10f), SizeUtils.dp2px(5f), SizeUtils.dp2px(10f), SizeUtils.dp2px(5f))
                            // Long titles stay on one line and end in an ellipsis.
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }
                        adContainer.addView(title)

                        // 关闭按钮
                        val closeLayout = FrameLayout(context).apply {
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                // Places the close control in the top-right corner, 10dp in from
                                // the edges.
                                gravity = Gravity.END or Gravity.TOP
                                setMargins(SizeUtils.dp2px(10f), SizeUtils.dp2px(10f), SizeUtils.dp2px(10f), SizeUtils.dp2px(10f))
                            }
                            setBackgroundResource(R.drawable.background_circle2)
                            setPadding(SizeUtils.dp2px(5f), SizeUtils.dp2px(5f), SizeUtils.dp2px(5f), SizeUtils.dp2px(5f))
                        }
                        val btnClose = ImageView(context).apply {
                            // The icon is 15dp square, and with 5dp of padding on every side the
                            // wrapping circle is 25dp across.
                            layoutParams = FrameLayout.LayoutParams(SizeUtils.dp2px(15f), SizeUtils.dp2px(15f))
                            setImageResource(R.drawable.icon_close_white)
                        }
                        closeLayout.addView(btnClose)
                        closeLayout.setOnClickListener {
                            // The listener sits on the wrapping layout, not the icon, so the whole
                            // padded circle reacts to taps.
                            onCloseClicked(dismissible, data, onDismissRequest, it)
                        }
                        adContainer.addView(closeLayout)

                        val clickViews  = mutableListOf(imageView1, imageView2, imageView3, btnAction, title, imageDesc)
                        data.sendWinNotification(data.ecpm)
                        data.bindAdToView(context, adContainer, null, clickViews)
                        if (data.adPatternType == AdPatternType.NATIVE_VIDEO) {
                            // Before this branch, a win notice is sent with the ad's own ecpm, and
                            // the container is bound with the images, button, title and MediaView
                            // as click views; the close layout is not in that list. Video ads then
                            // hide the title strip.
                            title.visibility = View.GONE
                            // Video is bound into the MediaView and plays automatically with sound
                            // muted under the ALWAYS policy.
                            data.bindMediaView(imageDesc, VideoOption.Builder()
                                .setAutoPlayMuted(true)
                                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                                .build(), object : NativeADMediaListener {
                                override fun onVideoInit() {

                                }

                                override fun onVideoLoading() {

                                }

                                override fun onVideoReady() {

                                }

                                override fun onVideoLoaded(videoDuration: Int) {

                                }

                                override fun onVideoStart() {

                                }

                                override fun onVideoPause() {

                                }

                                override fun onVideoResume() {

                                }

                                override fun onVideoCompleted() {

                                }

                                override fun onVideoStop() {

                                }

                                override fun onVideoError(error: AdError) {

                                }

                                override fun onVideoClicked() {

                                }
                            })
                        } else {
                            // Image ads show the ad title in the bottom strip.
                            title.visibility = View.VISIBLE
                            title.text = data.title
                            // Only a list of exactly three images fills the three equal slots; any
                            // other count, including more than three, takes the single-slot path
                            // below.
                            if (EmptyUtil.isNotEmpty(data.getImgList()) && data.getImgList().size == 3) {
                                data.bindImageViews(listOf(imageView1, imageView2, imageView3), 0)
                            } else {
                                // Raising the first slot's weight to 3, the whole weight sum,
                                // gives it the full column height once the other two slots are
                                // GONE; a 600px column makes it 600px tall instead of 200px.
                                val imageParams = imageView1.layoutParams as LinearLayout.LayoutParams
                                imageParams.weight = 3f
                                // The changed params are assigned back so the view picks up the
                                // new weight.
                                imageView1.layoutParams = imageParams
                                imageView2.visibility = View.GONE
                                imageView3.visibility = View.GONE
                                // Only the first slot is bound here, so the two hidden views get
                                // no image.
                                data.bindImageViews(listOf(imageView1), 0)
                            }
                        }
                        adContainer
                    },  modifier = Modifier.fillMaxSize())
                }
            }
        }
    }
}

/**
 * Both branches destroy the ad and then call onDismissRequest, so a tap on the close button
 * dismisses the dialog whatever dismissible is, unlike back press, which is disabled when it is
 * false.
 */
private fun onCloseClicked(
    dismissible: Boolean,
    data: NativeUnifiedADData,
    onDismissRequest: () -> Unit,
    it: View
) {
    if (dismissible) {
        data.destroy()
        onDismissRequest()
    } else {
        data.destroy()
        onDismissRequest()
    }
}
