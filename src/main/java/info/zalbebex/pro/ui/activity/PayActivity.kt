/*
 * Shows a payment screen built from an optional "cover" string extra and wires up its actions.
 * Back closes the activity, the login action starts LoginActivity, and image preview opens a
 * PreviewImageFragment over this activity.
 */
package info.zalbebex.pro.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.ImageData
import info.zalbebex.pro.ui.compose.PayScreen
import info.zalbebex.pro.ui.fragment.PreviewImageFragment

class PayActivity : DiBaseActivity() {

    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        val cover = intent.getStringExtra("cover")

        PayScreen(
            cover = cover,
            onBack = { finish() },
            onOpenLogin = {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            },
            onPreviewImage = { image, defaultRes ->
                PreviewImageFragment.newInstance(
                    ImageData().apply {
                        // Missing values fall back to an empty url and a tempImageRes of 0, so a
                        // null image with a null default still builds valid ImageData.
                        url = image.orEmpty()
                        tempImageRes = defaultRes ?: 0
                    }
                ).showIn(this)
            }
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun initData(savedInstanceState: Bundle?) {}

    override fun afterCreate() {}
}
