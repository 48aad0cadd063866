/*
 * Displays an image in Compose through Glide, choosing the rendering path from the model. A String
 * ending in ".gif" in any letter case is loaded by GlideUtils into a classic ImageView hosted
 * through AndroidView, with animation enabled. Every other model goes through Glide's GlideImage
 * composable with placeholder, error, scaling, alpha and colour-filter support. The url argument
 * is used only as the content description.
 */
package info.zalbebex.pro.ui.compose.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.CrossFade
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.Placeholder
import com.bumptech.glide.integration.compose.placeholder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.glide.GlideImageConfig
import info.zalbebex.pro.util.glide.GlideUtils

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ZalbebexImage(
    model: Any?,
    url: String? = null,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
    @DrawableRes placeholderResId: Int? = null,
    @DrawableRes errorResId: Int? = null,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    crossFade: Boolean = false,
) {
    // Only String models are checked, so a GIF given as a Uri, File or other type takes the
    // GlideImage path.
    val isGif = model is String && model.endsWith(".gif", ignoreCase = true)

    if (isGif) {
        // The update block starts the GlideUtils load into the ImageView created by factory. The
        // scale, placeholder, error, alpha and colour-filter arguments are not applied on this
        // path.
        AndroidView(
            factory = { ImageView(it) },
            modifier = modifier,
            update = { imageView ->
                GlideUtils.loadImage(
                    GlideImageConfig.newBuilder()
                        .setImageView(imageView)
                        .setAnimate(true)
                        .setModel(model)
                        .setPreload(true)
                        .build()
                )
            }
        )
    } else {
        val placeholderPainter: Placeholder = if (placeholderResId != null) {
            placeholder(placeholderResId)
        } else {
            // Without a placeholder resource, loading shows a flat fill in the theme background
            // colour.
            placeholder(ColorPainter(MyTheme.colors.background))
        }

        val errorPainter: Placeholder = if (errorResId != null) {
            placeholder(errorResId)
        } else {
            // The error state uses the same background-colour fill when no error resource is
            // given.
            placeholder(ColorPainter(MyTheme.colors.background))
        }

        // A 300 ms cross-fade is applied to every request on this path, whatever the crossFade
        // flag says.
        val transition = CrossFade(tween(300))

        GlideImage(
            model = model,
            contentDescription = url,
            modifier = modifier,
            contentScale = scale,
            alpha = alpha,
            colorFilter = colorFilter,
            loading = placeholderPainter,
            failure = errorPainter,
            transition = transition,
            requestBuilderTransform = {
                if (crossFade) {
                    // When crossFade is true, the request bypasses both the disk and memory
                    // caches, so the image is fetched and decoded again on each load.
                    it.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                } else {
                    // Otherwise the request builder is returned unchanged, keeping Glide's default
                    // caching.
                    it
                }
            }
        )
    }
}
