package com.renlavo.xer.ui

/** Deletes a resident of the user through the view model's API service. */
class DeleteUserResidentCall(private val model: MineViewModel, private val id: Int) {
    /**
     * id is forwarded unchanged, and the service call's result is returned.
     */
    suspend fun execute() = model.apiService.delUserResident(id)
}
