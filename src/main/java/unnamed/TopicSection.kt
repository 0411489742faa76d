/*
 * Renders a topic picker as a tappable header row and a horizontally scrolling strip of chips. The
 * header switches between showing the chosen custom topics (SelectedTopic entries with a null id)
 * and an inline text field for typing one. The caller owns the selected list and the draft text:
 * they arrive as parameters, and every change goes out through the callbacks. Only whether the
 * field is open is kept here. Opening the field triggers an effect that focuses it and shows the
 * keyboard, and pressing Done submits a non-blank draft, clears it and closes the field.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renlavo.xer.data.model.SelectedTopic

/**
 * Stateless chip whose look depends only on selected, so the caller must pass the updated value
 * after onClick for the chip to change.
 */
@Composable
fun SelectableTopicChip(
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit = {}
) {
    val topicRed = Color(0xFFFF2442)
    // The unselected chip keeps a transparent 1dp border so that it has the same size as a
    // selected one and the row does not shift when toggling.
    val outerModifier = if (selected) {
        Modifier
            .background(topicRed.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
            .border(1.dp, topicRed, RoundedCornerShape(16.dp))
    } else {
        Modifier
            .background(Color(0xFFF5F5F5), RoundedCornerShape(16.dp))
            .border(1.dp, Color.Transparent, RoundedCornerShape(16.dp))
    }
    // clickable comes before padding, so the padded area is part of the touch target.
    Box(
        modifier = outerModifier
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            style = TextStyle(
                color = if (selected) topicRed else Color.Gray,
                fontSize = 13.sp
            )
        )
    }
}

@Composable
fun TopicSection(
    selectedTopics: List<SelectedTopic>,
    onToggleTopic: (SelectedTopic) -> Unit,
    onAddCustomTopic: (String) -> Unit,
    suggestedTopics: List<SelectedTopic> = emptyList(),
    onMoreTopics: (() -> Unit)? = null,
    customTopic: String = "",
    onCustomTopicInputChanged: (String) -> Unit = {}
) {
    val topicRed = Color(0xFFFF2442)
    // Held with remember rather than rememberSaveable, so it resets to false if the section leaves
    // composition or the activity is recreated.
    var isInputMode by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on isInputMode, so it reruns on every change and acts only when the field opens. It
    // runs after composition, when the text field and its focusRequester are already attached.
    LaunchedEffect(isInputMode) {
        if (isInputMode) {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Taps while the field is open are ignored.
                    if (!isInputMode) {
                        // Only the first custom topic is edited. Its name is loaded into the draft
                        // and it is passed to onToggleTopic, so if that toggle removes present
                        // entries, the topic is taken out while editing and Done adds it back via
                        // onAddCustomTopic.
                        val customTopic = selectedTopics.find { it.id == null }
                        if (customTopic != null) {
                            onCustomTopicInputChanged(customTopic.name)
                            onToggleTopic(customTopic)
                            isInputMode = true
                        } else {
                            isInputMode = true
                            onCustomTopicInputChanged("")
                        }
                    }
                }
                .padding(vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "#",
                modifier = Modifier.width(20.dp),
                style = TextStyle(color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            )
            Spacer(Modifier.width(12.dp))

            if (isInputMode) {
                val textStyle = TextStyle(color = Color.Black, fontSize = 15.sp)
                // Over-long edits are rejected whole rather than truncated: pasting 20 characters
                // into an empty field leaves it empty. The length is counted in UTF-16 units.
                BasicTextField(
                    value = customTopic,
                    onValueChange = { if (it.length <= 15) onCustomTopicInputChanged(it) },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester),
                    textStyle = textStyle,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        if (customTopic.isNotBlank()) onAddCustomTopic(customTopic)
                        onCustomTopicInputChanged("")
                        isInputMode = false
                        keyboardController?.hide()
                    }),
                    cursorBrush = SolidColor(topicRed),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.TopStart) {
                            // The hint is drawn first and only while the draft is empty, with the
                            // real field drawn on top of it.
                            if (customTopic.isEmpty()) {
                                Text(
                                    "输入话题名称，限15字",
                                    style = TextStyle(color = Color.LightGray, fontSize = 15.sp)
                                )
                            }
                            innerTextField()
                        }
                    }
                )
            } else {
                // All custom topics are joined on one line, so names "a" and "b" show as "# a  #
                // b".
                val customTopics = selectedTopics.filter { it.id == null }
                if (customTopics.isNotEmpty()) {
                    Text(
                        text = customTopics.joinToString("  ") { "# ${it.name}" },
                        modifier = Modifier.weight(1f),
                        style = TextStyle(color = topicRed, fontSize = 15.sp),
                        maxLines = 1
                    )
                } else {
                    Text(
                        "添加话题 (选填，限15字)",
                        modifier = Modifier.weight(1f),
                        style = TextStyle(color = Color.Black, fontSize = 15.sp)
                    )
                }
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color.Gray)
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Normalises names so they can be compared: " #cat " becomes "cat", so "#cat" and
            // "cat" match. Only one leading # is removed, so "##cat" becomes "#cat".
            fun stripHashPrefix(s: String): String = s.trim().removePrefix("#").trim()
            val selectedNamesSet = selectedTopics.map { stripHashPrefix(it.name) }.toSet()
            val needVisible = suggestedTopics.map { stripHashPrefix(it.name) }.toSet()
            // Selected topics that have an id but no matching suggestion get their own selected
            // chips, placed ahead of the suggestions, so they stay visible. Custom topics are left
            // out here because the header shows them.
            selectedTopics.filter { it.id != null && stripHashPrefix(it.name) !in needVisible }.forEach { topic ->
                SelectableTopicChip(text = "# ${topic.name}", selected = true) { onToggleTopic(topic) }
            }
            // A suggestion is marked selected if its normalised name matches any selected topic,
            // including a custom one, so typing "cat" highlights the suggestion "#cat".
            suggestedTopics.forEach { topic ->
                val sel = stripHashPrefix(topic.name) in selectedNamesSet
                SelectableTopicChip(text = "# ${topic.name}", selected = sel) { onToggleTopic(topic) }
            }
            // If onMoreTopics is given, a tap goes to it. Otherwise the tap opens the field with
            // an empty draft, and unlike the header it does not load an existing custom topic.
            Box(
                modifier = Modifier
                    .background(Color(0xFFF5F5F5), RoundedCornerShape(16.dp))
                    .clickable { if (onMoreTopics != null) onMoreTopics() else { isInputMode = true; onCustomTopicInputChanged("") } }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("更多话题", style = TextStyle(color = Color.Gray, fontSize = 13.sp))
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                }
            }
        }
        // Adds space below the chip strip.
        Spacer(Modifier.height(8.dp))
    }
}
