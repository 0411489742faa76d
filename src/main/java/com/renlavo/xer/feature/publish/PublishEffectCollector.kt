/*
 * Turns publish effects from a flow into user feedback: each effect shows a short toast, and a
 * Published effect also reports completion through one of two callbacks. All inputs are Compose
 * State read when an effect arrives, so the latest UI state, selected note and callbacks are used
 * without rebuilding the collector. For an edit, the note is rebuilt from current UI state, with
 * gaps filled from the selected note and its first medium.
 */
package com.renlavo.xer.feature.publish

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.State
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.NoteMedium
import kotlinx.coroutines.flow.FlowCollector
import unnamed.PublishVideoUiState

class PublishEffectCollector(
    private val context: Context,
    private val uiState: State<PublishVideoUiState>,
    private val selectedNote: State<FollowUserNote?>,
    private val onPublishSuccess: State<(FollowUserNote?) -> Unit>,
    private val onPublishSuccessWithoutNote: State<() -> Unit>
) : FlowCollector<PublishEffect> {

    /**
     * handleEffect does not suspend, so each effect is fully handled before the next one is
     * collected, in emission order.
     */
    override suspend fun emit(value: PublishEffect) {
        handleEffect(value)
    }

    private fun handleEffect(effect: PublishEffect) {
        when (effect) {
            is PublishEffect.ShowMessage -> {
                Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
            is PublishEffect.VideoUploaded -> {
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show()
            }
            is PublishEffect.Published -> {
                // The state is read once, so the toast text and the branch below use the same
                // snapshot.
                val state = uiState.value
                Toast.makeText(
                    context,
                    if (state.editingNoteId != null) "修改成功" else "发布成功",
                    Toast.LENGTH_SHORT
                ).show()

                val editNoteId = state.editingNoteId
                // A non-null editingNoteId takes the path that rebuilds the note locally and passes it on.
                // Otherwise only the no-note callback runs.
                if (editNoteId != null) {
                    // The selected note may be null; then every field copied from it or its first
                    // medium comes out null.
                    val note = selectedNote.value
                    val firstMedium = note?.noteMediumList?.firstOrNull()
                    // Cover falls back from coverUploadedUrl, to the first medium's picture, to the note's
                    // picture. If all three are null, the cover stays null.
                    val coverUrl = state.coverUploadedUrl ?: firstMedium?.pictureUrl ?: note?.pictureUrl

                    // The title is the first 30 characters of the content: a 45-character text
                    // keeps characters 1 to 30, and a shorter one is kept whole. Only one medium
                    // is written, so any further media of the old note are dropped; a newly
                    // uploaded video URL wins over the old one, and sort falls back to 1. Topic
                    // ids skip nulls while names keep every entry, so the two lists can differ in
                    // length. showPermission is 1 when self-visible and isMall is 1 when linked,
                    // otherwise both are 2.
                    val editedNote = FollowUserNote(
                        noteId = editNoteId,
                        noteTitle = state.publishContent.take(30),
                        publishType = 2,
                        publishContent = state.publishContent,
                        createTime = note?.createTime,
                        headImgPath = note?.headImgPath,
                        numberOfcollect = note?.numberOfcollect,
                        viewCount = note?.viewCount,
                        name = note?.name,
                        userFans = note?.userFans,
                        userId = note?.userId,
                        collect = note?.collect,
                        pictureUrl = coverUrl,
                        noteMediumList = listOf(
                            NoteMedium(
                                id = firstMedium?.id,
                                noteId = editNoteId,
                                pictureUrl = coverUrl,
                                videoUrl = state.uploadedUrl ?: firstMedium?.videoUrl,
                                videoTranscodingUrl = firstMedium?.videoTranscodingUrl,
                                objectFit = firstMedium?.objectFit,
                                sort = firstMedium?.sort ?: 1,
                                createBy = firstMedium?.createBy,
                                createTime = firstMedium?.createTime
                            )
                        ),
                        topicIds = state.selectedTopics.mapNotNull { it.id },
                        topicNames = state.selectedTopics.map { it.name },
                        address = state.locationAddress,
                        city = state.locationCity,
                        lng = state.longitude,
                        lat = state.latitude,
                        position = state.locationName,
                        zone = state.locationDistrict,
                        showPermission = if (state.isSelfVisible) 1 else 2,
                        isMall = if (state.linkToMallHome) 1 else 2,
                        houseId = state.selectedRoom?.id,
                        houseName = state.selectedRoom?.title
                    )
                    // Logs the key fields of the rebuilt note, cutting the content to 20
                    // characters.
                    Log.d(
                        "EditVideoDebug",
                        "[PublishScreen] onEditSuccess called: noteId=${editedNote.noteId}, " +
                                "topics=${editedNote.topicNames}, " +
                                "houseId=${editedNote.houseId}, houseName=${editedNote.houseName}, " +
                                "isMall=${editedNote.isMall}, position=${editedNote.position}, " +
                                "publishContent=${editedNote.publishContent?.take(20)}"
                    )
                    // The callback is read from State at this moment, so the most recent one
                    // passed in is the one invoked.
                    onPublishSuccess.value.invoke(editedNote)
                } else {
                    // Without an edit id no note is rebuilt, and the caller only learns that
                    // publishing finished.
                    onPublishSuccessWithoutNote.value.invoke()
                }
            }
        }
    }
}
