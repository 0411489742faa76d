/*
 * Keeps the state for one screen: an info object read from the shared user store, a recommended
 * house list and two loading flags, with both loads started when the ViewModel is created.
 * Recharging takes three steps: it creates an order, fetches payment parameters for that order id
 * and hands them to WeChatPayHelper, then records the order id as pending. A later pay result
 * reaches onPaymentResult, which marks the order paid on the server and reloads everything.
 * Collect toggles call the server, then patch the matching house in the local list.
 */
package com.renlavo.xer.feature.xiedou

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.core.util.PaymentResultManager
import com.renlavo.xer.core.util.WeChatPayHelper
import com.renlavo.xer.data.model.XiedouHouse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TokenStore
import unnamed.UserRepository

/**
 * XiedouViewModel
 *
 * 邂逅豆金主模块主页面状态管理 ViewModel
 */
@HiltViewModel
class XiedouViewModel @Inject constructor(
    private val apiService: ApiService,
    private val tokenStore: TokenStore,
    private val xiedouStore: UserRepository,
    private val weChatPayHelper: WeChatPayHelper
) : ViewModel() {

    // 从全局状态获取邂逅豆金信息
    val xiedouInfo = xiedouStore.userFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = null
    )

    // 房源列表
    private val _houseList = MutableStateFlow<List<XiedouHouse>>(emptyList())
    /**
     * Replaced wholesale by loadHouseRecommendList and edited item by item by toggleHouseCollect.
     */
    val houseList = _houseList.asStateFlow()

    // 加载状态
    private val _isLoadingXiedou = MutableStateFlow(false)
    /**
     * Used as a re-entry guard: viewModelScope runs on the main dispatcher, so the check and the
     * set in loadXiedouInfo happen before any suspension, and a second call during a fetch returns
     * at once.
     */
    val isLoadingXiedou = _isLoadingXiedou.asStateFlow()

    /**
     * Guards the house load on its own, so the two loads in loadData run independently and can
     * finish in either order.
     */
    private val _isLoadingHouses = MutableStateFlow(false)
    val isLoadingHouses = _isLoadingHouses.asStateFlow()

    /**
     * refresh and onPaymentResult reuse the same loadData path later.
     */
    init {
        // 初始化时加载数据
        loadData()
    }

    /**
     * 加载房子推荐列表
     */
    private fun loadHouseRecommendList() {
        viewModelScope.launch {
            if (_isLoadingHouses.value) return@launch

            _isLoadingHouses.value = true
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.houseRecommendList(8)
                }

                // Any exception from the request or from requireData goes to the catch, and the
                // previous list stays in place.
                val result = response.requireData()
                _houseList.value = result.list
                Log.d("XiedouViewModel", "loadHouseRecommendList success, count: ${result.list.size}")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("XiedouViewModel", "loadHouseRecommendList error", e)
            } finally {
                // Runs on success, failure and early return alike, so the guard never stays stuck
                // on true.
                _isLoadingHouses.value = false
            }
        }
    }

    /**
     * 加载邂逅豆金信息
     */
    private fun loadXiedouInfo() {
        viewModelScope.launch {
            if (_isLoadingXiedou.value) return@launch

            _isLoadingXiedou.value = true
            try {
                // 检查是否已登录
                val token = tokenStore.getToken()
                // Without a token no request is made and the store keeps what it already holds.
                if (token.isNullOrBlank()) {
                    _isLoadingXiedou.value = false
                    return@launch
                }

                // 调用API获取邂逅豆金信息
                val response = withContext(Dispatchers.IO) {
                    apiService.getXiedouInfo()
                }

                val result = response.requireData()

                // 更新全局状态
                xiedouStore.saveUserInfo(result)
                Log.d("XiedouViewModel", "loadXiedouInfo success: ${result.xiedouUser}")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("XiedouViewModel", "loadXiedouInfo error", e)
            } finally {
                _isLoadingXiedou.value = false
            }
        }
    }

    /**
     * 加载所有数据
     */
    fun loadData() {
        // Both calls only launch coroutines and return immediately, with no ordering between the
        // two fetches.
        loadXiedouInfo()
        loadHouseRecommendList()
    }

    /**
     * 豆币充值
     * @param amount 充值金额（元）
     */
    fun rechargeXiedou(amount: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            // Validation runs blank, then parse, then a positive cent value; each failure reports
            // through onResult and sends no request.
            if (amount.isBlank()) {
                onResult(false, "请输入金额")
                return@launch
            }

            val rechargeAmount = try {
                amount.toDouble()
            } catch (_: Exception) {
                onResult(false, "金额格式错误")
                return@launch
            }

            // 转换为分（整数）
            val amountInCents = (rechargeAmount * 100).toInt()

            // This also rejects negative input such as "-5", which gives -500.
            if (amountInCents <= 0) {
                onResult(false, "金额必须大于0")
                return@launch
            }

            try {
                // 调用充值接口创建订单
                val orderResponse = withContext(Dispatchers.IO) {
                    // The same cent value is sent as the expected price, the order price and the
                    // paid price.
                    apiService.openXieDou(
                        expectPrice = amountInCents,
                        orderPrice = amountInCents,
                        paidPrice = amountInCents
                    )
                }

                val orderData = orderResponse.requireData()

                // 这里需要先检查 flag
                if (orderData.flag != 1) {
                    onResult(false, orderData.message)
                    return@launch
                }

                // 使用 orderId 获取微信支付参数
                val orderId = orderData.orderId
                // Exchanges the new order id for the object handed to weChatPayHelper.pay.
                val paymentResponse = withContext(Dispatchers.IO) {
                    apiService.appXieDouOrder(orderId = orderId)
                }

                val paymentResult = paymentResponse.requireData()

                // 调用微信支付SDK
                val success = weChatPayHelper.pay(paymentResult)
                // The order id is recorded as pending only when the SDK call returns true. The
                // actual pay outcome arrives later through PaymentResultManager and
                // onPaymentResult.
                if (success) {
                    onResult(true, "正在调起微信支付")
                    PaymentResultManager.setPendingOrderId(orderId)
                } else {
                    onResult(false, "调起微信支付失败，请检查是否安装微信")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("XiedouViewModel", "rechargeXiedou error", e)
                // The message falls back to a fixed text when the exception has none.
                onResult(false, e.message ?: "充值失败")
            }
        }
    }

    /**
     * WeChat's pay result for a recharge order (WXPayEntryActivity -> PaymentResultManager): on
     * success the order is marked paid (updatePayStatus 1) and the wallet reloads; a cancel or a
     * failure leaves the order and the balance as they were. onResult gets the message to show.
     */
    fun onPaymentResult(result: PaymentResultManager.PaymentResult, onResult: (Boolean, String) -> Unit) {
        // orderId is read before launching, so the coroutine uses the value from this result
        // object.
        val orderId = result.orderId
        viewModelScope.launch {
            // Both a success code and a non-blank order id are needed. Otherwise the result
            // message is passed on and no server call is made.
            if (result.resultCode == PaymentResultManager.PAY_RESULT_SUCCESS && !orderId.isNullOrBlank()) {
                try {
                    withContext(Dispatchers.IO) {
                        // The pay status goes as the string "1". Any exception from the call or
                        // from requireSuccess skips the reload and reports failure.
                        apiService.updatePayStatus(orderId = orderId, payStatus = "1")
                    }.requireSuccess()
                    // Refetches both the user info and the house list so the new balance shows up.
                    loadData()
                    onResult(true, result.resultMessage)
                } catch (e: Exception) {
                    Log.e("XiedouViewModel", "updatePayStatus error", e)
                    onResult(false, e.message ?: "支付状态更新失败")
                }
            } else {
                onResult(false, result.resultMessage)
            }
        }
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        loadData()
    }

    /**
     * 收藏/取消收藏房源
     * @param houseId 房源ID
     * @param isCurrentlyCollected 当前收藏状态，true表示已收藏需要取消，false表示未收藏需要收藏
     * @param onResult 操作结果回调 (success, message)
     */
    fun toggleHouseCollect(
        houseId: Int,
        isCurrentlyCollected: Boolean,
        onResult: (Boolean, String?) -> Unit = { _, _ -> }
    ) {
        // No in-flight flag is checked here, so each call sends its own request.
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    if (isCurrentlyCollected) {
                        // 取消收藏
                        apiService.delUserCollectByHouseId(houseId)
                    } else {
                        // 添加收藏
                        apiService.addUserCollect(houseId)
                    }
                }

                // Success is judged from response.code directly, not through requireData.
                if (response.code == 200) {
                    // 接口调用成功后，更新本地列表中的收藏状态
                    val updatedList = _houseList.value.map { house ->
                        if (house.house_id == houseId) {
                            // collectId becomes 1 or null locally, not a value from the response.
                            // If the house is not in the list, the list is unchanged but onResult
                            // still reports success.
                            house.copy(collectId = if (isCurrentlyCollected) null else 1)
                        } else {
                            house
                        }
                    }
                    _houseList.value = updatedList

                    val message = if (isCurrentlyCollected) "已取消收藏" else "收藏成功"
                    Log.d("XiedouViewModel", "toggleHouseCollect success: $message")
                    onResult(true, message)
                } else {
                    // 接口返回失败
                    onResult(false, response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("XiedouViewModel", "toggleHouseCollect error", e)
                // e.message may be null, which the String? parameter accepts as is.
                onResult(false, e.message)
            }
        }
    }
}
