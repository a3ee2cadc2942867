package sales

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A card of the sales page: an icon with a title and a description. */
data class SalesCardItem(
    @DrawableRes val iconResId: Int,
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int,
)
