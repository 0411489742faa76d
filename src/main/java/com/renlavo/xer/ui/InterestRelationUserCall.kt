package com.renlavo.xer.ui

/**
 * Loads the relation of the user to the given interest through the view model's API service.
 */
class InterestRelationUserCall(private val model: MineViewModel, private val interestIdStr: String) {
    /**
     * The id string and the service's result pass through unchanged.
     */
    suspend fun execute() = model.apiService.interestRelationUser(interestIdStr)
}
