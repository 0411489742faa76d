/*
 * Answers the app's HTTP calls from in-memory state. The constructor parses the seed JSON into the
 * record classes and id-keyed maps, and handle() runs each request under the instance lock.
 * Requests are routed by path: first to stored files, cos uploads and share links, then to exact
 * endpoints, then to endpoints whose last segments carry ids. Handlers throw ApiError for bad
 * parameters, unknown records or a missing login, and handle() turns it into an envelope with that
 * code. A login needs sendPhoneCode, then checkPhoneCode, whose token later calls carry. An order
 * credits beans or equity only after its pay parameters were fetched and updatePayStatus reports
 * 1.
 */
package xerstub

/*
 * The endpoints of XerStubServer — a STAND-IN for the Xer app's backend (see XerStubServer.kt).
 * Every path of core/network/ApiService.kt that the app calls, plus the agent/share paths the app reaches by
 * absolute URL (api/...), the upload store (files/..., cos/...), seed media (media/...), share links (link/...)
 * and GET stub/sms?phone=... (the SMS a person would read). Answers use BaseResponse's envelope
 * {"code", "msg", "data"}; code 303 when a call needs a login and the userToken header is missing or unknown.
 * State lives in memory for the run; the seed comes from seed.json.
 */

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class XerStubApi(private val base: String, seedText: String) {

    class ApiError(val code: Int, message: String) : RuntimeException(message)

    // ---------------------------------------------------------------- state (all guarded by `this`)
    class User {
        var id = 0; var phone = ""; var name = ""; var headImgPath = ""; var userCode = ""; var sex = ""
        var province = ""; var city = ""; var address = ""; var userMessage = ""; var userScore = "0"
        var mercId: String? = null; var email = ""; var birthday: Long? = null; var age: Int? = null
        var bodyHeight: Int? = null; var education = ""; var wxNickName = ""; var wxSignal = ""; var createTime = 0L
        var xiedou = 0L; var xiedouUsed = 0L; var memberLevelId = 0; var commiss = 0L
        var follows = mutableSetOf<Int>(); var interests = mutableListOf<Int>(); var followTopics = mutableSetOf<Int>()
        var houseCollects = mutableMapOf<Int, Int>()
        /** Partner levels (queryUserInfoById's aPartner / bPartner): > 0 makes the user an A / B partner. */
        var aPartner = 0; var bPartner = 0
    }
    class Media { var id = 0; var pictureUrl: String? = null; var videoUrl: String? = null; var objectFit: String? = "cover"; var sort = 0 }
    class Note {
        var noteId = 0; var createBy = 0; var noteTitle = ""; var publishContent = ""; var publishType = 1
        var media = mutableListOf<Media>(); var topicIds = mutableListOf<Int>(); var city = ""; var province = ""
        var address = ""; var position = ""; var zone = ""; var community = ""; var lat = ""; var lng = ""
        var ipCity = ""; var ipProvince = ""; var houseId: Int? = null; var houseName = ""; var isMall = 2
        var showPermission = 2; var createTime = 0L; var likes = mutableSetOf<Int>(); var collects = mutableSetOf<Int>()
        var shares = 0; var dislikes = mutableSetOf<Int>(); var views = 0
    }
    class Topic {
        var id = 0; var topicName = ""; var topicTitle = ""; var topicDescribe = ""; var topicCityCover = ""
        var isHotTopic = 0; var isForumTop = 0; var forumTopSort = 0; var forumTopImage = ""; var isNotePublish = 1
        var cityName = ""; var createBy = 0; var createTime = 0L; var browseNum = 0
    }
    class Comment {
        var id = 0; var noteId = 0; var userId = 0; var content = ""; var pictures = mutableListOf<String>()
        var createTime = 0L; var likes = mutableSetOf<Int>(); var orderId: Int? = null
    }
    class Reply { var id = 0; var commentId = 0; var noteId = 0; var userId = 0; var quiltUserId: Int? = null; var content = ""; var createTime = 0L }
    class Interest { var id = 0; var interestName = ""; var interestCover = ""; var sort = 0 }
    class House {
        var houseId = 0; var ahrId = 0; var title = ""; var subtitle = ""; var cover = ""; var price = 0; var zone = ""
        var community = ""; var province = ""; var city = ""; var address = ""; var area = 0.0; var number = 0
        var homeNum = 0; var bed = 0; var hallNum = 0; var toiletNum = 0; var tags = ""; var window = 0; var bedType = ""
        var lat = ""; var lng = ""; var recommend = 0; var stock = 0; var phones = mutableListOf<String>()
        var recommendedBy = mutableListOf<Int>()
    }
    class Agent {
        var id = ""; var name = ""; var description = ""; var icon = ""; var style = ""; var styleType = ""
        var cozeMethod = ""; var createTime = ""; var enable = 1; var type = ""; var tags = mutableListOf<String>()
        var botId = ""; var workflowId = ""; var avatar = ""; var callEnable = "0"
    }
    class Tag { var id = ""; var tag = ""; var rank = 0; var updateTime = ""; var icon = "" }
    class Template {
        var id = ""; var title = ""; var cover = ""; var prompt = ""; var type = ""; var refs = mutableListOf<String>()
        var editEnable = 1; var enable = 1; var tags = mutableListOf<String>(); var updateTime = ""
    }
    class Order {
        var orderId = ""; var userId = 0; var kind = ""; var amount = 0; var beans = 0L; var equityId = 0
        var partnerId = ""; var status = 0; var prepayId: String? = null; var createTime = 0L
    }
    class PayRecord {
        var id = ""; var userId = 0; var flowType = 1; var flowWhereabouts = 1; var flowXiedou = 0L; var flowReason = ""
        var createTime = ""; var orderNo = ""; var remark = ""
    }
    class EquityType { var id = 0; var name = ""; var price = 0; var days = 0 }
    class UserEquity { var equityTypeId = 0; var userId = 0; var startTime = 0L; var endTime = 0L }
    class Resident { var id = 0; var userId = 0; var name = ""; var idCard = ""; var phone = ""; var createTime = 0L }
    class PartnerMessage { var userId = 0; var messageType = 1; var changeCommiss = ""; var phone = ""; var createTime = 0L }
    class ImageConfig { var type = 1; var path = ""; var imageUrl = ""; var remarks = ""; var sort = 0 }
    class Advert { var page = ""; var imageUrl = ""; var path = ""; var title = "" }
    class BlindBox { var configKey = 0; var noticeId = 0; var title = ""; var content = "" }
    class Version {
        var platformType = ""; var productName = ""; var versionNumber = ""; var download = ""; var forceUpdates = "0"
        var versionUpdateDescription = ""
    }
    class Weather {
        var adCode = ""; var city = ""; var weather = ""; var temperature = ""; var humidity = ""; var windDirection = ""
        var windPower = ""; var reportTime = ""
    }
    /** A seeded place: what the AMap stand-ins (location's reverse geocode, PoiSearch) know of the map. */
    class Place {
        var name = ""; var address = ""; var street = ""; var province = ""; var city = ""; var district = ""
        var adCode = ""; var lat = 0.0; var lng = 0.0
    }
    class Feedback(val userId: Int, val content: String, val type: Int, val time: Long)
    class SmsCode(val code: String, val issuedAt: Long)

    private class Seed {
        var config = mutableMapOf<String, String>(); var media = mutableMapOf<String, String>()
        var users = mutableListOf<User>(); var interests = mutableListOf<Interest>(); var topics = mutableListOf<Topic>()
        var notes = mutableListOf<Note>(); var comments = mutableListOf<Comment>(); var replies = mutableListOf<Reply>()
        var houses = mutableListOf<House>(); var equityTypes = mutableListOf<EquityType>()
        var userEquities = mutableListOf<UserEquity>(); var agents = mutableListOf<Agent>()
        var agentTags = mutableListOf<Tag>(); var templates = mutableListOf<Template>(); var templateTags = mutableListOf<Tag>()
        var imageConfigs = mutableListOf<ImageConfig>(); var adverts = mutableListOf<Advert>()
        var blindbox = mutableListOf<BlindBox>(); var versions = mutableListOf<Version>(); var weather = mutableListOf<Weather>()
        var partnerMessages = mutableListOf<PartnerMessage>(); var partnerTotals = mutableMapOf<String, MutableMap<String, Int>>()
        var orders = mutableListOf<Order>(); var payRecords = mutableListOf<PayRecord>(); var residents = mutableListOf<Resident>()
        var places = mutableListOf<Place>()
    }

    private val seed: Seed = XerStubServer.GSON.fromJson(seedText, Seed::class.java)
    private val config = seed.config
    private val users = seed.users.associateBy { it.id }.toMutableMap()
    private val interests = seed.interests
    private val topics = seed.topics.associateBy { it.id }.toMutableMap()
    private val notes = seed.notes.associateBy { it.noteId }.toMutableMap()
    private val comments = seed.comments.associateBy { it.id }.toMutableMap()
    private val replies = seed.replies.associateBy { it.id }.toMutableMap()
    private val houses = seed.houses.associateBy { it.houseId }.toMutableMap()
    private val orders = seed.orders.associateBy { it.orderId }.toMutableMap()
    private val payRecords = seed.payRecords
    private val residents = seed.residents.associateBy { it.id }.toMutableMap()
    private val userEquities = seed.userEquities
    private val feedback = mutableListOf<Feedback>()
    private val views = mutableListOf<Pair<Int, Int>>() // (userId, noteId), newest last
    private val shares = mutableListOf<JsonObject>()
    private val links = mutableMapOf<String, String>()
    private val tokens = ConcurrentHashMap<String, Int>()
    private val smsCodes = ConcurrentHashMap<String, SmsCode>()
    private val cosKeys = mutableSetOf<String>()
    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>() // path -> (content type, bytes)
    private var nextId = 1000

    init {
        seed.media.forEach { (name, spec) ->
            files["media/$name"] = when {
                name.endsWith(".png") -> "image/png" to StubPng.solid(spec.removePrefix("#").toInt(16))
                // A placeholder for a seed video: only the MP4 'ftyp' box, not playable. Uploaded videos are
                // stored and served as uploaded.
                else -> "video/mp4" to byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112, 105, 115, 111, 109, 0, 0, 2, 0,
                    105, 115, 111, 109, 109, 112, 52, 49)
            }
        }
    }

    private fun newId(): Int = synchronized(this) { ++nextId }
    private fun now() = System.currentTimeMillis()

    /** Absolute URL for a path the seed writes as "/media/..."; anything else is returned as given. */
    private fun url(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("/") -> base + path.trimStart('/')
        else -> path
    }

    fun lastCode(phone: String): String? = smsCodes[phone]?.code

    // ---------------------------------------------------------------- envelope
    private fun ok(data: Any?, msg: String = "操作成功") =
        StubResponse.json(200, XerStubServer.GSON.toJson(mapOf("code" to 200, "msg" to msg, "data" to data)))

    private fun error(code: Int, msg: String) =
        StubResponse.json(200, XerStubServer.GSON.toJson(mapOf("code" to code, "msg" to msg, "data" to null)))

    private fun raw(data: Any?) = StubResponse.json(200, XerStubServer.GSON.toJson(data))

    private fun user(req: StubRequest): User? = req.token?.let { tokens[it] }?.let { users[it] }
    private fun login(req: StubRequest): User = user(req) ?: throw ApiError(303, "用户未登录")

    private fun StubRequest.int(name: String, default: Int? = null): Int =
        param(name)?.trim()?.takeIf { it.isNotEmpty() }?.toIntOrNull() ?: default
        ?: throw ApiError(400, "参数 $name 缺失或无效")

    private fun StubRequest.str(name: String): String =
        param(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "参数 $name 不能为空")

    private fun StubRequest.body(): JsonObject =
        json?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "请求体须为 JSON 对象")

    private fun <T> page(list: List<T>, startRow: Int, pageSize: Int): List<T> =
        list.drop(startRow.coerceAtLeast(0)).let { if (pageSize > 0) it.take(pageSize) else it }

    private fun pageInfo(total: Int, startRow: Int, pageSize: Int, size: Int): Map<String, Any> {
        val ps = if (pageSize > 0) pageSize else maxOf(total, 1)
        val pages = (total + ps - 1) / ps
        val pageNum = startRow / ps + 1
        return mapOf(
            "total" to total, "pageNum" to pageNum, "pageSize" to ps, "size" to size, "startRow" to startRow,
            "endRow" to (startRow + size - 1).coerceAtLeast(0), "pages" to pages,
            "prePage" to (pageNum - 1).coerceAtLeast(0), "nextPage" to if (pageNum < pages) pageNum + 1 else 0,
            "isFirstPage" to (pageNum == 1), "isLastPage" to (pageNum >= pages), "hasPreviousPage" to (pageNum > 1),
            "hasNextPage" to (pageNum < pages),
        )
    }

    // ---------------------------------------------------------------- routing
    fun handle(req: StubRequest): StubResponse = synchronized(this) {
        try {
            route(req)
        } catch (e: ApiError) {
            error(e.code, e.message ?: "")
        }
    }

    private fun route(req: StubRequest): StubResponse {
        val p = req.path
        val seg = p.split('/')
        // served files
        if (p.startsWith("media/") || p.startsWith("files/") || p.startsWith("qr/") ||
            (p.startsWith("cos/") && req.method == "GET")
        ) {
            val file = files[p] ?: return StubResponse(404, "text/plain", "not found".toByteArray())
            return StubResponse(200, file.first, file.second)
        }
        if (p.startsWith("cos/")) return cosPut(req, p.removePrefix("cos/"))
        if (p.startsWith("link/")) {
            val target = links[p.removePrefix("link/")] ?: return StubResponse(404, "text/plain", "no link".toByteArray())
            return StubResponse(200, "text/plain; charset=utf-8", target.toByteArray())
        }
        return when (p) {
            "stub/sms" -> ok(mapOf("phone" to req.str("phone"), "code" to lastCode(req.str("phone"))))

            // ------------------------------------------------ login, config, version, weather (No-Auth)
            "app/login/sendPhoneCode" -> sendCode(req.str("phone"), captchaOk = true)
            "app/shareLogin/sendPhoneCode" ->
                sendCode(req.str("phone"), captchaOk = !req.param("ticket").isNullOrBlank() && !req.param("randstr").isNullOrBlank())
            "app/shareLogin/checkPhoneCode" -> checkCode(req)
            "app/config/queryConfigValue" -> {
                val key = req.str("configKey")
                ok(config[key] ?: throw ApiError(404, "配置项不存在: $key"))
            }
            "app/appVersionControl/getAppVersionControl" -> versionControl(req)
            "app/homePage/getCurrentWeather" -> weather(req.str("adCode"))
            // the AMap stand-ins' map (stubs/com/amap/api): the seeded places, nearest first when lat/lng are given
            "amap/places" -> places(req.param("lat")?.toDoubleOrNull(), req.param("lng")?.toDoubleOrNull())

            // ------------------------------------------------ agents and share (absolute URLs, second host)
            "api/agent_front/agent_lists_by_tag" -> agentList(req.param("tag"))
            "api/agent/agent_tag" -> raw(mapOf("success" to true, "status" to 200, "message" to "ok",
                "data" to seed.agentTags.sortedBy { it.rank }.map { tagJson(it) }))
            "api/agent/template_tag" -> raw(mapOf("success" to true, "status" to 200, "message" to "ok",
                "data" to seed.templateTags.sortedBy { it.rank }.map { tagJson(it) }))
            "api/agent/template_by_tag" -> templatesByTag(req.param("template_tag"))
            "api/agent_front/agent_details" -> agentDetails(req)
            "api/share/share_user" -> shareUser(req)

            // ------------------------------------------------ uploads
            "app/cosServer/postPolicyNew" -> cosPolicy(login(req), req.param("filename").orEmpty())
            "app/attachment/uploadFiles" -> uploadFiles(login(req), req)

            // ------------------------------------------------ users
            "app/user/getUserInfo" -> ok(userInfoFull(login(req)))
            "app/user/queryUserInfoById" -> ok(userInfoFull(login(req)))
            "app/user/updateUserInfo" -> updateUserInfo(login(req), req)
            "app/userMemberLevel/userMemberLevelById" -> login(req).let { ok(mapOf("userId" to it.id, "memberLevelId" to it.memberLevelId)) }
            "app/forumUserInfo/queryByUserId" -> forumUserInfo(user(req), req.int("viewUserId"))
            "app/forumUserInfo/updateForumUser" -> updateForumUser(login(req), req)
            "app/forumUserInfo/interestForumTopic" -> followUser(login(req), req.str("type"), req.int("userFansId"))
            "app/forumUserInfo/queryUserFansInfoList" -> searchBloggers(user(req), req)
            "app/forumUserInfo/queryForumUserFansList" -> followedBloggers(user(req), req)
            "app/forumInterestInfo/queryAllInterest" -> ok(interests.sortedBy { it.sort }.map {
                mapOf("id" to it.id, "interestId" to it.id, "interestName" to it.interestName, "interestCover" to url(it.interestCover))
            })
            "app/forumInterestInfo/interestRelationUser" -> interestRelation(login(req), req.param("interestId").orEmpty())
            "app/feedback/addUserFeedback" -> addFeedback(login(req), req)
            "app/userPermanent/editUserResident" -> editResident(login(req), req)
            "app/userPermanent/queryUserResident" -> login(req).let { me ->
                ok(residents.values.filter { it.userId == me.id }.sortedBy { it.id }.map { residentJson(it) })
            }

            // ------------------------------------------------ topics
            "app/forumTopicInfo/publishTopic" -> publishTopic(login(req), req)
            "app/forumTopicInfo/queryForumTopicInfoList" -> topicList(req)
            "app/forumTopicInfo/queryForumTopicInfo" -> topicDetail(user(req), req.int("topicId"))
            "app/forumTopicInfo/queryNoteTopicsList" -> {
                val list = topics.values.filter { it.isNotePublish == 1 }.sortedBy { it.id }
                val rows = page(list, req.int("startRow", 0), req.int("pageSize", 10))
                ok(mapOf("total" to list.size, "list" to rows.map { mapOf("topicId" to it.id, "topicName" to it.topicName) }))
            }
            "app/forumTopicInfo/queryTopicsTopList" -> topList(req)
            "app/forumTopicInfo/followOrUncheckTopic" -> followTopic(login(req), req.int("topicId"), req.str("type"))
            "app/forumTopicInfo/queryForumUserTopicLikesList" -> topicLikes(login(req), req)

            // ------------------------------------------------ notes
            "app/forumTopicInfo/addForumNoteInfo" -> saveNote(login(req), req.body(), update = false)
            "app/forumTopicInfo/updateForumNoteInfo" -> saveNote(login(req), req.body(), update = true)
            "app/forumTopicInfo/deleteForumNoteInfo" -> deleteNote(login(req), req.int("noteId"))
            "app/forumTopicInfo/queryForumNoteInfo" -> noteDetail(user(req), req.int("noteId"))
            "app/forumTopicInfo/queryForumNoteInfoList" -> noteSearch(user(req), req)
            "app/forumTopicInfo/queryForumNoteTopicList" -> topicNotes(user(req), req)
            "app/forumTopicInfo/queryNoteVideoIdList" -> videoIdList(req)
            "app/forumTopicInfo/queryNoteVideoList" -> videoList(user(req), req.body())
            "app/forumTopicInfo/queryUserNoteInfoList" -> userNotes(user(req), req)
            "app/forumTopicInfo/queryFollowUserNoteList" -> followNotes(user(req), req)
            "app/forumTopicInfo/queryLatelyNoteUserList" -> latelyUsers(user(req), req)
            "app/forumTopicInfo/queryNoteHistoryLoginList" -> history(login(req), req)
            "app/forumTopicInfo/queryUserForumNoteLikesList" -> likedNotes(login(req), req)
            "app/forumTopicInfo/queryUserNoteCommentLikesList" -> commentedNotes(login(req), req)
            "app/forumTopicInfo/queryUserNoteInfoCollectList" -> collectedNotes(login(req), req)
            "app/forumTopicInfo/addUserNoteLikes" -> toggle(login(req), req.int("noteId"), req.str("type")) { it.likes }
            "app/forumTopicInfo/updateUserNoteCollect" -> toggle(login(req), req.int("noteId"), req.str("type")) { it.collects }
            "app/forumTopicInfo/updateUserNoteShare" -> {
                login(req)
                val note = note(req.int("noteId"))
                note.shares++
                ok(mapOf("noteId" to note.noteId, "shareTotality" to note.shares))
            }
            "app/forumTopicInfo/forumNoteDislikeInsert" -> {
                val me = login(req)
                val note = note(req.int("noteId"))
                note.dislikes += me.id
                ok(mapOf("noteId" to note.noteId))
            }

            // ------------------------------------------------ comments
            "app/forumNoteComment/addLevelOneComments" -> addComment(login(req), req.body())
            "app/forumNoteComment/addLevelTwoComments" -> addReply(login(req), req)
            "app/forumNoteComment/queryLevelOneCommentList" -> commentList(req.body())
            "app/forumNoteComment/queryLevelTwoCommentList" -> replyList(req.body())
            "app/forumNoteComment/updateUserCommentLikes" -> {
                val me = login(req)
                val comment = comments[req.int("commentId")] ?: throw ApiError(404, "评论不存在")
                when (req.str("type")) {
                    "1" -> comment.likes += me.id
                    "2" -> comment.likes -= me.id
                    else -> throw ApiError(400, "type 须为 1 或 2")
                }
                ok(mapOf("commentId" to comment.id, "commentlikesTotality" to comment.likes.size))
            }

            // ------------------------------------------------ beans, equity, orders, partner
            "app/xiedou/queryXiedouInfoById" -> ok(mapOf("xiedouUser" to xiedouUser(login(req))))
            "app/xiedou/openXieDou" -> openXieDou(login(req), req)
            "app/xiedou/queryXiedouPayRecord" -> payRecordList(login(req), req)
            "app/userEquity/openEquity" -> openEquity(login(req), req)
            "app/userEquity/queryUserEquityById" -> login(req).let { me ->
                ok(userEquities.filter { it.userId == me.id && it.endTime > now() }.map {
                    mapOf("equityTypeId" to it.equityTypeId, "startTime" to it.startTime, "latestTime" to it.startTime,
                        "endTime" to it.endTime, "userId" to it.userId)
                })
            }
            "app/order/updatePayStatus" -> updatePayStatus(login(req), req.str("orderId"), req.str("payStatus"))
            "app/userInvite/queryUserPartnerTotal" -> login(req).let { me ->
                val type = req.int("type")
                val total = seed.partnerTotals[me.id.toString()]?.get(type.toString()) ?: 0
                ok(mapOf("type" to type, "total" to total))
            }
            "app/homePage/getPartnerMessage" -> login(req).let { me ->
                ok(seed.partnerMessages.filter { it.userId == me.id }.sortedByDescending { it.createTime }.map {
                    mapOf("changeCommiss" to it.changeCommiss, "createTime" to it.createTime, "messageType" to it.messageType,
                        "phone" to it.phone, "userId" to it.userId)
                })
            }

            // ------------------------------------------------ houses
            "app/house/houseRecommendList" -> houseRecommendList(user(req), req.int("pageSize", 8))
            "app/house/houseListUserRecommend" -> houseList(user(req), req, recommended = true)
            "app/house/houseListUser" -> houseList(login(req), req, recommended = false)

            // ------------------------------------------------ configs, adverts, blind box, share links
            "app/advertisement/selectImageConfigList" -> {
                val type = req.int("type", 1)
                ok(seed.imageConfigs.filter { it.type == type }.sortedBy { it.sort }.map {
                    mapOf("path" to it.path, "imageUrl" to url(it.imageUrl), "remarks" to it.remarks, "sort" to it.sort, "type" to it.type)
                })
            }
            "app/share/queryAdvertisementList" -> {
                login(req)
                val pageName = req.param("page").orEmpty()
                val list = seed.adverts.filter { it.page == pageName }
                ok(mapOf("total" to list.size, "list" to list.map {
                    mapOf("page" to it.page, "title" to it.title, "imageUrl" to url(it.imageUrl), "path" to it.path)
                }))
            }
            "app/blindboxInfo/listBlindboxConfig" -> {
                val key = req.int("configKey", 5)
                val box = seed.blindbox.firstOrNull { it.configKey == key } ?: throw ApiError(404, "盲盒配置不存在")
                ok(mapOf("notice_title" to box.title, "notice_content" to box.content, "notice_id" to box.noticeId))
            }
            "app/share/queryWxQrCode" -> {
                login(req)
                val scene = req.str("scene")
                val pagePath = req.param("page").orEmpty()
                val key = "qr/" + sha256("$pagePath?$scene").take(16) + ".png"
                files[key] = "image/png" to StubPng.pattern("$pagePath?$scene")
                ok(mapOf("flag" to 1, "whtype" to "png", "ptah" to base + key))
            }
            "app/share/queryGenerateUrllink" -> {
                login(req)
                val note = note(req.int("noteId"))
                val code = sha256("note:${note.noteId}:${req.param("type")}").take(12)
                links[code] = "package-index/pages/communityVideoDetail/communityVideoDetail?id=${note.noteId}"
                ok(mapOf("urlLink" to mapOf("errcode" to 0, "url_link" to "${base}link/$code")))
            }

            else -> routeWithPathParams(req, seg)
        }
    }

    private fun routeWithPathParams(req: StubRequest, seg: List<String>): StubResponse {
        val p = seg.dropLast(1).joinToString("/")
        return when {
            p == "app/pay/appXieDouOrder" -> payParams(login(req), seg.last(), "xiedou")
            p == "app/pay/appEquitOrder" -> payParams(login(req), seg.last(), "equity")
            seg.size == 5 && seg.take(3).joinToString("/") == "app/sharePay/appAPartnerOrder" -> {
                val me = login(req)
                val order = orders[seg[3]] ?: throw ApiError(404, "订单不存在")
                if (order.partnerId.isNotEmpty() && order.partnerId != seg[4]) throw ApiError(400, "合伙人不匹配")
                payParams(me, order.orderId, "partner")
            }
            p == "app/collect/addUserCollect" -> {
                val me = login(req)
                val house = houses[seg.last().toIntOrNull()] ?: throw ApiError(404, "房源不存在")
                val id = me.houseCollects.getOrPut(house.houseId) { newId() }
                ok(mapOf("collectId" to id, "houseId" to house.houseId))
            }
            p == "app/collect/delUserCollectByHouseId" -> {
                val me = login(req)
                val houseId = seg.last().toIntOrNull() ?: throw ApiError(400, "houseId 无效")
                if (me.houseCollects.remove(houseId) == null) throw ApiError(404, "未收藏该房源")
                ok(mapOf("houseId" to houseId))
            }
            p == "app/userPermanent/delUserResident" -> {
                val me = login(req)
                val resident = residents[seg.last().toIntOrNull()]?.takeIf { it.userId == me.id }
                    ?: throw ApiError(404, "常住人不存在")
                residents.remove(resident.id)
                ok(mapOf("flag" to 1, "message" to "删除成功"))
            }
            else -> StubResponse.json(404, XerStubServer.GSON.toJson(mapOf("code" to 404, "msg" to "no such endpoint: ${req.path}", "data" to null)))
        }
    }

    // ---------------------------------------------------------------- login
    private fun sendCode(phone: String, captchaOk: Boolean): StubResponse {
        fun answer(flag: Int, message: String?) = ok(mapOf("flag" to flag, "message" to message, "smsExpireSeconds" to SMS_EXPIRE_S,
            "resendIntervalSeconds" to SMS_RESEND_S, "verifyNonce" to if (flag == 1) UUID.randomUUID().toString() else null))
        if (!Regex("1\\d{10}").matches(phone)) return answer(2, "手机号格式不正确")
        if (!captchaOk) return answer(3, "请先完成人机验证")
        val previous = smsCodes[phone]
        if (previous != null && now() - previous.issuedAt < SMS_RESEND_S * 1000L) return answer(4, "验证码发送过于频繁，请稍后再试")
        val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
        smsCodes[phone] = SmsCode(code, now())
        return answer(1, "验证码已发送")
    }

    private fun checkCode(req: StubRequest): StubResponse {
        val phone = req.str("phone")
        val code = req.str("loginCode")
        val issued = smsCodes[phone] ?: throw ApiError(400, "请先获取验证码")
        if (now() - issued.issuedAt > SMS_EXPIRE_S * 1000L) {
            smsCodes.remove(phone)
            throw ApiError(400, "验证码已过期，请重新获取")
        }
        if (issued.code != code) throw ApiError(400, "验证码错误")
        smsCodes.remove(phone)
        val user = users.values.firstOrNull { it.phone == phone } ?: User().apply {
            id = newId(); this.phone = phone; name = "用户" + phone.takeLast(4); userCode = "U$id"; createTime = now()
            headImgPath = "/media/avatar-default.png"
        }.also { users[it.id] = it }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return ok(mapOf("userInfo" to loginUserInfo(user), "userResult" to mapOf("userId" to user.id, "userToken" to token)), "登录成功")
    }

    private fun loginUserInfo(u: User) = mapOf(
        "userId" to u.id, "userCode" to u.userCode, "name" to u.name, "phone" to u.phone, "headImgPath" to url(u.headImgPath),
        "points" to 0, "status" to 1, "origin" to 2, "grade" to u.memberLevelId, "birthday" to u.birthday,
        "createTime" to u.createTime.toString(), "wxSignal" to u.wxSignal, "email" to u.email, "province" to u.province,
        "city" to u.city, "age" to u.age, "sex" to u.sex, "bodyHeight" to u.bodyHeight?.toString(), "education" to u.education,
        "signature" to u.userMessage,
    )

    private fun versionControl(req: StubRequest): StubResponse {
        val platform = req.str("platformType")
        val current = req.str("versionNumber")
        val record = seed.versions.filter { it.platformType == platform }.maxWithOrNull { a, b -> compareVersions(a.versionNumber, b.versionNumber) }
            ?: return ok(mapOf("flag" to "0", "message" to "已是最新版本", "appVersionControl" to null))
        val newer = compareVersions(record.versionNumber, current) > 0
        return ok(mapOf(
            "flag" to if (newer) "1" else "0",
            "message" to if (newer) "发现新版本 ${record.versionNumber}" else "已是最新版本",
            "appVersionControl" to mapOf("download" to url(record.download), "forceUpdates" to record.forceUpdates,
                "platformType" to record.platformType, "productName" to record.productName,
                "versionNumber" to record.versionNumber, "versionUpdateDescription" to record.versionUpdateDescription),
        ))
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    private fun places(lat: Double?, lng: Double?): StubResponse {
        fun json(p: Place, distance: Double?) = mapOf("name" to p.name, "address" to p.address, "street" to p.street,
            "province" to p.province, "city" to p.city, "district" to p.district, "adCode" to p.adCode,
            "lat" to p.lat, "lng" to p.lng, "distance" to distance)
        if (lat == null || lng == null) return ok(seed.places.map { json(it, null) })
        return ok(seed.places.map { it to metres(lat, lng, it.lat, it.lng) }.sortedBy { it.second }.map { json(it.first, it.second) })
    }

    /** Metres between two points (haversine). */
    private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 2 * 6371000 * Math.asin(Math.sqrt(h))
    }

    private fun weather(adCode: String): StubResponse {
        val w = seed.weather.firstOrNull { it.adCode == adCode } ?: throw ApiError(404, "暂无该地区天气: $adCode")
        val live = mapOf("adCode" to w.adCode, "adcode" to w.adCode, "city" to w.city, "weather" to w.weather,
            "weatherText" to w.weather, "temperature" to w.temperature, "temperatureC" to w.temperature,
            "humidity" to w.humidity, "windDirection" to w.windDirection, "windPower" to w.windPower,
            "reportTime" to w.reportTime)
        return ok(live + mapOf("live" to live))
    }

    // ---------------------------------------------------------------- agents
    private fun agentJson(a: Agent) = mapOf(
        "_id" to a.id, "agent_description" to a.description, "agent_icon" to url(a.icon), "agent_name" to a.name,
        "agent_style" to a.style, "agent_style_type" to a.styleType, "coze_method" to a.cozeMethod,
        "create_time" to a.createTime, "enable" to a.enable, "type" to a.type, "avatar" to url(a.avatar),
        "bot_id" to a.botId, "workflow_id" to a.workflowId, "call_enable" to a.callEnable,
        "configs" to mapOf("bot_id" to a.botId, "workflow_id" to a.workflowId, "avatar" to url(a.avatar), "call_enable" to a.callEnable),
    )

    private fun tagJson(t: Tag) = mapOf("_id" to t.id, "tag" to t.tag, "rank" to t.rank, "update_time" to t.updateTime,
        "tag_icon" to t.icon.takeIf { it.isNotEmpty() }?.let { url(it) })

    private fun agentList(tag: String?): StubResponse {
        // the app asks by the tag's name (AgentTag.tag); the seed's agents list tag ids
        val id = seed.agentTags.firstOrNull { it.tag == tag }?.id ?: tag
        val list = seed.agents.filter { it.enable == 1 && (id.isNullOrBlank() || id in it.tags) }
        return raw(mapOf("success" to true, "message" to "ok", "data" to list.map { agentJson(it) }, "page" to 1,
            "per_page" to list.size, "total" to list.size, "total_pages" to 1))
    }

    private fun templatesByTag(tag: String?): StubResponse {
        // asked by the tag's name (TemplateTag.tag), as agentList
        val id = seed.templateTags.firstOrNull { it.tag == tag }?.id ?: tag
        val list = seed.templates.filter { it.enable == 1 && (id.isNullOrBlank() || id in it.tags) }
        return raw(mapOf("success" to true, "status" to 200, "message" to "ok", "data" to list.map {
            mapOf("_id" to it.id, "template_title" to it.title, "template_cover" to url(it.cover), "template_prompt" to it.prompt,
                "template_type" to it.type, "template_reference_pictures" to it.refs.map { r -> url(r) },
                "edit_enable" to it.editEnable, "enable" to it.enable, "update_time" to it.updateTime)
        }))
    }

    private fun agentDetails(req: StubRequest): StubResponse {
        val agent = seed.agents.firstOrNull { it.id == req.param("agent_id") }
            ?: return raw(mapOf("status" to 404, "message" to "智能体不存在", "data" to null))
        return raw(mapOf("status" to 200, "message" to "ok", "data" to mapOf(
            "agent_details" to mapOf("_id" to agent.id, "agent_name" to agent.name, "agent_style_type" to agent.styleType,
                "type" to agent.type, "configs" to mapOf("avatar" to url(agent.avatar), "bot_id" to agent.botId,
                    "workflow_id" to agent.workflowId, "blockchain_contract_address" to "")),
            "session_id" to sha256("${agent.id}:${req.param("user_id")}:${req.param("phone")}:${req.param("type")}").take(24),
        )))
    }

    private fun shareUser(req: StubRequest): StubResponse {
        val body = req.body()
        val userId = body.get("userId")?.asLong ?: throw ApiError(400, "userId 缺失")
        val record = JsonObject().apply {
            addProperty("shareId", newId()); addProperty("userId", userId)
            addProperty("userCode", body.get("userCode")?.asString.orEmpty()); addProperty("createTime", now())
        }
        shares += record
        return ok(record)
    }

    // ---------------------------------------------------------------- uploads
    private fun cosPolicy(me: User, extension: String): StubResponse {
        val ext = extension.trim('.').ifEmpty { "bin" }
        val key = "upload/${me.id}/${UUID.randomUUID()}.$ext"
        cosKeys += key
        return ok(mapOf("cosHost" to base.removePrefix("http://").trimEnd('/'), "cosHostCDN" to "${base}cos/",
            "regions" to "stub-local", "bucket" to "xer-stub", "cosKey" to key,
            "secretId" to "stub-" + sha256("id:$key").take(16), "secretKey" to sha256("key:$key").take(32)))
    }

    /**
     * PUT/POST cos/<key> or cos/<bucket>/<key> (as the COS stand-in sends it): stores the bytes under a key a
     * policy issued; GET cos/<key> (the policy's cosHostCDN + key) serves them.
     */
    private fun cosPut(req: StubRequest, path: String): StubResponse {
        val key = if (path in cosKeys) path else path.substringAfter('/')
        if (key !in cosKeys) return StubResponse(403, "text/plain", "unknown cos key".toByteArray())
        val type = req.headers.getFirst("Content-Type") ?: "application/octet-stream"
        files["cos/$key"] = type to req.body
        return StubResponse(200, "text/plain", "${base}cos/$key".toByteArray())
    }

    private fun uploadFiles(me: User, req: StubRequest): StubResponse {
        val ahrId = req.param("ahrId").orEmpty().ifBlank { "u${me.id}" }.replace(Regex("[^A-Za-z0-9_-]"), "_")
        val fileParts = req.parts.filter { it.fileName != null }
        if (fileParts.isEmpty()) throw ApiError(400, "未收到文件")
        return ok(fileParts.map { part ->
            val ext = part.fileName!!.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 5 }
                ?: extensionOf(part.contentType)
            val path = "files/$ahrId/${UUID.randomUUID()}.$ext"
            files[path] = (part.contentType ?: "application/octet-stream") to part.bytes
            mapOf("url" to base + path, "name" to part.fileName, "size" to part.bytes.size, "fileType" to req.param("fileType"))
        })
    }

    private fun extensionOf(type: String?) = when (type) {
        "image/png" -> "png"; "image/jpeg" -> "jpg"; "image/webp" -> "webp"; "image/gif" -> "gif"
        "video/mp4" -> "mp4"; "video/quicktime" -> "mov"; else -> "bin"
    }

    // ---------------------------------------------------------------- users
    private fun userInfoFull(u: User) = mapOf(
        "id" to u.id, "userCode" to u.userCode, "name" to u.name, "phone" to u.phone, "headImgPath" to url(u.headImgPath),
        "points" to 0, "status" to 1, "origin" to 2, "grade" to u.memberLevelId, "birthday" to u.birthday,
        "createTime" to u.createTime, "updateTime" to u.createTime, "wxSignal" to u.wxSignal, "wxNickName" to u.wxNickName,
        "email" to u.email, "province" to u.province, "address" to u.address, "age" to u.age, "sex" to u.sex,
        "bodyHeight" to u.bodyHeight, "education" to u.education, "mercId" to u.mercId,
        "availableXiedou" to (u.xiedou - u.xiedouUsed), "userCollectNum" to u.houseCollects.size,
        "availableCommiss" to u.commiss, "userLikesNum" to likesReceived(u.id), "userFansNum" to fansOf(u.id),
        "userShareNum" to notes.values.filter { it.createBy == u.id }.sumOf { it.shares },
        "collectNum" to notes.values.count { u.id in it.collects },
        "partnerTotal" to (seed.partnerTotals[u.id.toString()]?.values?.sum() ?: 0),
        "aPartner" to u.aPartner, "bPartner" to u.bPartner,
        "userEquity" to userEquities.filter { it.userId == u.id && it.endTime > now() }.map {
            mapOf("equityTypeId" to it.equityTypeId, "startTime" to it.startTime, "endTime" to it.endTime, "userId" to it.userId)
        },
        "userMemberLevel" to mapOf("memberLevelId" to u.memberLevelId, "userId" to u.id),
        "xiedouUser" to xiedouUser(u),
        "userCommiss" to mapOf("userId" to u.id, "totalCommiss" to u.commiss, "availableCommiss" to u.commiss, "consumptionCommiss" to 0),
    )

    private fun xiedouUser(u: User) = mapOf("id" to u.id.toString(), "userId" to u.id, "totalXiedou" to u.xiedou,
        "availableXiedou" to (u.xiedou - u.xiedouUsed), "consumptionXiedou" to u.xiedouUsed)

    private fun fansOf(userId: Int) = users.values.count { userId in it.follows }
    private fun likesReceived(userId: Int) = notes.values.filter { it.createBy == userId }.sumOf { it.likes.size }

    private fun updateUserInfo(me: User, req: StubRequest): StubResponse {
        if (req.int("id") != me.id) throw ApiError(403, "只能修改自己的信息")
        val name = req.str("name")
        me.name = name
        req.param("address")?.let { me.address = it }
        req.param("age")?.toIntOrNull()?.let { me.age = it }
        req.param("bodyHeight")?.toIntOrNull()?.let { me.bodyHeight = it }
        req.param("city")?.let { me.city = it }
        req.param("education")?.let { me.education = it }
        req.param("email")?.let { me.email = it }
        req.param("headImgPath")?.takeIf { it.isNotBlank() }?.let { me.headImgPath = it }
        req.param("province")?.let { me.province = it }
        req.param("sex")?.let { me.sex = it }
        req.param("wxNickName")?.let { me.wxNickName = it }
        req.param("wxSignal")?.let { me.wxSignal = it }
        val token = req.token!!
        return ok(mapOf("userInfo" to loginUserInfo(me), "userResult" to mapOf("userId" to me.id, "userToken" to token)), "修改成功")
    }

    private fun forumUserInfo(me: User?, viewUserId: Int): StubResponse {
        val u = users[viewUserId] ?: throw ApiError(404, "用户不存在")
        val following = me != null && u.id in me.follows
        return ok(mapOf(
            "userMap" to mapOf("mercId" to u.mercId, "address" to u.address, "sex" to u.sex, "rating" to "5.0",
                "houseNumber" to houses.values.count { u.id in it.recommendedBy }, "userScore" to u.userScore,
                "noteNumber" to notes.values.count { it.createBy == u.id }, "fans" to if (following) me!!.id.toString() else "",
                "userMessage" to u.userMessage, "province" to u.province, "headImgPath" to url(u.headImgPath),
                "userLikesNum" to likesReceived(u.id), "userShareNum" to notes.values.filter { it.createBy == u.id }.sumOf { it.shares },
                "name" to u.name, "userFansNum" to fansOf(u.id), "userId" to u.id),
            "userInterestList" to u.interests.mapIndexedNotNull { i, id ->
                interests.firstOrNull { it.id == id }?.let {
                    mapOf("interestId" to it.id, "sort" to i, "interestName" to it.interestName, "interestCover" to url(it.interestCover))
                }
            },
            "currentUser" to if (me?.id == u.id) 1 else 0,
            "userFansId" to if (following) u.id else null,
        ))
    }

    private fun updateForumUser(me: User, req: StubRequest): StubResponse {
        if (req.int("id") != me.id) throw ApiError(403, "只能修改自己的资料")
        me.name = req.str("name")
        req.param("address")?.let { me.address = it }
        req.param("headImgPath")?.takeIf { it.isNotBlank() }?.let { me.headImgPath = it }
        req.param("province")?.let { me.province = it }
        req.param("sex")?.let { me.sex = it }
        req.param("userMessage")?.let { me.userMessage = it }
        // fans, likes and score are the server's own counts: the values the app sends back are not taken over.
        return ok(mapOf("flag" to 1, "message" to "修改成功"))
    }

    private fun followUser(me: User, type: String, userId: Int): StubResponse {
        val other = users[userId] ?: throw ApiError(404, "用户不存在")
        if (other.id == me.id) throw ApiError(400, "不能关注自己")
        when (type) {
            "1" -> me.follows += other.id
            "2" -> me.follows -= other.id
            else -> throw ApiError(400, "type 须为 1 或 2")
        }
        return ok(mapOf("userId" to other.id, "follow" to if (other.id in me.follows) 2 else 0, "userFansNum" to fansOf(other.id)))
    }

    private fun searchBloggers(me: User?, req: StubRequest): StubResponse {
        val search = req.param("search").orEmpty().trim()
        val list = users.values.filter { search.isEmpty() || it.name.contains(search, true) }.sortedBy { it.id }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map {
            mapOf("userId" to it.id, "name" to it.name, "headImgPath" to url(it.headImgPath),
                "userFansId" to if (me != null && it.id in me.follows) it.id else null)
        }))
    }

    /** The users the caller follows (empty for an anonymous caller). */
    private fun followedBloggers(me: User?, req: StubRequest): StubResponse {
        val search = req.param("search").orEmpty().trim()
        val list = me?.follows.orEmpty().mapNotNull { users[it] }.filter { search.isEmpty() || it.name.contains(search, true) }
        val startRow = req.int("startRow", 0)
        val pageSize = req.int("pageSize", 20)
        val rows = page(list, startRow, pageSize)
        return ok(pageInfo(list.size, startRow, pageSize, rows.size) + mapOf("list" to rows.map {
            mapOf("userId" to it.id, "name" to it.name, "headImgPath" to url(it.headImgPath))
        }))
    }

    private fun interestRelation(me: User, ids: String): StubResponse {
        val chosen = ids.split(',').mapNotNull { it.trim().toIntOrNull() }
        if (chosen.isEmpty()) throw ApiError(400, "请选择兴趣")
        val unknown = chosen.filter { id -> interests.none { it.id == id } }
        if (unknown.isNotEmpty()) throw ApiError(404, "兴趣不存在: $unknown")
        me.interests = chosen.distinct().toMutableList()
        return ok(mapOf("interestIds" to me.interests))
    }

    private fun addFeedback(me: User, req: StubRequest): StubResponse {
        val content = req.str("content").trim()
        feedback += Feedback(me.id, content, req.int("feedbackType", 0), now())
        return ok(mapOf("flag" to 1, "message" to "提交成功"))
    }

    fun feedbackCount(): Int = synchronized(this) { feedback.size }

    private fun residentJson(r: Resident) = mapOf("id" to r.id, "userId" to r.userId, "name" to r.name, "idCard" to r.idCard,
        "phone" to r.phone, "createBy" to r.userId, "createTime" to r.createTime)

    private fun editResident(me: User, req: StubRequest): StubResponse {
        val name = req.str("name").trim()
        val idCard = req.str("idCard").trim()
        val phone = req.str("phone").trim()
        if (!Regex("\\d{17}[\\dXx]").matches(idCard)) throw ApiError(400, "身份证号格式不正确")
        if (!Regex("1\\d{10}").matches(phone)) throw ApiError(400, "手机号格式不正确")
        val id = req.param("id")?.toIntOrNull()
        val resident = if (id != null) {
            residents[id]?.takeIf { it.userId == me.id } ?: throw ApiError(404, "常住人不存在")
        } else {
            Resident().apply { this.id = newId(); userId = me.id; createTime = now() }.also { residents[it.id] = it }
        }
        resident.name = name; resident.idCard = idCard; resident.phone = phone
        return ok(residentJson(resident))
    }

    // ---------------------------------------------------------------- topics
    private fun publishTopic(me: User, req: StubRequest): StubResponse {
        val name = req.str("topicName").trim().removePrefix("#").trim()
        if (name.length > 15) throw ApiError(400, "话题名称不能超过15个字符")
        if (topics.values.any { it.topicName == name }) throw ApiError(400, "话题已存在")
        val topic = Topic().apply {
            id = newId(); topicName = name; topicTitle = req.param("topicTitle")?.takeIf { it.isNotBlank() } ?: name
            topicDescribe = req.param("topicDescribe").orEmpty(); topicCityCover = req.param("topicCityCover").orEmpty()
            createBy = me.id; createTime = now()
        }
        topics[topic.id] = topic
        return ok(mapOf("topicId" to topic.id, "topicName" to topic.topicName))
    }

    private fun notesOfTopic(topicId: Int) = notes.values.filter { topicId in it.topicIds }

    private fun topicParticipants(topicId: Int) = notesOfTopic(topicId).sortedByDescending { it.createTime }
        .distinctBy { it.createBy }.mapNotNull { n -> users[n.createBy]?.let { it to n } }

    private fun forumPostJson(t: Topic): Map<String, Any?> {
        val creator = users[t.createBy]
        val participants = topicParticipants(t.id)
        return mapOf("topicId" to t.id, "topicName" to t.topicName, "topicTitle" to t.topicTitle, "topicDescribe" to t.topicDescribe,
            "userId" to creator?.id, "name" to creator?.name, "headImgPath" to url(creator?.headImgPath),
            "isHotTopic" to t.isHotTopic, "newNote" to notesOfTopic(t.id).count { now() - it.createTime < DAY_MS },
            "noteTopicTotal" to participants.size, "browseNum" to t.browseNum, "userFansNum" to (creator?.let { fansOf(it.id) } ?: 0),
            "noteNum" to notesOfTopic(t.id).size,
            "noteTopicList" to participants.take(3).map { (u, n) ->
                mapOf("userId" to u.id, "name" to u.name, "headImgPath" to url(u.headImgPath), "noteId" to n.noteId)
            })
    }

    /** type 1: newest first; otherwise hottest (most notes, then views) first. */
    private fun topicList(req: StubRequest): StubResponse {
        val search = req.param("search").orEmpty().trim().removePrefix("#")
        var list = topics.values.filter { search.isEmpty() || it.topicName.contains(search, true) || it.topicTitle.contains(search, true) }
        list = if (req.int("type", 0) == 1) list.sortedByDescending { it.createTime }
        else list.sortedWith(compareByDescending<Topic> { notesOfTopic(it.id).size }.thenByDescending { it.browseNum }.thenBy { it.id })
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { forumPostJson(it) }))
    }

    private fun topicInfoJson(t: Topic) = mapOf("id" to t.id, "topicName" to t.topicName, "topicTitle" to t.topicTitle,
        "topicDescribe" to t.topicDescribe, "topicCityCover" to url(t.topicCityCover), "isHotTopic" to t.isHotTopic,
        "isForumTop" to t.isForumTop, "forumTopSort" to t.forumTopSort, "forumTopImage" to url(t.forumTopImage),
        "isNotePublish" to t.isNotePublish, "cityName" to t.cityName, "status" to 1, "isDel" to 0,
        "noteNum" to notesOfTopic(t.id).size, "browseNum" to t.browseNum, "createBy" to t.createBy, "createTime" to t.createTime)

    private fun topicDetail(me: User?, topicId: Int): StubResponse {
        val t = topics[topicId] ?: throw ApiError(404, "话题不存在")
        t.browseNum++
        return ok(mapOf("topic" to topicInfoJson(t),
            "topicRef" to topicParticipants(t.id).map { (u, n) ->
                mapOf("headImgPath" to url(u.headImgPath), "name" to u.name, "noteId" to n.noteId, "userId" to u.id)
            },
            "utl" to if (me != null && t.id in me.followTopics) 1 else 0))
    }

    private fun topList(req: StubRequest): StubResponse {
        val list = topics.values.filter { it.isForumTop == 1 }.sortedBy { it.forumTopSort }
        val startRow = req.int("startRow", 0)
        val pageSize = req.int("pageSize", 10)
        val rows = page(list, startRow, pageSize)
        return ok(pageInfo(list.size, startRow, pageSize, rows.size) + mapOf("list" to rows.map { t ->
            mapOf("id" to t.id, "topicName" to t.topicName, "topicTitle" to t.topicTitle, "forumTopImage" to url(t.forumTopImage),
                "noteTopic" to topicParticipants(t.id).take(2).map { (u, n) ->
                    mapOf("userId" to u.id, "name" to u.name, "headImgPath" to url(u.headImgPath), "noteId" to n.noteId)
                })
        }))
    }

    private fun followTopic(me: User, topicId: Int, type: String): StubResponse {
        val t = topics[topicId] ?: throw ApiError(404, "话题不存在")
        when (type) {
            "1" -> me.followTopics += t.id
            "2" -> me.followTopics -= t.id
            else -> throw ApiError(400, "type 须为 1 或 2")
        }
        return ok(mapOf("topicId" to t.id, "utl" to if (t.id in me.followTopics) 1 else 0))
    }

    private fun topicLikes(me: User, req: StubRequest): StubResponse {
        val list = me.followTopics.mapNotNull { topics[it] }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { t ->
            forumPostJson(t) + mapOf("noteTopicList" to topicParticipants(t.id).take(3).map { (u, n) ->
                mapOf("headImgPath" to url(u.headImgPath), "name" to u.name, "noteId" to n.noteId, "userId" to u.id)
            })
        }))
    }

    // ---------------------------------------------------------------- notes
    private fun note(noteId: Int): Note = notes[noteId] ?: throw ApiError(404, "笔记不存在")

    /** Notes a caller may see: public ones, and their own private ones; minus the ones they disliked. */
    private fun visible(me: User?) = notes.values.filter {
        (it.showPermission != 1 || it.createBy == me?.id) && (me == null || me.id !in it.dislikes)
    }.sortedByDescending { it.createTime }

    private fun cover(n: Note) = url(n.media.sortedBy { it.sort }.firstOrNull { !it.pictureUrl.isNullOrEmpty() }?.pictureUrl)
    private fun video(n: Note) = n.media.firstOrNull { !it.videoUrl.isNullOrEmpty() }?.videoUrl?.let { url(it) }
    private fun mediaJson(n: Note) = n.media.sortedBy { it.sort }.map {
        mapOf("id" to it.id, "noteId" to n.noteId, "pictureUrl" to url(it.pictureUrl), "videoUrl" to it.videoUrl?.let { v -> url(v) },
            "videoTranscodingUrl" to it.videoUrl?.let { v -> url(v) }, "objectFit" to it.objectFit, "sort" to it.sort,
            "createBy" to n.createBy, "createTime" to n.createTime)
    }

    private fun commentCount(noteId: Int) = comments.values.count { it.noteId == noteId } + replies.values.count { it.noteId == noteId }

    private fun ccs(n: Note) = mapOf("collectTotality" to n.collects.size, "commentTotality" to commentCount(n.noteId),
        "shareTotality" to n.shares, "likesTotality" to n.likes.size)

    private fun flag(set: Set<Int>, me: User?) = if (me != null && me.id in set) 1 else 0
    private fun followFlag(me: User?, userId: Int) = if (me != null && userId in me.follows) 2 else 0

    private fun saveNote(me: User, body: JsonObject, update: Boolean): StubResponse {
        fun s(k: String) = body.get(k)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        fun i(k: String, d: Int) = body.get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() ?: d
        val title = s("noteTitle").trim()
        val content = s("publishContent").trim()
        val fileUrls = body.getAsJsonArray("fileUrl") ?: JsonArray()
        if (title.isEmpty() && content.isEmpty()) throw ApiError(400, "标题和内容不能都为空")
        if (fileUrls.size() == 0) throw ApiError(400, "请至少上传一张图片或一个视频")
        val note = if (update) {
            note(i("id", 0)).also { if (it.createBy != me.id) throw ApiError(403, "只能编辑自己的笔记") }
        } else {
            Note().apply { noteId = newId(); createBy = me.id; createTime = now() }
        }
        val topicIds = body.getAsJsonArray("topicNameIds")?.mapNotNull { it.asString.toDoubleOrNull()?.toInt() }.orEmpty()
        val unknown = topicIds.filter { it !in topics }
        if (unknown.isNotEmpty()) throw ApiError(404, "话题不存在: $unknown")
        note.apply {
            noteTitle = title; publishContent = content; publishType = i("publishType", 1); topicIds.let { this.topicIds = it.toMutableList() }
            address = s("address"); city = s("city"); community = s("community"); province = s("province"); zone = s("zone")
            position = s("position"); lat = s("lat"); lng = s("lng"); isMall = i("isMall", 2); showPermission = i("showPermission", 2)
            houseId = i("houseId", 0).takeIf { it > 0 }; houseName = s("houseName")
            ipCity = city; ipProvince = province
            media = fileUrls.mapIndexed { index, e ->
                val o = e.asJsonObject
                Media().apply {
                    id = newId(); pictureUrl = o.get("pictureUrl")?.takeIf { !it.isJsonNull }?.asString
                    videoUrl = o.get("videoUrl")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }
                    objectFit = o.get("objectFit")?.takeIf { !it.isJsonNull }?.asString ?: "cover"
                    sort = o.get("sort")?.takeIf { !it.isJsonNull }?.asInt ?: index
                }
            }.toMutableList()
        }
        notes[note.noteId] = note
        return ok(mapOf("noteId" to note.noteId), if (update) "修改成功" else "发布成功")
    }

    private fun deleteNote(me: User, noteId: Int): StubResponse {
        val note = note(noteId)
        if (note.createBy != me.id) throw ApiError(403, "只能删除自己的笔记")
        notes.remove(noteId)
        comments.values.removeIf { it.noteId == noteId }
        replies.values.removeIf { it.noteId == noteId }
        return ok(mapOf("flag" to 1, "message" to "删除成功"))
    }

    private fun houseInfoJson(h: House) = mapOf("houseId" to h.houseId.toString(), "ahrId" to h.ahrId, "title" to h.title,
        "price" to h.price.toString(), "originalPrice" to h.price.toString(), "coverUrl" to url(h.cover),
        "tags" to h.tags.split(',').filter { it.isNotBlank() }, "area" to h.area.toInt(), "bedNum" to h.bed,
        "hallNum" to h.hallNum, "toiletNum" to h.toiletNum, "community" to h.community, "personNum" to h.number,
        "roomNum" to h.homeNum, "bedType" to h.bedType, "hasWindow" to (h.window == 1), "stock" to h.stock, "discountAmount" to 0)

    private fun videoHouseJson(h: House) = mapOf("houseId" to h.houseId, "ahrId" to h.ahrId, "ahrTitle" to h.title,
        "ahrSubtitle" to h.subtitle, "ahrCover" to url(h.cover), "price" to h.price, "stock" to h.stock, "distance" to "",
        "ahrArea" to h.area, "ahrBed" to h.bed, "ahrNumber" to h.number, "ahrHomeNum" to h.homeNum, "ahrHallNum" to h.hallNum,
        "ahrToiletNum" to h.toiletNum, "bed_type" to h.bedType, "window" to h.window, "ahrCommunity" to h.community,
        "ahrAddress" to h.address, "ahrCity" to h.city, "ahrProvince" to h.province, "ahrZone" to h.zone,
        "ahrLat" to h.lat, "ahrLng" to h.lng,
        "telephones" to h.phones.mapIndexed { i, t -> mapOf("id" to i + 1, "telephone" to t) })

    private fun noteDetail(me: User?, noteId: Int): StubResponse {
        val n = note(noteId)
        if (n.showPermission == 1 && n.createBy != me?.id) throw ApiError(403, "该笔记仅作者可见")
        n.views++
        if (me != null) {
            views.removeIf { it.first == me.id && it.second == n.noteId }
            views += me.id to n.noteId
        }
        val author = users[n.createBy]
        val house = n.houseId?.let { houses[it] }
        return ok(mapOf(
            "ccsTotalityMap" to ccs(n),
            "houseMap" to house?.let { videoHouseJson(it) },
            "forumNoteMap" to mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle, "publishContent" to n.publishContent,
                "publishType" to n.publishType, "city" to n.city, "province" to n.province, "address" to n.address,
                "createTime" to n.createTime, "collect" to flag(n.collects, me), "likes" to flag(n.likes, me),
                "isMall" to n.isMall, "createBy" to n.createBy, "position" to n.position, "lat" to n.lat, "lng" to n.lng,
                "ipCity" to n.ipCity, "ipProvince" to n.ipProvince, "community" to n.community, "zone" to n.zone),
            "userMap" to author?.let { u ->
                mapOf("userId" to u.id, "name" to u.name, "headImgPath" to url(u.headImgPath), "userFansNum" to fansOf(u.id),
                    "userLikesNum" to likesReceived(u.id), "userShareNum" to 0, "noteNumber" to notes.values.count { it.createBy == u.id },
                    "houseNumber" to houses.values.count { u.id in it.recommendedBy })
            },
            "follow" to followFlag(me, n.createBy),
            "forumTopicIdList" to n.topicIds.mapNotNull { topics[it] }.map {
                mapOf("topicId" to it.id, "topicName" to it.topicName, "topicTitle" to it.topicTitle)
            },
            "forumNoteImgList" to mediaJson(n),
            "houseList" to listOfNotNull(house?.let { houseInfoJson(it) }),
        ))
    }

    private fun searchNoteJson(n: Note, me: User?): Map<String, Any?> {
        val u = users[n.createBy]
        val h = n.houseId?.let { houses[it] }
        return mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle, "publishContent" to n.publishContent, "city" to n.city,
            "pictureUrl" to cover(n), "publishType" to n.publishType, "videoUrl" to video(n), "createTime" to n.createTime,
            "headImgPath" to url(u?.headImgPath), "price" to h?.price?.toString(), "name" to u?.name,
            "topicName" to n.topicIds.firstNotNullOfOrNull { topics[it]?.topicName }, "ahrHomeNum" to h?.homeNum,
            "collect" to flag(n.collects, me), "bedType" to h?.bedType, "houseId" to n.houseId?.toString(),
            "likes" to flag(n.likes, me), "likesTotality" to n.likes.size, "userId" to n.createBy)
    }

    /** The plaza and note search: search matches title, content or topic name. */
    private fun noteSearch(me: User?, req: StubRequest): StubResponse {
        val search = req.param("search").orEmpty().trim().removePrefix("#")
        val publishType = req.param("publishType")?.toIntOrNull()
        val houseId = req.param("houseId")?.toIntOrNull()
        val list = visible(me).filter { n ->
            (publishType == null || n.publishType == publishType) && (houseId == null || n.houseId == houseId) &&
                (search.isEmpty() || n.noteTitle.contains(search, true) || n.publishContent.contains(search, true) ||
                    n.topicIds.any { topics[it]?.topicName?.contains(search, true) == true })
        }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { searchNoteJson(it, me) }))
    }

    private fun listNoteJson(n: Note, me: User?): Map<String, Any?> {
        val u = users[n.createBy]
        return mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle, "publishType" to n.publishType,
            "publishContent" to n.publishContent, "createTime" to n.createTime, "headImgPath" to url(u?.headImgPath),
            "numberOfcollect" to n.collects.size, "viewCount" to n.views, "name" to u?.name, "userFans" to fansOf(n.createBy),
            "userId" to n.createBy, "collect" to flag(n.collects, me), "pictureUrl" to cover(n), "noteMediumList" to mediaJson(n),
            "topicIds" to n.topicIds, "topicNames" to n.topicIds.mapNotNull { topics[it]?.topicName },
            "position" to n.position, "address" to n.address, "city" to n.city, "zone" to n.zone, "lat" to n.lat, "lng" to n.lng,
            "isMall" to n.isMall, "showPermission" to n.showPermission, "houseId" to n.houseId?.toString(),
            "houseName" to n.houseName, "likesTotality" to n.likes.size, "likes" to flag(n.likes, me))
    }

    /** sortType 2: most liked first; otherwise newest first. follow and fans are 1 while the viewer follows the author. */
    private fun topicNotes(me: User?, req: StubRequest): StubResponse {
        val topicId = req.param("topicId")?.toIntOrNull()
        var list = visible(me).filter { topicId == null || topicId in it.topicIds }
        if (req.int("sortType", 1) == 2) list = list.sortedByDescending { it.likes.size }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { n ->
            val u = users[n.createBy]
            val following = if (me != null && n.createBy in me.follows) 1 else 0
            mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle, "publishContent" to n.publishContent,
                "numberOfcollect" to n.collects.size, "ccsTotalityMap" to ccs(n), "follow" to following,
                "userId" to n.createBy, "fans" to following, "createBy" to n.createBy, "publishType" to n.publishType,
                "createTime" to n.createTime, "headImgPath" to url(u?.headImgPath), "name" to u?.name,
                "collect" to flag(n.collects, me), "noteMediumList" to mediaJson(n), "commentTotality" to commentCount(n.noteId).toString(),
                "likes" to flag(n.likes, me))
        }))
    }

    private fun videoItemJson(n: Note, me: User?): Map<String, Any?> {
        val u = users[n.createBy]
        val h = n.houseId?.let { houses[it] }
        return mapOf("noteId" to n.noteId, "follow" to followFlag(me, n.createBy), "houseMap" to h?.let { videoHouseJson(it) },
            "forumNoteMap" to videoNoteJson(n, me, u),
            "topicList" to n.topicIds.mapNotNull { topics[it] }.map { mapOf("topicId" to it.id, "topicName" to it.topicName, "topicTitle" to it.topicTitle) })
    }

    private fun videoNoteJson(n: Note, me: User?, u: User?) = mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle,
        "videoUrl" to video(n), "pictureUrl" to cover(n), "createBy" to n.createBy, "name" to u?.name,
        "head_img_path" to url(u?.headImgPath), "headImgPath" to url(u?.headImgPath), "likes" to flag(n.likes, me),
        "likesTotality" to n.likes.size, "collectTotality" to n.collects.size, "commentTotality" to commentCount(n.noteId),
        "shareTotality" to n.shares, "userFansNum" to fansOf(n.createBy), "objectFit" to (n.media.firstOrNull()?.objectFit ?: "cover"),
        "isMall" to n.isMall, "houseId" to n.houseId, "publishContent" to n.publishContent, "city" to n.city,
        "province" to n.province, "zone" to n.zone, "address" to n.address, "position" to n.position, "lat" to n.lat,
        "lng" to n.lng, "community" to n.community, "ipCity" to n.ipCity, "ipProvince" to n.ipProvince)

    /**
     * The video feed: video notes, newest first. type 1: the followed users' videos (needs a login); type 3 with
     * lat/lng: nearest first; viewUserId: that user's videos only.
     */
    private fun videoIdList(req: StubRequest): StubResponse {
        val me = user(req)
        val type = req.int("type", 2)
        var list = visible(me).filter { it.publishType == 2 && video(it) != null }
        req.param("viewUserId")?.toIntOrNull()?.let { uid -> list = list.filter { it.createBy == uid } }
        if (type == 1) {
            val follower = me ?: throw ApiError(303, "用户未登录")
            list = list.filter { it.createBy in follower.follows }
        }
        val lat = req.param("lat")?.toDoubleOrNull()
        val lng = req.param("lng")?.toDoubleOrNull()
        if (type == 3 && lat != null && lng != null) {
            list = list.sortedBy { n ->
                val dLat = (n.lat.toDoubleOrNull() ?: 999.0) - lat
                val dLng = (n.lng.toDoubleOrNull() ?: 999.0) - lng
                dLat * dLat + dLng * dLng
            }
        }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 10))
        return ok(mapOf("total" to list.size, "list" to rows.map { videoItemJson(it, me) }))
    }

    private fun videoList(me: User?, body: JsonObject): StubResponse {
        val ids = body.getAsJsonArray("noteIds")?.mapNotNull { it.asString.toDoubleOrNull()?.toInt() }.orEmpty()
        val viewer = me
        return ok(ids.mapNotNull { notes[it] }.filter { it.showPermission != 1 || it.createBy == viewer?.id }.map { n ->
            val u = users[n.createBy]
            val h = n.houseId?.let { houses[it] }
            videoNoteJson(n, viewer, u) + mapOf("collect" to flag(n.collects, viewer), "follow" to followFlag(viewer, n.createBy),
                "houseMap" to h?.let { videoHouseJson(it) }, "fans" to fansOf(n.createBy),
                "topicList" to n.topicIds.mapNotNull { topics[it] }.map { mapOf("topicId" to it.id, "topicName" to it.topicName, "topicTitle" to it.topicTitle) })
        })
    }

    private fun userNotes(me: User?, req: StubRequest): StubResponse {
        val uid = req.int("uid")
        val list = visible(me).filter { it.createBy == uid }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { listNoteJson(it, me) }))
    }

    /** Notes of the users the caller follows (empty for an anonymous caller). */
    private fun followNotes(me: User?, req: StubRequest): StubResponse {
        val list = if (me == null) emptyList() else visible(me).filter { it.createBy in me.follows }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { listNoteJson(it, me) }))
    }

    /** The followed users who posted, latest poster first (empty for an anonymous caller). */
    private fun latelyUsers(me: User?, req: StubRequest): StubResponse {
        val list = if (me == null) emptyList() else visible(me).filter { it.createBy in me.follows }.distinctBy { it.createBy }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.mapNotNull { n ->
            users[n.createBy]?.let { mapOf("userId" to it.id, "name" to it.name, "headImgPath" to url(it.headImgPath), "noteId" to n.noteId) }
        }))
    }

    private fun history(me: User, req: StubRequest): StubResponse {
        val list = views.filter { it.first == me.id }.reversed().mapNotNull { notes[it.second] }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { n ->
            val u = users[n.createBy]
            mapOf("noteTitle" to n.noteTitle, "address" to n.address, "publishContent" to n.publishContent, "lng" to n.lng,
                "city" to n.city, "ipCity" to n.ipCity, "likesTotality" to n.likes.size, "ip" to "", "pictureUrl" to cover(n),
                "noteId" to n.noteId, "community" to n.community, "publishType" to n.publishType, "province" to n.province,
                "zone" to n.zone, "headImgPath" to url(u?.headImgPath), "name" to u?.name, "ipProvince" to n.ipProvince,
                "topicName" to n.topicIds.firstNotNullOfOrNull { topics[it]?.topicName }, "position" to n.position,
                "lat" to n.lat, "likes" to flag(n.likes, me))
        }))
    }

    private fun likedNotes(me: User, req: StubRequest): StubResponse {
        val list = visible(me).filter { me.id in it.likes }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { listNoteJson(it, me) }))
    }

    /** Notes the caller commented on; commentType 2 keeps those whose comments by the caller got likes. */
    private fun commentedNotes(me: User, req: StubRequest): StubResponse {
        val mine = comments.values.filter { it.userId == me.id }
        val type = req.param("commentType")?.toIntOrNull()
        val ids = (if (type == 2) mine.filter { it.likes.isNotEmpty() } else mine).map { it.noteId } +
            (if (type == 2) emptyList() else replies.values.filter { it.userId == me.id }.map { it.noteId })
        val list = ids.distinct().mapNotNull { notes[it] }.sortedByDescending { it.createTime }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { n ->
            mapOf("publishType" to n.publishType, "likesTotality" to n.likes.size, "pictureUrl" to cover(n), "noteId" to n.noteId,
                "id" to n.noteId, "likes" to flag(n.likes, me))
        }))
    }

    private fun collectedNotes(me: User, req: StubRequest): StubResponse {
        val publishType = req.param("publishType")?.toIntOrNull()
        val list = visible(me).filter { me.id in it.collects && (publishType == null || it.publishType == publishType) }
        val rows = page(list, req.int("startRow", 0), req.int("pageSize", 20))
        return ok(mapOf("total" to list.size, "list" to rows.map { n ->
            val u = users[n.createBy]
            mapOf("noteId" to n.noteId, "noteTitle" to n.noteTitle, "publishType" to n.publishType, "pictureUrl" to cover(n),
                "name" to u?.name, "headImgPath" to url(u?.headImgPath), "userId" to n.createBy, "isCollected" to 1,
                "likesTotality" to n.likes.size)
        }))
    }

    /** type "1" adds the caller to the set, "2" removes them. */
    private fun toggle(me: User, noteId: Int, type: String, set: (Note) -> MutableSet<Int>): StubResponse {
        val n = note(noteId)
        when (type) {
            "1" -> set(n) += me.id
            "2" -> set(n) -= me.id
            else -> throw ApiError(400, "type 须为 1 或 2")
        }
        return ok(mapOf("noteId" to n.noteId) + ccs(n))
    }

    // ---------------------------------------------------------------- comments
    private fun addComment(me: User, body: JsonObject): StubResponse {
        val noteId = body.get("noteId")?.takeIf { !it.isJsonNull }?.asInt ?: throw ApiError(400, "noteId 缺失")
        note(noteId)
        val content = body.get("commentContent")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val pictures = body.getAsJsonArray("commentMediumDto")?.mapNotNull {
            it.asJsonObject.get("pictureUrl")?.takeIf { p -> !p.isJsonNull }?.asString
        }.orEmpty()
        if (content.isEmpty() && pictures.isEmpty()) throw ApiError(400, "评论内容不能为空")
        val c = Comment().apply {
            id = newId(); this.noteId = noteId; userId = me.id; this.content = content; this.pictures = pictures.toMutableList()
            createTime = now(); orderId = body.get("orderId")?.takeIf { !it.isJsonNull }?.asInt
        }
        comments[c.id] = c
        return ok(mapOf("commentId" to c.id, "commentTotality" to commentCount(noteId)), "评论成功")
    }

    private fun addReply(me: User, req: StubRequest): StubResponse {
        val noteId = req.int("noteId")
        note(noteId)
        val comment = comments[req.int("commentId")]?.takeIf { it.noteId == noteId } ?: throw ApiError(404, "评论不存在")
        val content = req.str("commentContent").trim()
        val quilt = req.param("quiltUserId")?.toIntOrNull() ?: req.param("levelTwoCommentId")?.toIntOrNull()?.let { replies[it]?.userId }
            ?: comment.userId
        val r = Reply().apply {
            id = newId(); commentId = comment.id; this.noteId = noteId; userId = me.id; quiltUserId = quilt
            this.content = content; createTime = now()
        }
        replies[r.id] = r
        return ok(mapOf("levelTwoCommentId" to r.id, "commentId" to comment.id, "commentTotality" to commentCount(noteId)), "回复成功")
    }

    private fun replyJson(r: Reply) = mapOf("commentId" to r.commentId, "levelTwoCommentId" to r.id, "uId" to r.userId,
        "userName" to users[r.userId]?.name, "quiltUserId" to r.quiltUserId, "quiltUserName" to r.quiltUserId?.let { users[it]?.name },
        "commentContent" to r.content)

    private fun commentList(body: JsonObject): StubResponse {
        val noteId = body.get("noteId")?.asInt ?: throw ApiError(400, "noteId 缺失")
        val list = comments.values.filter { it.noteId == noteId }.sortedByDescending { it.createTime }
        val rows = page(list, body.get("startRow")?.asInt ?: 0, body.get("pageSize")?.asInt ?: 20)
        return ok(mapOf("total" to list.size, "list" to rows.map { c ->
            val u = users[c.userId]
            val cr = replies.values.filter { it.commentId == c.id }.sortedBy { it.createTime }
            mapOf("id" to c.id, "userId" to c.userId, "userName" to u?.name, "headImgPath" to url(u?.headImgPath),
                "commentContent" to c.content, "createTime" to c.createTime.toString(), "commentlikesTotality" to c.likes.size.toString(),
                "commentLikesId" to null, "commentPicture" to c.pictures.firstOrNull()?.let { url(it) },
                "totalComments" to cr.size.toString(), "orderId" to c.orderId,
                "commentMediumList" to c.pictures.mapIndexed { i, p -> mapOf("id" to i + 1, "commentId" to c.id, "pictureUrl" to url(p), "sort" to i.toString()) },
                "forumNoteComment" to cr.take(2).map { replyJson(it) })
        }))
    }

    private fun replyList(body: JsonObject): StubResponse {
        val commentId = body.get("commentId")?.asInt ?: throw ApiError(400, "commentId 缺失")
        val list = replies.values.filter { it.commentId == commentId }.sortedBy { it.createTime }
        val rows = page(list, body.get("startRow")?.asInt ?: 0, body.get("pageSize")?.asInt ?: 20)
        return ok(mapOf("total" to list.size, "list" to rows.map { replyJson(it) }))
    }

    // ---------------------------------------------------------------- beans, equity, orders
    private fun newOrder(me: User, kind: String, amount: Int) = Order().apply {
        orderId = "XO" + System.currentTimeMillis() + newId(); userId = me.id; this.kind = kind; this.amount = amount; createTime = now()
    }

    private fun openXieDou(me: User, req: StubRequest): StubResponse {
        val expect = req.int("expectPrice")
        val orderPrice = req.int("orderPrice")
        val paid = req.int("paidPrice")
        if (paid <= 0 || orderPrice <= 0) return ok(mapOf("flag" to 0, "orderId" to "", "message" to "金额必须大于0"))
        if (paid != orderPrice || expect != orderPrice) return ok(mapOf("flag" to 0, "orderId" to "", "message" to "金额不一致"))
        val perYuan = config["xiedouPerYuan"]?.toLongOrNull() ?: 1L
        val order = newOrder(me, "xiedou", paid).apply { beans = paid / 100L * perYuan }
        orders[order.orderId] = order
        return ok(mapOf("flag" to 1, "orderId" to order.orderId, "message" to "下单成功"))
    }

    private fun openEquity(me: User, req: StubRequest): StubResponse {
        val type = seed.equityTypes.firstOrNull { it.id == req.int("equityId") }
            ?: return ok(mapOf("flag" to 0, "orderId" to null, "message" to "权益不存在"))
        val orderPrice = req.int("orderPrice")
        val coupon = req.int("couponPrice", 0)
        val paid = req.int("paidPrice")
        if (orderPrice != type.price) return ok(mapOf("flag" to 0, "orderId" to null, "message" to "价格已变动，请刷新"))
        if (paid != orderPrice - coupon || paid < 0) return ok(mapOf("flag" to 0, "orderId" to null, "message" to "金额不一致"))
        val order = newOrder(me, "equity", paid).apply { equityId = type.id }
        orders[order.orderId] = order
        return ok(mapOf("flag" to 1, "orderId" to order.orderId, "message" to "下单成功"))
    }

    /** WeChat Pay parameters for an unpaid order of the caller (the prepay id is this server's own). */
    private fun payParams(me: User, orderId: String, kind: String): StubResponse {
        val order = orders[orderId] ?: throw ApiError(404, "订单不存在")
        if (order.userId != me.id) throw ApiError(403, "不是你的订单")
        if (order.kind != kind) throw ApiError(400, "订单类型不符")
        if (order.status != 0) throw ApiError(400, "订单已支付或已关闭")
        val prepay = order.prepayId ?: ("wx" + sha256("prepay:${order.orderId}").take(30)).also { order.prepayId = it }
        val params = sortedMapOf(
            "appid" to (config["wechatAppId"] ?: ""), "partnerid" to (config["wechatPartnerId"] ?: ""), "prepayid" to prepay,
            "noncestr" to UUID.randomUUID().toString().replace("-", "").take(32), "timestamp" to (now() / 1000).toString(),
            "package" to "Sign=WXPay",
        )
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec((config["wechatPayKey"] ?: "stub").toByteArray(), "HmacSHA256")) }
        val sign = mac.doFinal(params.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray())
            .joinToString("") { "%02X".format(it) }
        return ok(params + ("sign" to sign))
    }

    /**
     * The app reports the WeChat result of an order: "1" paid, "2" cancelled/failed. Only an order whose pay
     * parameters were issued can become paid; a paid order credits its beans or equity once.
     */
    private fun updatePayStatus(me: User, orderId: String, status: String): StubResponse {
        val order = orders[orderId]?.takeIf { it.userId == me.id } ?: throw ApiError(404, "订单不存在")
        when (status) {
            "1" -> {
                if (order.prepayId == null) throw ApiError(400, "订单未发起支付")
                if (order.status == 0) {
                    order.status = 1
                    when (order.kind) {
                        "xiedou" -> {
                            me.xiedou += order.beans
                            payRecords += PayRecord().apply {
                                id = newId().toString(); userId = me.id; flowType = 1; flowWhereabouts = 1; flowXiedou = order.beans
                                flowReason = "喜兜充值"; remark = "喜兜充值"; createTime = now().toString(); orderNo = order.orderId
                            }
                        }
                        "equity" -> {
                            val type = seed.equityTypes.first { it.id == order.equityId }
                            val current = userEquities.filter { it.userId == me.id && it.equityTypeId == type.id }.maxOfOrNull { it.endTime } ?: 0L
                            val start = maxOf(now(), current)
                            userEquities += UserEquity().apply {
                                equityTypeId = type.id; userId = me.id; startTime = start; endTime = start + type.days * DAY_MS
                            }
                        }
                    }
                }
            }
            "2" -> if (order.status == 0) order.status = 2
            else -> throw ApiError(400, "payStatus 须为 1 或 2")
        }
        return ok(mapOf("orderId" to order.orderId, "payStatus" to order.status))
    }

    private fun payRecordList(me: User, req: StubRequest): StubResponse {
        val flowType = req.param("flowType")?.toIntOrNull()
        val where = req.param("flowWhereabouts")?.toIntOrNull()
        val list = payRecords.filter { it.userId == me.id && (flowType == null || it.flowType == flowType) &&
            (where == null || it.flowWhereabouts == where) }.sortedByDescending { it.createTime.toLongOrNull() ?: 0L }
        val startRow = req.int("startRow", 0)
        val pageSize = req.int("pageSize", 20)
        val rows = page(list, startRow, pageSize)
        return ok(mapOf("records" to rows.map {
            mapOf("id" to it.id, "userId" to it.userId, "flowType" to it.flowType, "flowWhereabouts" to it.flowWhereabouts,
                "flowXiedou" to it.flowXiedou, "flowReason" to it.flowReason, "createTime" to it.createTime,
                "updateTime" to it.createTime, "orderNo" to it.orderNo, "remark" to it.remark)
        }, "total" to list.size, "size" to pageSize, "current" to startRow / maxOf(pageSize, 1) + 1,
            "pages" to (list.size + maxOf(pageSize, 1) - 1) / maxOf(pageSize, 1)))
    }

    // ---------------------------------------------------------------- houses
    private fun recommendedHouseJson(h: House, me: User?) = mapOf("ahr_id" to h.ahrId, "house_id" to h.houseId,
        "ahr_title" to h.title, "ahr_cover" to url(h.cover), "ahr_zone" to h.zone, "ahr_community" to h.community,
        "ahr_province" to h.province, "ahr_city" to h.city, "ahr_address" to h.address, "ahr_area" to h.area,
        "ahr_number" to h.number, "ahr_home_num" to h.homeNum, "ahr_bed" to h.bed, "ahr_toilet_num" to h.toiletNum,
        "price" to h.price, "tags_name" to h.tags, "window" to h.window, "collectId" to me?.houseCollects?.get(h.houseId),
        "ahr_resource_source" to 1, "is_predetermine" to "0", "ahr_s_id" to h.ahrId, "ahr_recommend" to h.recommend.toString(),
        "lock_id" to null, "date" to now(), "bed_type" to h.bedType)

    private fun houseRecommendList(me: User?, pageSize: Int): StubResponse {
        val list = houses.values.filter { it.recommend == 1 }.sortedBy { it.houseId }
        val rows = page(list, 0, pageSize)
        val info = pageInfo(list.size, 0, pageSize, rows.size)
        return ok(info + mapOf("list" to rows.map { recommendedHouseJson(it, me) }, "navigatePages" to 8,
            "navigatepageNums" to (1..(info["pages"] as Int)).toList(), "navigateFirstPage" to 1, "navigateLastPage" to info["pages"]))
    }

    /** recommended: the houses viewUserId recommends (linked in their notes); otherwise the houses they collected. */
    private fun houseList(me: User?, req: StubRequest, recommended: Boolean): StubResponse {
        val viewUser = users[req.int("viewUserId")] ?: throw ApiError(404, "用户不存在")
        val list = if (recommended) houses.values.filter { viewUser.id in it.recommendedBy }
        else viewUser.houseCollects.keys.mapNotNull { houses[it] }
        val startRow = req.int("startRow", 0)
        val pageSize = req.int("pageSize", 20)
        val rows = page(list.sortedBy { it.houseId }, startRow, pageSize)
        return ok(pageInfo(list.size, startRow, pageSize, rows.size) + mapOf("list" to rows.map { recommendedHouseJson(it, me) }))
    }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        const val SMS_EXPIRE_S = 300
        const val SMS_RESEND_S = 60
        const val DAY_MS = 24L * 3600 * 1000
    }
}
