/*
 * Binds one Anime to a callback, so a no-argument call forwards that anime.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.mvp.model.entity.Anime

internal class AnimeClickHandler(
    private val onClick: (Anime) -> Unit,
    private val anime: Anime,
) : () -> Unit {
    override fun invoke() = onClick(anime)
}
