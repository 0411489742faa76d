/*
 * Collects ViewEffect values from a flow and shows each one as a short Android toast. emit only
 * forwards to handleResult, which picks the toast text by effect type.
 */
package com.renlavo.xer.feature.publish

import kotlinx.coroutines.flow.FlowCollector

/**
 * Wrapper class for ViewEffect flow collection with Toast display
 */
class ResultToastCollector(
    private val context: android.content.Context,
) : FlowCollector<ViewEffect> {

    override suspend fun emit(value: ViewEffect) {
        handleResult(value)
    }

    suspend fun handleResult(effect: ViewEffect) {
        // ShowMessage shows its message unchanged. TopicCreated builds its text from topicName
        // with a '#' prefix inside a fixed success message.
        when (effect) {
            is ViewEffect.ShowMessage -> {
                android.widget.Toast.makeText(context, effect.message, android.widget.Toast.LENGTH_SHORT).show()
            }
            is ViewEffect.TopicCreated -> {
                android.widget.Toast.makeText(context, "话题 #${effect.topicName} 创建成功", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
}
