package info.zalbebex.pro.ui.compose.base

/**
 * How SmartLazyGrid lays out its items: GRID keeps the cells of a row aligned, STAGGERED_GRID
 * lets each column flow by the items' own heights (waterfall).
 */
enum class ListType {
    GRID,
    STAGGERED_GRID,
}
