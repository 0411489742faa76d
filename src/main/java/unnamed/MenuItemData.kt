/*
 * Describes a menu entry; iconRes may be null and onTap does nothing by default.
 */
package unnamed

data class MenuItemData(
    val iconRes: Int?,
    val title: String,
    val onTap: () -> Unit = {  }
)
