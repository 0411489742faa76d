package com.renlavo.xer.ui

/** Edits a resident of the user through the view model's API service. */
class EditUserResidentCall(
    private val model: MineViewModel,
    private val id: Int?,
    private val name: String,
    private val idCard: String,
    private val phone: String,
) {
    /**
     * id may be null; it is passed to the service unchanged.
     */
    suspend fun execute() = model.apiService.editUserResident(id, name, idCard, phone)
}
