/*
 * Wraps the injected ApiService endpoints so that each suspend method returns a Result instead of
 * throwing. Every method makes one network call, checks the response's success flag or status
 * together with its payload, and then returns either the payload or an Exception carrying the
 * server message. Any exception thrown by the call is logged through Timber and returned as a
 * failure. The class holds no state besides apiService, so its methods can be called in any order.
 */
package unnamed

import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.data.model.AgentDetailConfigs
import com.renlavo.xer.data.model.AgentListResponse
import com.renlavo.xer.data.model.AgentTag
import com.renlavo.xer.data.model.Template
import com.renlavo.xer.data.model.TemplateTag

import javax.inject.Inject

import timber.log.Timber

/**
 * 智能体仓库
 * 负责处理智能体相关的网络请求
 */
class AgentRepository @Inject constructor(
    private val apiService: ApiService
) {
    /**
     * 获取智能体详情
     * @param agentId 智能体ID
     * @param phone 电话号码
     * @param type 类型
     * @param userId 用户ID
     * @return 智能体详情配置项
     */
    suspend fun getAgentDetails(agentId: String, phone: String, type: String, userId: String): Result<AgentDetailConfigs?> {
        return try {
            Timber.d("获取智能体详情: agentId=$agentId, phone=$phone, type=$type, userId=$userId")
            // 第一个参数使用接口默认值
            val response = apiService.getAgentDetails(
                agentId = agentId,
                phone = phone,
                type = type,
                userId = userId
            )

            // Success needs both status 200 and a non-null data body; any other status, or a 200
            // with null data, goes to the failure branch.
            if (response.status == 200 && response.data != null) {
                // Even in the success branch this can be null when agentDetails or configs is
                // missing, so callers can receive Result.success(null).
                val configs = response.data.agentDetails?.configs
                Timber.d("智能体详情获取成功: botId=${configs?.botId}, workflowId=${configs?.workflowId}, avatar=${configs?.avatar}")
                Result.success(configs)
            } else {
                Timber.e("智能体详情获取失败: ${response.message}")
                // A null server message falls back to the fixed text, so the failure Exception
                // always carries a message.
                Result.failure(Exception(response.message ?: "获取智能体详情失败"))
            }
        } catch (e: Exception) {
            Timber.e(e, "获取智能体详情失败")
            Result.failure(e)
        }
    }

    /**
     * 获取智能体列表
     * @param companyId 企业ID
     * @return 智能体列表响应
     */
    suspend fun getAgentList(companyId: String?): Result<AgentListResponse> {
        return try {
            // The companyId argument is passed as the tag parameter.
            val response = apiService.getAgentList(
                tag = companyId
            )

            // Unlike the other methods, this one checks only the success flag and returns the
            // whole response rather than its data field, so callers must read and null-check the
            // payload themselves.
            if (response.success) {
                Result.success(response)
            } else {
                // The server message is passed on unchanged, with no fallback text.
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            Timber.e(e, "获取智能体列表失败")
            Result.failure(e)
        }
    }

    /**
     * 获取智能体类别标签列表
     * @return 标签列表
     */
    suspend fun getAgentTags(): Result<List<AgentTag>> {
        return try {
            val response = apiService.getAgentTags()

            // Comparing with true makes a null success flag count as failure, just as false does;
            // a true flag with null data also fails.
            if (response.success == true && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取标签列表失败"))
            }
        } catch (e: Exception) {
            Timber.e(e, "获取智能体标签列表失败")
            Result.failure(e)
        }
    }

    /**
     * 获取模版标签列表
     * @return 模版标签列表
     */
    suspend fun getTemplateTags(): Result<List<TemplateTag>> {
        return try {
            val response = apiService.getTemplateTags()

            if (response.success == true && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取模版标签列表失败"))
            }
        } catch (e: Exception) {
            Timber.e(e, "获取模版标签列表失败")
            Result.failure(e)
        }
    }

    /**
     * 根据标签获取模板列表
     * @param tag 标签ID
     * @return 模版列表
     */
    suspend fun getTemplatesByTag(tag: String?): Result<List<Template>> {
        return try {
            val response = apiService.getTemplatesByTag(
                tag = tag
            )

            // The tag is forwarded as given, including null; only a true success flag with
            // non-null data counts as success.
            if (response.success == true && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取模版列表失败"))
            }
        } catch (e: Exception) {
            Timber.e(e, "获取模版列表失败")
            Result.failure(e)
        }
    }
}
