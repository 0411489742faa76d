package unnamed

import com.renlavo.xer.data.model.Comment
import com.renlavo.xer.data.model.NoteDetailResponse

/**
 * 笔记详情 UI 状态
 */
data class NoteDetailUiState(
    /** 初始加载中 */
    val isLoading: Boolean = true,
    /** 笔记详情数据 */
    val noteDetail: NoteDetailResponse? = null,
    /** 错误信息 */
    val error: String? = null,
    /** 是否已收藏 */
    val isCollected: Boolean = false,
    /** 收藏数量 */
    val collectCount: Int = 0,
    /** 收藏操作中 */
    val isTogglingCollect: Boolean = false,
    /** 是否已点赞 */
    val isLiked: Boolean = false,
    /** 点赞数量 */
    val likeCount: Int = 0,
    /** 点赞操作中 */
    val isTogglingLike: Boolean = false,
    /** 是否已关注作者 */
    val isFollowing: Boolean = false,
    /** 关注操作中 */
    val isTogglingFollow: Boolean = false,
    /** 评论列表是否显示 */
    val showCommentSheet: Boolean = false,
    /** 回复输入框是否显示 */
    val showReplyInputSheet: Boolean = false,
    /** 评论列表 */
    val comments: List<Comment> = emptyList(),
    /** 评论总数 */
    val commentTotal: Int = 0,
    /** 加载评论中 */
    val isLoadingComments: Boolean = false,
    /** 加载更多评论中 */
    val isLoadingMoreComments: Boolean = false,
    /** 是否还有更多评论 */
    val hasMoreComments: Boolean = true,
    /** 下一页起始位置 */
    val commentStartRow: Int = 0,
    /** 评论排序方式 */
    val commentType: Int = 0,
    /** 正在加载二级评论的 commentId 集合 */
    val loadingSecondLevelComments: Set<String> = emptySet(),
    /** 当前回复目标 */
    val replyingTo: ReplyTarget? = null,
    /** 评论发送中 */
    val isSendingComment: Boolean = false,
    /** 分享图片 URL */
    val shareImageUrl: String? = null,
    /** 分享图片生成中 */
    val isGeneratingShareImage: Boolean = false,
    /** 提示消息 */
    val toastMessage: String? = null,
    /** 当前登录用户ID */
    val currentUserId: String = "",
    /** 已展开（加载过二级评论）的 commentId 集合 */
    val expandedCommentIds: Set<String> = emptySet(),
    /** 回复输入框中的文字 */
    val replyText: String = "",
    /** 更多菜单是否显示 */
    val showMoreMenu: Boolean = false,
) {
    /** 当前笔记是否为登录用户自己发布 */
    val isOwnNote: Boolean
        get() = currentUserId.isNotEmpty() &&
            (noteDetail?.userMap?.userId ?: noteDetail?.forumNoteMap?.createBy)?.toString() == currentUserId
}
