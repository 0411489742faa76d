/*
 * Declares the Retrofit interface through which the app talks to its backend, one suspend method
 * per HTTP call. The annotations fix the verb and path, and decide whether each argument goes out
 * as a query parameter, a form field, a multipart part, a path segment or a JSON body. Most
 * methods return BaseResponse wrapping a model. The agent and template calls instead return their
 * response types directly and take an absolute URL that the caller can override. Some methods send
 * a No-Auth: true header, which the client building this interface can read per request. Non-2xx
 * responses and network failures surface as exceptions from the suspend call, not as return
 * values.
 */
package com.renlavo.xer.core.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renlavo.xer.data.model.AddForumNoteInfoRequest
import com.renlavo.xer.data.model.AddLevelOneCommentRequest
import com.renlavo.xer.data.model.AgentDetailsResponse
import com.renlavo.xer.data.model.AgentListResponse
import com.renlavo.xer.data.model.AgentTagResponse
import com.renlavo.xer.data.model.AppVersionControlData
import com.renlavo.xer.data.model.CheckPhoneCodeData
import com.renlavo.xer.data.model.CommentListResponse
import com.renlavo.xer.data.model.FollowUserNoteListResponse
import com.renlavo.xer.data.model.FollowedBloggerListResponse
import com.renlavo.xer.data.model.ForumPostListResponse
import com.renlavo.xer.data.model.ForumUserInfoResponse
import com.renlavo.xer.data.model.GetUserInfoResponse
import com.renlavo.xer.data.model.ImageConfigItem
import com.renlavo.xer.data.model.Interest
import com.renlavo.xer.data.model.InterestItem
import com.renlavo.xer.data.model.LatelyNoteUserListResponse
import com.renlavo.xer.data.model.LevelOneCommentListRequest
import com.renlavo.xer.data.model.LevelTwoCommentListRequest
import com.renlavo.xer.data.model.LevelTwoCommentListResponse
import com.renlavo.xer.data.model.NoteDetailResponse
import com.renlavo.xer.data.model.NoteHistoryListResponse
import com.renlavo.xer.data.model.NoteTopicsListResponse
import com.renlavo.xer.data.model.NoteVideoDetail
import com.renlavo.xer.data.model.NoteVideoListRequest
import com.renlavo.xer.data.model.OpenEquityResponse
import com.renlavo.xer.data.model.OpenXieDouData
import com.renlavo.xer.data.model.PartnerMessageItem
import com.renlavo.xer.data.model.QueryUserInfo
import com.renlavo.xer.data.model.RecommendedHouseListResponse
import com.renlavo.xer.data.model.SearchBloggerListResponse
import com.renlavo.xer.data.model.SearchNoteListResponse
import com.renlavo.xer.data.model.SendPhoneCodeData
import com.renlavo.xer.data.model.ShareForumNoteResponse
import com.renlavo.xer.data.model.ShareUserRequest
import com.renlavo.xer.data.model.TemplateByTagResponse
import com.renlavo.xer.data.model.TemplateTagResponse
import com.renlavo.xer.data.model.TopicDetailResponse
import com.renlavo.xer.data.model.TopicLikeListResponse
import com.renlavo.xer.data.model.TopicNoteListResponse
import com.renlavo.xer.data.model.TopicsTopListResponse
import com.renlavo.xer.data.model.UpdateForumUserResponse
import com.renlavo.xer.data.model.UserEquity
import com.renlavo.xer.data.model.UserForumNoteLikesListResponse
import com.renlavo.xer.data.model.UserNoteCommentLikesListResponse
import com.renlavo.xer.data.model.UserNoteInfoCollectListResponse
import com.renlavo.xer.data.model.UserResident
import com.renlavo.xer.data.model.VideoListResponse
import com.renlavo.xer.data.model.VipInfo
import com.renlavo.xer.data.model.WechatPayParams
import com.renlavo.xer.data.model.XiedouHouseListResponse
import com.renlavo.xer.data.model.XiedouInfo
import com.renlavo.xer.data.model.XiedouNoticeResponse
import com.renlavo.xer.data.model.XiedouPayRecordResponse
import com.renlavo.xer.data.weather.HomePageCurrentWeatherResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * API服务接口 - 使用Retrofit定义
 */
interface ApiService {
    
    /**
     * 首页当前天气
     */
    @GET("/app/homePage/getCurrentWeather")
    @Headers("No-Auth: true")
    suspend fun getCurrentWeather(
        @Query("adCode") adCode: String
    ): BaseResponse<HomePageCurrentWeatherResponse>


    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @Headers("No-Auth: true")
    @POST("app/login/sendPhoneCode")
    suspend fun sendPhoneCode(
        @Field("phone") phone: String,
        @Field("captchaTicket") captchaTicket: String? = null,
        @Field("captchaRandstr") captchaRandstr: String? = null
    ): BaseResponse<SendPhoneCodeData>

    /**
     * Sends a verification code on the share-login path. Unlike sendPhoneCode, the ticket, randstr
     * and userIp fields are non-null here, so all four fields go into every request. sendPhoneCode
     * drops its captcha fields from the form when they are null.
     */
    @FormUrlEncoded
    @Headers("No-Auth: true")
    @POST("app/shareLogin/sendPhoneCode")
    suspend fun sendShareLoginPhoneCode(
        @Field("phone") phone: String,
        @Field("ticket") ticket: String,
        @Field("randstr") randstr: String,
        @Field("userIp") userIp: String
    ): BaseResponse<SendPhoneCodeData>

    /**
     * Submits a received code under the share-login path without auth. The response is parsed into
     * CheckPhoneCodeData, the same model that updateUserInfo returns.
     */
    @FormUrlEncoded
    @Headers("No-Auth: true")
    @POST("app/shareLogin/checkPhoneCode")
    suspend fun checkPhoneCode(
        @Field("loginCode") loginCode: String,
        @Field("loginType") loginType: String,
        @Field("phone") phone: String
    ): BaseResponse<CheckPhoneCodeData>
    
    /**
     * 检查版本更新
     */
    @FormUrlEncoded
    @Headers("No-Auth: true")
    @POST("/app/appVersionControl/getAppVersionControl")
    suspend fun getAppVersionControl(
        @Field("platformType") platformType: String,
        @Field("versionNumber") versionNumber: String,
        @Field("versionPlatform") versionPlatform: String
    ): BaseResponse<AppVersionControlData>


    /**
     * 通过标签查询经纪人列表
     * @param url 接口地址
     * @param tag 经纪人标签（可选）
     * @return 经纪人列表响应
     */
    @GET
    suspend fun getAgentList(
        @Url url: String = "https://api.backend.example/api/agent_front/agent_lists_by_tag",
        @Query("tag") tag: String? = null
    ): AgentListResponse

    /**
     * 查询所有经纪人标签
     * @param url 接口地址
     * @return 经纪人标签列表响应
     */
    @GET
    suspend fun getAgentTags(
        @Url url: String = "https://api.backend.example/api/agent/agent_tag"
    ): AgentTagResponse

    /**
     * 查询所有模版标签
     * @param url 接口地址
     * @return 模版标签列表响应
     */
    @GET
    suspend fun getTemplateTags(
        @Url url: String = "https://api.backend.example/api/agent/template_tag"
    ): TemplateTagResponse

    /**
     * 根据模版标签ID获取模版列表
     * @param url 接口地址
     * @param tag 模版标签ID（可选）
     * @return 模版列表响应
     */
    @GET
    suspend fun getTemplatesByTag(
        @Url url: String = "https://api.backend.example/api/agent/template_by_tag",
        @Query("template_tag") tag: String? = null
    ): TemplateByTagResponse

    /**
     * 生成分享链接
     * @param url 接口地址
     * @param request 请求体
     * @return 分享响应
     */
    @Headers("No-Auth: true")
    @POST
    suspend fun shareUser(
        @Url url: String = "https://api.backend.example/api/share/share_user",
        @Body request: ShareUserRequest
    ): BaseResponse<JsonObject>

    /**
     * 通过经纪人ID与手机号查询客户模版
     * @param url 接口地址
     * @param agentId 经纪人ID
     * @param phone 订阅用户手机号
     * @param type 类型
     * @param userId 用户ID
     * @return 经纪人详情与客户模版响应
     */
    @GET
    suspend fun getAgentDetails(
        @Url url: String = "https://api.backend.example/api/agent_front/agent_details",
        @Query("agent_id") agentId: String,
        @Query("phone") phone: String,
        @Query("type") type: String,
        @Query("user_id") userId: String
    ): AgentDetailsResponse

    /**
     * 获取COS上传策略
     */
    @FormUrlEncoded
    @POST("app/cosServer/postPolicyNew")
    suspend fun postCosPolicy(
        @Field("filename") filename: String
    ): BaseResponse<JsonObject>

    /**
     * 上传文件到文件中心
     */
    @Multipart
    @POST("app/attachment/uploadFiles")
    suspend fun uploadFiles(
        @Part("ahrId") ahrId: RequestBody,
        @Part("fileType") fileType: RequestBody,
        @Part("needCompress") needCompress: RequestBody,
        @Part files: List<MultipartBody.Part>
    ): BaseResponse<JsonElement>

    /**
     * 发布话题
     */
    @FormUrlEncoded
    @POST("/app/forumTopicInfo/publishTopic")
    suspend fun publishTopic(
        @Field("topicCityCover") topicCityCover: String?,
        @Field("topicDescribe") topicDescribe: String?,
        @Field("topicName") topicName: String,
        @Field("topicTitle") topicTitle: String?,
        @Field("userId") userId: Long?
    ): BaseResponse<JsonObject>


    /**
     * 获取用户信息
     */
    @GET("app/user/getUserInfo")
    suspend fun getUserInfo(): BaseResponse<GetUserInfoResponse>
    
    /**
     * 分页查询论坛话题（支持关键词搜索）
     */
    @GET("app/forumTopicInfo/queryForumTopicInfoList")
    suspend fun searchTopics(
        @Query("pageSize") pageSize: Int,
        @Query("search") search: String,
        @Query("startRow") startRow: Int,
        @Query("type") type: Int = 0
    ): BaseResponse<ForumPostListResponse>

    /**
     * 获取话题详情信息
     */
    @GET("/app/forumTopicInfo/queryForumTopicInfo")
    suspend fun queryForumTopicInfo(
        @Query("topicId") topicId: String
    ): BaseResponse<TopicDetailResponse>

    /**
     * 分页查询笔记话题列表
     */
    @GET("app/forumTopicInfo/queryNoteTopicsList")
    suspend fun queryNoteTopicsList(
        @Query("pageSize") pageSize: String = "10",
        @Query("startRow") startRow: String = "0"
    ): BaseResponse<NoteTopicsListResponse>

    /**
     * 分页查询论坛话题
     */
    @GET("app/forumTopicInfo/queryForumTopicInfoList")
    suspend fun queryForumTopicInfoList(
        @Query("pageSize") pageSize: Int,
        @Query("startRow") startRow: Int,
        @Query("search") search: String? = null,
        @Query("type") type: Int = 0
    ): BaseResponse<ForumPostListResponse>

    /**
     * 查询所有兴趣
     */
    @GET("app/forumInterestInfo/queryAllInterest")
    suspend fun queryAllInterest(): BaseResponse<List<Interest>>

    /**
     * Hits the same path as queryAllInterest but parses each list element as InterestItem instead
     * of Interest. A change to that endpoint's payload affects both methods, and each model must
     * still match it.
     */
    @GET("app/forumInterestInfo/queryAllInterest")
    suspend fun queryAllInterests(): BaseResponse<List<InterestItem>>

    /**
     * 视频笔记查询话题置顶列表
     */
    @GET("app/forumTopicInfo/queryTopicsTopList")
    suspend fun queryTopicsTopList(
        @Query("pageSize") pageSize: Int,
        @Query("startRow") startRow: Int
    ): BaseResponse<TopicsTopListResponse>

    /**
     * search is non-null here, so it is always sent. An empty string still produces a search=
     * parameter rather than dropping it, unlike the nullable search in queryForumTopicInfoList.
     */
    @GET("app/forumUserInfo/queryUserFansInfoList")
    suspend fun searchBloggers(
        @Query("pageSize") pageSize: Int,
        @Query("search") search: String,
        @Query("startRow") startRow: Int
    ): BaseResponse<SearchBloggerListResponse>

    /**
     * 分页查询笔记列表
     */
    @GET("app/forumTopicInfo/queryForumNoteInfoList")
    suspend fun queryForumNoteInfoList(
        @Query("houseId") houseId: String? = null,
        @Query("pageSize") pageSize: Int,
        @Query("publishType") publishType: String? = null,
        @Query("search") search: String? = null,
        @Query("startRow") startRow: Int
    ): BaseResponse<SearchNoteListResponse>

    /**
     * topicId is omitted from the query string when null, while sortType is always sent. For
     * example, queryForumNoteTopicList(10, 0) yields pageSize=10&startRow=0&sortType=1.
     */
    @GET("app/forumTopicInfo/queryForumNoteTopicList")
    suspend fun queryForumNoteTopicList(
        @Query("pageSize") pageSize: Int,
        @Query("startRow") startRow: Int,
        @Query("sortType") sortType: Int = 1,
        @Query("topicId") topicId: String? = null
    ): BaseResponse<TopicNoteListResponse>

    /**
     * Same endpoint and response as queryForumNoteInfoList, except that search is required.
     * houseId and publishType are still dropped from the query when null, so only the search term
     * and paging are guaranteed to be present.
     */
    @GET("app/forumTopicInfo/queryForumNoteInfoList")
    suspend fun searchPosts(
        @Query("houseId") houseId: String? = null,
        @Query("pageSize") pageSize: Int,
        @Query("publishType") publishType: String? = null,
        @Query("search") search: String,
        @Query("startRow") startRow: Int
    ): BaseResponse<SearchNoteListResponse>

    /**
     * 查询喜兜盲盒配置
     */
    @POST("app/blindboxInfo/listBlindboxConfig")
    suspend fun listBlindboxConfig(
        @Query("configKey") type: Int = 5
    ): BaseResponse<XiedouNoticeResponse>

    /**
     * 根据用户ID查询喜兜信息
     */
    @GET("/app/xiedou/queryXiedouInfoById")
    suspend fun getXiedouInfo(): BaseResponse<XiedouInfo>

    /**
     * 喜兜支付
     */
    @FormUrlEncoded
    @POST("app/xiedou/openXieDou")
    suspend fun openXieDou(
        @Field("appType") appType: Int = 2,
        @Field("expectPrice") expectPrice: Int,
        @Field("mercId") mercId: Int = 0,
        @Field("orderPrice") orderPrice: Int,
        @Field("paidPrice") paidPrice: Int
    ): BaseResponse<OpenXieDouData>

    /**
     * 装修包支付
     */
    @FormUrlEncoded
    @POST("app/userEquity/openEquity")
    suspend fun openEquity(
        @Field("appType") appType: Int = 2,
        @Field("equityId") equityId: Int,
        @Field("expectPrice") expectPrice: Int,
        @Field("mercId") mercId: Int = 0,
        @Field("orderPrice") orderPrice: Int,
        @Field("couponPrice") couponPrice: Int,
        @Field("paidPrice") paidPrice: Int
    ): BaseResponse<OpenEquityResponse>

    /**
     * 获取微信支付参数（喜兜包支付）
     */
    @POST("app/pay/appXieDouOrder/{orderId}")
    suspend fun appXieDouOrder(
        @Path("orderId") orderId: String
    ): BaseResponse<WechatPayParams>

    /**
     * 获取微信支付参数（装修包支付）
     */
    @POST("app/pay/appEquitOrder/{orderId}")
    suspend fun appEquitOrder(
        @Path("orderId") orderId: String
    ): BaseResponse<WechatPayParams>

    /**
     * 查询用户装修包信息
     */
    @POST("app/userEquity/queryUserEquityById")
    suspend fun queryUserEquityById(): BaseResponse<List<UserEquity>>

    /**
     * 查询用户VIP信息
     */
    @POST("/app/userMemberLevel/userMemberLevelById")
    suspend fun getUserMemberLevel(): BaseResponse<VipInfo>

    /**
     * 查询用户信息
     */
    @POST("/app/user/queryUserInfoById")
    suspend fun queryUserInfo(): BaseResponse<QueryUserInfo>

    /**
     * 获取喜兜推荐
     */
    @POST("app/house/houseListUserRecommend")
    suspend fun houseListUserRecommend(
        @Query("viewUserId") viewUserId: String,
        @Query("startRow") startRow: String,
        @Query("pageSize") pageSize: Int = 20
    ): BaseResponse<RecommendedHouseListResponse>

    /**
     * Sends its only argument as a form field in the request body, unlike houseListUserRecommend,
     * which puts paging in the query string. Calling it with no argument posts pageSize=8.
     */
    @FormUrlEncoded
    @POST("app/house/houseRecommendList")
    suspend fun houseRecommendList(
        @Field("pageSize") pageSize: Int = 8
    ): BaseResponse<XiedouHouseListResponse>

    /**
     * 查询粉丝
     */
    @GET("app/forumUserInfo/queryForumUserFansList")
    suspend fun queryForumUserFansList(
        @Query("pageSize") pageSize: String,
        @Query("search") keyword: String? = null,
        @Query("startRow") startRow: String
    ): BaseResponse<FollowedBloggerListResponse>

    /**
     * 删除论坛帖子信息
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/deleteForumNoteInfo")
    suspend fun deleteForumNoteInfo(
        @Field("noteId") noteId: String
    ): BaseResponse<UpdateForumUserResponse>

    /**
     * 查询帖子详情
     */
    @GET("app/forumTopicInfo/queryForumNoteInfo")
    suspend fun queryForumNoteInfo(
        @Query("noteId") noteId: Int
    ): BaseResponse<NoteDetailResponse>

    /**
     * Every parameter has a default, so a no-argument call sends pageSize=10, startRow=0 and
     * type=2. lat, lng, serialNumber and viewUserId are left out entirely while they are null.
     */
    @GET("app/forumTopicInfo/queryNoteVideoIdList")
    suspend fun queryNoteVideoIdList(
        @Query("lat") lat: String? = null,
        @Query("lng") lng: String? = null,
        @Query("pageSize") pageSize: Int = 10,
        @Query("serialNumber") serialNumber: String? = null,
        @Query("startRow") startRow: Int = 0,
        @Query("type") type: Int = 2,
        @Query("viewUserId") viewUserId: String? = null
    ): BaseResponse<VideoListResponse>

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("/app/user/updateUserInfo")
    suspend fun updateUserInfo(
        @Field("address") address: String,
        @Field("age") age: Int,
        @Field("birthday") birthday: String,
        @Field("bodyHeight") bodyHeight: Int,
        @Field("city") city: String,
        @Field("education") education: String,
        @Field("email") email: String,
        @Field("headImgPath") headImgPath: String,
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("province") province: String,
        @Field("sex") sex: String,
        @Field("wxNickName") wxNickName: String,
        @Field("wxSignal") wxSignal: String
    ): BaseResponse<CheckPhoneCodeData>

    /**
     * 用户笔记点赞
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/addUserNoteLikes")
    suspend fun addUserNoteLikes(
        @Field("noteId") noteId: String,
        @Field("type") type: String
    ): BaseResponse<JsonObject>

    /**
     * 话题关注或取消关注
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/followOrUncheckTopic")
    suspend fun followOrUncheckTopic(
        @Field("topicId") topicId: String,
        @Field("type") modifyType: String
    ): BaseResponse<JsonObject>

    /**
     * 笔记不喜欢
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/forumNoteDislikeInsert")
    suspend fun forumNoteDislikeInsert(
        @Field("noteId") noteId: String
    ): BaseResponse<JsonObject>

    /**
     * 更新笔记评论点赞
     */
    @FormUrlEncoded
    @POST("app/forumNoteComment/updateUserCommentLikes")
    suspend fun updateCommentLike(
        @Field("commentId") commentId: String,
        @Field("type") likeType: String
    ): BaseResponse<JsonObject>

    /**
     * 更新笔记收藏
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/updateUserNoteCollect")
    suspend fun updateUserNoteCollect(
        @Field("noteId") noteId: String,
        @Field("type") type: String
    ): BaseResponse<JsonObject>

    /**
     * 更新笔记分享
     */
    @FormUrlEncoded
    @POST("app/forumTopicInfo/updateUserNoteShare")
    suspend fun updateUserNoteShare(
        @Field("noteId") noteId: String
    ): BaseResponse<JsonObject>

    /**
     * houseId is substituted into the path, so a value of 42 requests
     * app/collect/addUserCollect/42. Nothing is sent as a query parameter or in a body.
     */
    @GET("app/collect/addUserCollect/{houseId}")
    suspend fun addUserCollect(
        @Path("houseId") houseId: Int
    ): BaseResponse<JsonObject>

    /**
     * Takes the same Int houseId as addUserCollect, placed in the path the same way.
     */
    @GET("app/collect/delUserCollectByHouseId/{houseId}")
    suspend fun delUserCollectByHouseId(
        @Path("houseId") houseId: Int
    ): BaseResponse<JsonObject>

    /**
     * Both values travel in the query string of a POST that has no form or JSON body. Neither is
     * nullable, so both are present on every call.
     */
    @POST("app/order/updatePayStatus")
    suspend fun updatePayStatus(
            @Query("orderId") orderId: String,
            @Query("payStatus") payStatus: String
    ): BaseResponse<JsonObject>

    /**
     * Shares RecommendedHouseListResponse with houseListUserRecommend, but here startRow is an Int
     * with a default of 0 while there it is a required String. viewUserId has no default, so
     * callers must pass it, usually by name since it comes last.
     */
    @POST("app/house/houseListUser")
    suspend fun houseListUser(
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0,
        @Query("viewUserId") viewUserId: String
    ): BaseResponse<RecommendedHouseListResponse>

    /**
     * With the defaults, queryNoteHistoryLoginList() sends pageSize=20&startRow=0. To get later
     * pages the caller passes a different startRow.
     */
    @GET("app/forumTopicInfo/queryNoteHistoryLoginList")
    suspend fun queryNoteHistoryLoginList(
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0
    ): BaseResponse<NoteHistoryListResponse>

    /**
     * Uses the same 20/0 paging defaults as the other like and history lists in this interface.
     */
    @GET("app/forumTopicInfo/queryForumUserTopicLikesList")
    suspend fun queryForumUserTopicLikesList(
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0
    ): BaseResponse<TopicLikeListResponse>

    /**
     * Unlike the neighbouring list calls, neither paging value has a default, so every caller must
     * supply both.
     */
    @GET("app/forumTopicInfo/queryLatelyNoteUserList")
    suspend fun queryLatelyNoteUserList(
        @Query("pageSize") pageSize: Int,
        @Query("startRow") startRow: Int
    ): BaseResponse<LatelyNoteUserListResponse>

    /**
     * Uses the same 20/0 paging defaults. The response type is specific to note likes and is not
     * interchangeable with the topic or comment like lists.
     */
    @GET("app/forumTopicInfo/queryUserForumNoteLikesList")
    suspend fun queryUserForumNoteLikesList(
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0
    ): BaseResponse<UserForumNoteLikesListResponse>

    /**
     * commentType is dropped from the query when null. A default call therefore sends only
     * pageSize=20&startRow=0, and a non-null value adds commentType to the request.
     */
    @GET("app/forumTopicInfo/queryUserNoteCommentLikesList")
    suspend fun queryUserNoteCommentLikesList(
        @Query("commentType") commentType: Int? = null,
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0
    ): BaseResponse<UserNoteCommentLikesListResponse>


    /**
     * id is nullable and is left out of the form when null, while name, idCard and phone are
     * always sent. The returned UserResident is the same model that queryUserResident lists.
     */
    @FormUrlEncoded
    @POST("/app/userPermanent/editUserResident")
    suspend fun editUserResident(
        @Field("id") id: Int?,
        @Field("name") name: String,
        @Field("idCard") idCard: String,
        @Field("phone") phone: String
    ): BaseResponse<UserResident>

    /**
     * The id is substituted into the path of a GET. The leading slash makes the path resolve from
     * the host root, like the other absolute paths here.
     */
    @GET("/app/userPermanent/delUserResident/{id}")
    suspend fun delUserResident(
        @Path("id") id: Int
    ): BaseResponse<UpdateForumUserResponse>

    /**
     * A POST with no parameters, whose data is a list of the same UserResident records that
     * editUserResident returns.
     */
    @POST("/app/userPermanent/queryUserResident")
    suspend fun queryUserResident(): BaseResponse<List<UserResident>>



    /**
     * Two path segments are filled in declaration order, orderId then partnerId, so swapping the
     * arguments silently targets a different order. Retrofit URL-encodes path values, so a slash
     * inside an id is escaped rather than splitting the path.
     */
    @POST("app/sharePay/appAPartnerOrder/{orderId}/{partnerId}")
    suspend fun appAPartnerOrder(
        @Path("orderId") orderId: String,
        @Path("partnerId") partnerId: String
    ): BaseResponse<WechatPayParams>

    /**
     * Only scene is required. page, platformType and type take their defaults unless the caller
     * overrides them, and all four are always sent as form fields.
     */
    @FormUrlEncoded
    @POST("app/share/queryWxQrCode")
    suspend fun queryWxQrCode(
        @Field("page") page: String = "package-index/pages/communityVideoDetail/communityVideoDetail",
        @Field("platformType") platformType: String = "2",
        @Field("scene") scene: String,
        @Field("type") type: String = "2"
    ): BaseResponse<ShareForumNoteResponse>

    /**
     * noteId is sent as a form field converted from Int, with type defaulting to "2". The response
     * is a raw JsonObject, so the caller reads the fields it needs by name.
     */
    @FormUrlEncoded
    @POST("app/share/queryGenerateUrllink")
    suspend fun queryGenerateUrllink(
        @Field("noteId") noteId: Int,
        @Field("type") type: String = "2"
    ): BaseResponse<JsonObject>

    /**
     * flowType and flowWhereabouts are dropped when null. For example,
     * queryXiedouPayRecord(startRow = 40) sends only pageSize=20&startRow=40.
     */
    @GET("app/xiedou/queryXiedouPayRecord")
    suspend fun queryXiedouPayRecord(
        @Query("flowType") flowType: Int? = null,
        @Query("flowWhereabouts") flowWhereabouts: Int? = null,
        @Query("pageSize") pageSize: Int = 20,
        @Query("startRow") startRow: Int = 0
    ): BaseResponse<XiedouPayRecordResponse>


    /**
     * The request object is serialized as the JSON body. updateForumNoteInfo takes the same
     * request type, so a field added to it reaches both endpoints.
     */
    @POST("app/forumTopicInfo/addForumNoteInfo")
    suspend fun addForumNoteInfo(
        @Body request:AddForumNoteInfoRequest
    ): BaseResponse<JsonObject>

    /**
     * Uses the same AddForumNoteInfoRequest body as addForumNoteInfo and differs only in the path
     * it posts to.
     */
    @POST("app/forumTopicInfo/updateForumNoteInfo")
    suspend fun updateForumNoteInfo(
        @Body request: AddForumNoteInfoRequest
    ): BaseResponse<JsonObject>

    /**
     * A POST whose only input is a type query parameter with a default of 1. The data is parsed
     * directly as a list of ImageConfigItem.
     */
    @POST("app/advertisement/selectImageConfigList")
    suspend fun selectImageConfigList(
        @Query("type") type: Int = 1
    ): BaseResponse<List<ImageConfigItem>>


    /**
     * A leading slash makes Retrofit resolve the path from the host root, while paths without it
     * resolve relative to the base URL. The two forms coincide only when the base URL has no path
     * segment. All three parameters are Strings, so numeric paging values must be converted before
     * the call.
     */
    @GET("/app/forumTopicInfo/queryUserNoteInfoList")
    suspend fun queryUserNoteInfoList(
        @Query("pageSize") pageSize: String,
        @Query("startRow") startRow: String,
        @Query("uid") uid: String
    ): BaseResponse<FollowUserNoteListResponse>

    /**
     * Shares FollowUserNoteListResponse with queryUserNoteInfoList. Unlike that call it takes no
     * uid, and it resolves relative to the base URL.
     */
    @GET("app/forumTopicInfo/queryFollowUserNoteList")
    suspend fun queryFollowUserNoteList(
        @Query("pageSize") pageSize: String,
        @Query("startRow") startRow: String
    ): BaseResponse<FollowUserNoteListResponse>

    /**
     * Sent with the No-Auth header, and the data is parsed as a plain String. Any structured value
     * inside it must be parsed by the caller.
     */
    @GET("app/config/queryConfigValue")
    @Headers("No-Auth: true")
    suspend fun queryConfigValue(
        @Query("configKey") configKey: String
    ): BaseResponse<String>

    /**
     * page is the only required field, and the other three are always sent with their defaults.
     * The result is a raw JsonObject, not a typed model.
     */
    @FormUrlEncoded
    @POST("app/share/queryAdvertisementList")
    suspend fun queryAdvertisementList(
        @Field("page") page: String,
        @Field("platformType") platformType: String = "2",
        @Field("scene") scene: String = "",
        @Field("type") type: String = "1"
    ): BaseResponse<JsonObject>

    /**
     * None of the ten form fields is nullable or defaulted, so every call sends all of them. The
     * counters userFansNum, userLikesNum and userScore travel as Strings.
     */
    @FormUrlEncoded
    @POST("/app/forumUserInfo/updateForumUser")
    suspend fun updateForumUser(
        @Field("address") address: String,
        @Field("headImgPath") headImgPath: String,
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("province") province: String,
        @Field("sex") sex: String,
        @Field("userFansNum") userFansNum: String,
        @Field("userLikesNum") userLikesNum: String,
        @Field("userMessage") userMessage: String,
        @Field("userScore") userScore: String
    ): BaseResponse<UpdateForumUserResponse>

    /**
     * publishType comes first and is nullable, but pageSize and startRow have no defaults. Callers
     * omitting publishType must therefore pass the paging values by name.
     */
    @GET("/app/forumTopicInfo/queryUserNoteInfoCollectList")
    suspend fun queryUserNoteInfoCollectList(
        @Query("publishType") publishType: Int? = null,
        @Query("pageSize") pageSize: String,
        @Query("startRow") startRow: String
    ): BaseResponse<UserNoteInfoCollectListResponse>

    /**
     * Takes no input and parses the data directly as a list of PartnerMessageItem.
     */
    @GET("/app/homePage/getPartnerMessage")
    suspend fun getPartnerMessage(): BaseResponse<List<PartnerMessageItem>>

    /**
     * Looks up a forum profile by the viewUserId query parameter, sent as a String.
     */
    @GET("/app/forumUserInfo/queryByUserId")
    suspend fun queryForumUserInfoByUserId(
        @Query("viewUserId") viewUserId: String
    ): BaseResponse<ForumUserInfoResponse>

    /**
     * A POST carrying type in the query string and no body. The totals come back as a raw
     * JsonObject.
     */
    @POST("app/userInvite/queryUserPartnerTotal")
    suspend fun queryUserPartnerTotal(
        @Query("type") type: Int
    ): BaseResponse<JsonObject>

    /**
     * content and feedbackType are both required form fields. The response reuses
     * UpdateForumUserResponse.
     */
    @FormUrlEncoded
    @POST("/app/feedback/addUserFeedback")
    suspend fun addUserFeedback(
        @Field("content") content: String,
        @Field("feedbackType") feedbackType: Int
    ): BaseResponse<UpdateForumUserResponse>

    /**
     * Sends a single interestId as a form field. Nothing else is included in the body.
     */
    @FormUrlEncoded
    @POST("/app/forumInterestInfo/interestRelationUser")
    suspend fun interestRelationUser(
        @Field("interestId") interestId: String
    ): BaseResponse<JsonObject>

    /**
     * The Kotlin names differ from the wire names: modifyType is sent as type and userId is sent
     * as userFansId. Passing the wrong id here posts it under userFansId anyway.
     */
    @FormUrlEncoded
    @POST("app/forumUserInfo/interestForumTopic")
    suspend fun interestForumTopic(
        @Field("type") modifyType: String,
        @Field("userFansId") userId: String
    ): BaseResponse<JsonObject>

    /**
     * Posts a JSON body built from AddLevelOneCommentRequest. addLevelTwoComment instead sends
     * form fields, so the two comment levels are encoded differently.
     */
    @POST("app/forumNoteComment/addLevelOneComments")
    suspend fun addLevelOneComment(
        @Body request: AddLevelOneCommentRequest
    ): BaseResponse<JsonObject>

    /**
     * Sends the list query as a JSON body on a POST rather than as query parameters.
     */
    @POST("app/forumNoteComment/queryLevelOneCommentList")
    suspend fun queryLevelOneCommentList(
        @Body request: LevelOneCommentListRequest
    ): BaseResponse<CommentListResponse>

    /**
     * content goes out as commentContent. noteId and commentId are always sent, while quiltUserId,
     * levelTwoCommentId, userId and orderId are left out of the form whenever they are null.
     */
    @FormUrlEncoded
    @POST("app/forumNoteComment/addLevelTwoComments")
    suspend fun addLevelTwoComment(
        @Field("noteId") noteId: Int,
        @Field("commentId") commentId: Int,
        @Field("commentContent") content: String,
        @Field("quiltUserId") quiltUserId: Int?,
        @Field("levelTwoCommentId") levelTwoCommentId: Int?,
        @Field("userId") userId: Int?,
        @Field("orderId") orderId: Int?
    ): BaseResponse<JsonObject>

    /**
     * Like the level-one list, the query travels as a JSON body built from
     * LevelTwoCommentListRequest.
     */
    @POST("app/forumNoteComment/queryLevelTwoCommentList")
    suspend fun queryLevelTwoCommentList(
        @Body request: LevelTwoCommentListRequest
    ): BaseResponse<LevelTwoCommentListResponse>

    /**
     * The data is parsed straight into a list of NoteVideoDetail. queryNoteVideoIdList, by
     * contrast, takes query parameters and returns a VideoListResponse.
     */
    @POST("app/forumTopicInfo/queryNoteVideoList")
    suspend fun queryNoteVideoList(
        @Body request: NoteVideoListRequest
    ): BaseResponse<List<NoteVideoDetail>>

}
