/*
 * Builds a Compose splash screen with three stacked parts: a top area that takes all height left
 * over, a logo-and-app-name row, and optional animated loading dots. SplashScreen picks what the
 * top area shows. If imageUrl is non-blank it shows a Glide-loaded cover image with a gradient
 * caption band; otherwise it shows two caller-supplied Android ad views stacked on each other. The
 * ad views are hosted by AndroidView factories that return the passed-in instances, so the caller
 * owns them, and since an Android View can have only one parent, they must not already be attached
 * elsewhere. BottomLogoArea reads LogoCache whenever it composes to pick its icon.
 */
package info.zalbebex.pro.ui.compose

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.material3.Text
import com.qq.e.ads.nativ.widget.NativeAdContainer
import info.zalbebex.pro.R
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.SizeUtils
import info.zalbebex.pro.util.cache.LogoCache
import info.zalbebex.pro.util.glide.GlideImageConfig
import info.zalbebex.pro.util.glide.GlideUtils

@Composable
fun BottomLogoArea() {
    // Values 0 to 3 each pick one of four round mipmaps, and any other value, such as -1 or 7,
    // falls back to logo_round.
    val logoResId = when (LogoCache.getLogo()) {
        0 -> R.mipmap.logo6_round
        1 -> R.mipmap.logo4_round
        2 -> R.mipmap.logo5_round
        3 -> R.mipmap.logo7_round
        else -> R.mipmap.logo_round
    }
    val appName = stringResource(R.string.app_name)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 15.dp, bottom = 1.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The factory runs only when the ImageView is first created and there is no update block,
        // so the icon keeps the logoResId it was created with even if LogoCache later returns a
        // different value.
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    // View layout params take pixels, so 40dp is converted once and used for both
                    // sides, giving a square icon.
                    val sizePx = SizeUtils.dp2px(40f)
                    layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
                    setImageResource(logoResId)
                }
            }
        )

        Spacer(modifier = Modifier.width(10.dp))

        Text(
            text = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    // The trailing newline puts the version on a second line inside the same Text,
                    // with its own smaller style.
                    append("$appName\n")
                }
                withStyle(
                    SpanStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    // The version text is a fixed literal in this composable.
                    append("v2.5.7")
                }
            },
            color = MyTheme.colors.onBackground
        )
    }
}

/**
 * Fills whatever area the modifier gives it with a cropped image and overlays a caption band at
 * the bottom only when title or subtitle has visible text.
 */
@Composable
private fun CoverImage(
    imageUrl: String,
    title: String?,
    subtitle: String?,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // ── 封面图（Glide 加载）─────────────────────────────
        AndroidView(
            factory = { ctx ->
                ImageView(ctx).apply {
                    // CENTER_CROP scales the bitmap to cover the whole view and crops the
                    // overflow, keeping the aspect ratio. The Glide load sits in update rather
                    // than factory, so recomposing with a new imageUrl reloads into the same
                    // ImageView.
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { imageView ->
                GlideUtils.loadImage(
                    GlideImageConfig.newBuilder()
                        .setUrl(imageUrl)
                        .setErrorResId(0)
                        .setImageView(imageView)
                        .setCrossFade(true)
                        .build(),
                )
            }
        )

        // ── 底部渐变：有 title/subtitle 才显示 ──────────────────────
        if (!title.isNullOrBlank() || !subtitle.isNullOrBlank()) {
            // The gradient runs from transparent to 75 percent black over the first 300 pixels of
            // the band's height, and the end color holds beyond that. Background comes before
            // padding in the chain, so the gradient also covers the 20dp and 16dp padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.75f),
                            ),
                            startY = 0f,
                            endY = 300f,
                        )
                    )
                    .padding(horizontal = 20.dp, vertical = 16.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title wraps to at most 2 lines, while the subtitle is limited to 1.
                    if (!title.isNullOrBlank()) {
                        Text(
                            text = title,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 24.sp,
                            maxLines = 2,
                        )
                    }
                    if (!subtitle.isNullOrBlank()) {
                        // The 4dp gap comes with the subtitle, so a subtitle with no title still
                        // starts 4dp below the band's top padding.
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = subtitle,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            lineHeight = 14.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun LoadingIndicator() {
    // One infinite transition drives all three dots, and the start delays of 0, 130 and 260 ms put
    // them out of phase so they pulse in sequence.
    val infiniteTransition = rememberInfiniteTransition(label = "splash-dots")
    val delayMillis = listOf(0, 130, 260)
    val dotColors = listOf(
        Color(0xFFFFB7C5),
        Color(0xFFD8C8FF),
        Color(0xFFFFD86B),
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 0.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Index is used into both lists, so delayMillis and dotColors must have the same length.
        // Both are fixed at three, so animateFloat is called in the same order on every
        // composition.
        delayMillis.forEachIndexed { index, delay ->
            // 同一动画值同时驱动缩放和透明度
            val scale by infiniteTransition.animateFloat(
                initialValue = 0.55f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(650, delayMillis = delay, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "dot-$index",
            )

            // The same value drives size and opacity: at 0.55 a dot draws about 3.3dp wide at 55
            // percent alpha. Scaling happens at draw time, so each dot still takes a 6dp layout
            // slot and the row does not shift.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .scale(scale)
                    .alpha(scale)
                    .background(dotColors[index], CircleShape),
            )

            // Spacers go only between dots, so three dots get two gaps, a total width of 3 × 6 + 2
            // × 8 = 34dp.
            if (index < delayMillis.lastIndex) {
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Shows the cover image when imageUrl is non-blank, otherwise the two ad containers, with the logo
 * row and optional loading dots below. Title and subtitle matter only in the cover-image case.
 */
@Composable
fun SplashScreen(
    adContainer: FrameLayout,
    nativeContainer: NativeAdContainer,
    imageUrl: String? = null,
    title: String? = null,
    subtitle: String? = null,
    showLoading: Boolean = true,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MyTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this box all height left after the logo row and loading block, which
        // keeps those pinned to the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            if (!imageUrl.isNullOrBlank()) {
                // 有推荐图：显示封面图 + 渐变遮罩 + 标题文字
                CoverImage(
                    imageUrl = imageUrl,
                    title = title,
                    subtitle = subtitle,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // 无推荐图：显示广告区域
                AndroidView(
                    factory = { adContainer },
                    modifier = Modifier.fillMaxSize()
                )
                // Later children of a Box draw on top, so the native container covers the ad
                // container at full size.
                AndroidView(
                    factory = { nativeContainer },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }

        BottomLogoArea()
        // When showLoading is false, the dots and both spacers are dropped, so the logo row sits
        // at the bottom with only its own 1dp bottom padding.
        if (showLoading) {
            Spacer(modifier = Modifier.height(6.dp))
            LoadingIndicator()
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
