/*
 * Defines the intents the topic-publishing screen sends and the one-off effects it receives.
 * UiEffectHandler is a FlowCollector for those effects: each Message becomes a short toast, and
 * Published calls onBack. Intents that edit the text fields carry the full new value rather than a
 * delta.
 */
package com.renlavo.xer.feature.publish.topic

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import unnamed.MviIntent
import unnamed.UiAction

sealed class PublishTopicEvent : MviIntent {
    /**
     * The cover arrives as a URI string, not a Uri object.
     */
    data class UploadCover(val uri: String) : PublishTopicEvent()
    data class NameChanged(val value: String) : PublishTopicEvent()
    data class IntroChanged(val value: String) : PublishTopicEvent()
    data class TagsChanged(val value: String) : PublishTopicEvent()
    data object Publish : PublishTopicEvent()
}

sealed class PublishTopicEffect : UiAction {
    data class Message(val message: String) : PublishTopicEffect()
    /** Sent after a successful publish: the screen closes. */
    data object Published : PublishTopicEffect()
}

/**
 * Messages become a short toast; the effect that follows a successful publish goes back.
 */
class UiEffectHandler(
    private val context: Context,
    private val onBack: () -> Unit,
) : FlowCollector<PublishTopicEffect> {
    /**
     * The when covers both subclasses of the sealed class. If a new effect is added, Kotlin
     * reports this statement as non-exhaustive until the new effect is handled.
     */
    override suspend fun emit(value: PublishTopicEffect) {
        when (value) {
            is PublishTopicEffect.Message -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            PublishTopicEffect.Published -> onBack()
        }
    }
}
