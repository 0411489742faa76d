package com.renlavo.xer.ui

/** Removes the house from the user's collection if it is collected, otherwise adds it. */
class ToggleHouseCollectCall(
    private val isCurrentlyCollected: Boolean,
    private val model: MineViewModel,
    private val houseId: Int,
) {
    /**
     * The flag is the state before the call: true deletes and false adds, with no server check
     * first.
     */
    suspend fun execute() =
        if (isCurrentlyCollected) model.apiService.delUserCollectByHouseId(houseId)
        else model.apiService.addUserCollect(houseId)
}
