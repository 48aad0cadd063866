package info.zalbebex.pro.ui.compose.viewmodel

/** The filter rows of the category page. */
enum class FilterEnum {
    TYPE, CATEGORY, YEAR, MONTH, AREA, SORT
}
