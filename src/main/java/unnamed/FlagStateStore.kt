package unnamed

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 维护关注状态 + 广播事件
 */
class FlagStateStore @Inject constructor() {


    /** 事件广播：发一次就发射，订阅者立即收到 */
    internal val events = MutableSharedFlow<FollowEvent>(extraBufferCapacity = 10)
    /**
     * Events are not replayed, so a setFlag call with no subscriber is lost. emit suspends only
     * while the 10 extra slots are full. Setting the same value again emits an event but leaves
     * flags unchanged.
     */
    val eventFlow = events.asSharedFlow()
    // 内部状态容器，支持原子更新
    private val flagState = MutableStateFlow(emptyMap<String, Boolean>())

    // 外部零拷贝只读流
    /** 状态快照：永远只保留“当前”值 */
    val flags: StateFlow<Map<String, Boolean>> = flagState.asStateFlow()

    /**
     * 更新关注状态 + 广播变更
     * 无 synchronized 锁，无死锁风险
     * @param userId 用户唯一 ID
     * @param isFollowed true=关注，false=取关
     */
    suspend fun setFlag(userId: String, isFollowed: Boolean) {
        // 原子累积：CAS 无锁
        flagState.update { current ->
            current + (userId to isFollowed)   // 浅拷贝 + 覆盖
        }
        // 同步发射事件，挂起而非阻塞
        events.emit(FollowEvent(userId, isFollowed))
    }
}
