package unnamed

import android.content.Context

/**
 * Provides the app-wide PlayerPool (XerHiltComponents' singleton id 30), shared by the video feed,
 * the star zone and note detail.
 */
object PlayerPoolModule {
    /** The playing video plus the previous and the next one of a vertical feed. */
    private const val MAX_PLAYERS = 3

    @JvmStatic
    fun providePlayerPool(context: Context): PlayerPool = PlayerPool(context, MAX_PLAYERS)
}
