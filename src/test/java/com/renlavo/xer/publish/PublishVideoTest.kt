/*
 * Runs two Robolectric flows for the video publisher: a new post, and an edit of a seeded note
 * from its detail page. Each flow drives the UI through XerRun and waits for the screen that
 * follows publishing. It then checks the toast and reads the note back with storedNote, looking at
 * forumNoteMap and forumNoteImgList. The new post checks the refusal before any upload, the upload
 * route and the stored bytes; the edit checks that id, media, place and topic are kept while only
 * the text changes.
 */
package com.renlavo.xer.publish

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PublishVideoTest {

    /**
     * An empty rule, because XerRun's launch() starts the activity itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A video post: publishing before a video is refused; the video goes up through COS to the server, the cover
     * through the file centre; the note holds both.
     */
    @Test
    fun publishVideoWithCover() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        TestMediaProvider.install()
        run.tapDescribed("发布")
        run.tapDescribed("发视频")
        assertTrue(run.waitFor("发布视频"))
        // Tapped before any video is chosen, so that the upload toast is the one expected.
        run.tap("发布作品")
        assertEquals("请先完成视频上传", ShadowToast.getTextOfLatestToast())

        run.tap("选择视频")
        run.answerPicker(TestMediaProvider.VIDEO)
        // The preview control shows once the picked video has been taken.
        assertTrue(run.screen().toString(), run.waitFor("全屏预览"))
        run.tap("选择封面")
        run.answerPicker(TestMediaProvider.uri(13))
        // Parentheses mark a content description in run.screen(), as tapDesc in StarZoneKit also
        // assumes, so this waits for the picked cover image.
        assertTrue(run.screen().toString(), run.waitFor("(封面)"))
        run.type("添加作品描述", "江边骑行一小时")
        run.tap("发布作品")
        // Publishing ends on a screen showing 我的邀请码; the toast is read only after that screen is
        // there.
        assertTrue(run.screen().toString(), run.waitFor("我的邀请码"))
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val note = storedNote("江边骑行一小时")!!
        assertEquals(2, note.getAsJsonObject("forumNoteMap").get("publishType").asInt)
        // single() throws unless the note holds exactly one media entry, which must carry both the
        // video and the cover.
        val media = note.getAsJsonArray("forumNoteImgList").single().asJsonObject
        assertTrue(media.get("videoUrl").asString.contains("/cos/"))
        // The video fetched from its stored URL must be 24 bytes long.
        assertEquals(24, fetch(media.get("videoUrl").asString).size)
        assertEquals(TestMediaProvider.png(13).toList(), fetch(media.get("pictureUrl").asString).toList())
    }

    /** Editing one's own video note from its detail page: same note, video, cover, topic and place, new text. */
    @Test
    fun editOwnVideoNote() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        // Scrolls the first card with this text into view, so that the tap by description below
        // reaches it.
        rule.onAllNodesWithText("外滩的夜", useUnmergedTree = true)[0].performScrollTo()
        run.tapDescribed("外滩的夜")
        run.tapDescribed("更多")
        run.tap("编辑")
        assertTrue(run.screen().toString(), run.waitFor("编辑视频"))
        assertTrue(run.shows("#城市夜景 ×"))
        // The description field is found by its current text and given the new text.
        run.type("外滩的夜", "外滩的夜（重剪）")
        run.tap("发布作品")
        assertTrue(run.screen().toString(), run.waitFor("(更多)"))
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())

        val note = storedNote("外滩的夜（重剪）")!!
        // The id is still 102, so the edit updates the seeded note rather than creating a new one.
        assertEquals(102, note.getAsJsonObject("forumNoteMap").get("noteId").asInt)
        val media = note.getAsJsonArray("forumNoteImgList").single().asJsonObject
        // The media URLs still point to the seeded video-2.mp4 and cover-2.png, so the edit sends
        // the old media back unchanged.
        assertTrue(media.get("videoUrl").asString.endsWith("video-2.mp4"))
        assertTrue(media.get("pictureUrl").asString.endsWith("cover-2.png"))
        assertEquals("外滩", note.getAsJsonObject("forumNoteMap").get("position").asString)
        // Exactly one topic, 城市夜景, must remain linked after the edit.
        assertEquals(listOf("城市夜景"), note.getAsJsonArray("forumTopicIdList").map { it.asJsonObject.get("topicName").asString })
    }
}
