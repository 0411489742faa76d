package com.renlavo.xer.feature.publish

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.State
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.NoteMedium
import unnamed.wv0

/**
 * States are read through value at emit time, so the latest ui state and callbacks are used, not
 * those at construction.
 */
class PublishEffectCollector(
    private val context: Context,
    private val uiState: State<PublishUiState>,
    private val selectedNote: State<FollowUserNote?>,
    private val onPublishSuccess: State<(FollowUserNote?) -> Unit>,
    private val onPublishSuccessWithoutNote: State<() -> Unit>
) : wv0<PublishEffect> {

    override suspend fun emit(value: PublishEffect) {
        handleEffect(value)
    }

    private fun handleEffect(effect: PublishEffect) {
        when (effect) {
            is PublishEffect.ShowError -> {
                Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
            is PublishEffect.UploadSuccess -> {
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show()
            }
            is PublishEffect.PublishSuccess -> {
                // Read once so the toast and the rebuilt note see the same state snapshot.
                val us = uiState.value
                Toast.makeText(
                    context,
                    if (us.d() != null) "修改成功" else "发布成功",
                    Toast.LENGTH_SHORT
                ).show()

                val editNoteId = us.d()
                // A non-null d() takes the path that rebuilds the note locally and passes it on.
                // Otherwise only the no-note callback runs.
                if (editNoteId != null) {
                    val note = selectedNote.value
                    val firstMedium = note?.noteMediumList?.firstOrNull()
                    // Cover falls back from c(), to the first medium's picture, to the note's
                    // picture. If all three are null, the cover stays null.
                    val coverUrl = us.c() ?: firstMedium?.pictureUrl ?: note?.pictureUrl

                    // Title is the content cut to 30 characters: 45 characters give 30, while
                    // shorter content is kept whole. Only one medium is kept, with sort defaulting
                    // to 1. Topic ids skip null ids but names keep every topic, so the two lists
                    // can differ in length. Flags map true to 1 and false to 2.
                    val createdNote = FollowUserNote(
                        noteId = editNoteId,
                        title = us.n().take(30),
                        classify = 2,
                        publishContent = us.n(),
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
                                videoUrl = us.t() ?: firstMedium?.videoUrl,
                                videoTranscodingUrl = firstMedium?.videoTranscodingUrl,
                                objectFit = firstMedium?.objectFit,
                                sort = firstMedium?.sort ?: 1,
                                createBy = firstMedium?.createBy,
                                createTime = firstMedium?.createTime
                            )
                        ),
                        topicsIdList = us.q().mapNotNull { it.id },
                        topicNames = us.q().map { it.name },
                        houseName = us.k(),
                        houseId = us.h(),
                        longitude = us.i(),
                        latitude = us.j(),
                        position = us.f(),
                        us.l(),
                        selfVisible = if (us.g()) 1 else 2,
                        isMall = if (us.v()) 1 else 2,
                        roomId = us.p()?.id,
                        houseNumber = us.p()?.title
                    )
                    Log.d(
                        "EditVideoDebug",
                        "[PublishScreen] onEditSuccess called: noteId=${createdNote.noteId}, " +
                                "topics=${createdNote.topicNames}, " +
                                "houseId=${createdNote.houseId}, houseName=${createdNote.houseName}, " +
                                "isMall=${createdNote.isMall}, position=${createdNote.position}, " +
                                "publishContent=${createdNote.publishContent?.take(20)}"
                    )
                    onPublishSuccess.value.invoke(createdNote)
                } else {
                    onPublishSuccessWithoutNote.value.invoke()
                }
            }
        }
    }
}
