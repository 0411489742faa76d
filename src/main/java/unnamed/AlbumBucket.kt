/*
 * Immutable value describing one album: id, name, optional cover Uri and item count.
 */
package unnamed

import android.net.Uri

data class AlbumBucket(
    val id: String,
    val name: String,
    val coverUri: Uri?,
    val count: Int
)
