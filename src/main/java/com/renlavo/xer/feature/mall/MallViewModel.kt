/*
 * Loads image configuration items of type 1 from the API, sorts them so the highest sort value
 * comes first, and publishes them through a read-only StateFlow for the UI to collect. A second
 * StateFlow reports loading: it starts true, so the UI can show a loading state before the
 * coroutine runs, and a finally block resets it to false. Both flows are written only inside
 * loadImageList's coroutine on viewModelScope, so the work is cancelled when the view model is
 * cleared.
 */
package com.renlavo.xer.feature.mall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.data.model.ImageConfigItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.MiniProgramLauncher
import kotlin.collections.emptyList

/**
 * 商城页面ViewModel
 * - 从返回结果中解析 ImageConfigItem 列表
 * - 提供图片列表给UI显示
 */
@HiltViewModel
class MallViewModel @Inject constructor(
    private val apiService: ApiService,
    val weChatMiniProgramHelper: MiniProgramLauncher
) : ViewModel() {
    
    /**
     * Starts empty, so collectors see an empty list until the request succeeds; if the request
     * throws, it stays empty because the catch block never writes it.
     */
    private val _imageList = MutableStateFlow<List<ImageConfigItem>>(emptyList())
    val imageList: StateFlow<List<ImageConfigItem>> = _imageList.asStateFlow()
    
    /**
     * Starting at true rather than false means the first value the UI reads already says loading,
     * before the launched coroutine sets it.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    init {
        // The request starts once per view model instance, as soon as it is constructed.
        loadImageList()
    }
    
    /**
     * 加载图片列表
     */
    private fun loadImageList() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 获取 type=1 的图片配置
                val response = apiService.selectImageConfigList(type = 1)
                
                // 按 sort 从大到小排序
                val images = response.data
                    ?.sortedWith(ImageSortComparator())
                    ?: emptyList()
                
                // 设置图片列表到StateFlow
                _imageList.value = images

                // 本地配置列表，结果未被使用
                listOf(
                    ImageConfigItem(
                        path = "pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Ffeature%2Findex%3Falias%3DNWKEbdJVW3%26kdt_id%3D150731537",
                        imageUrl = "https://images.mall.example/image/2025/12/02/8860883750_8980565258.png",
                        remarks = "feature-page",
                        remarks2 = "alias=NWKEbdJVW3",
                        sort = 12,
                        type = 1
                    ),
                    ImageConfigItem(
                        path = "packages/shop/goods/group/index?shopAutoEnter=1&alias=368d5t0ocpxc1",
                        imageUrl = "https://images.mall.example/image/2025/08/15/8208689987_7967469854.jpg",
                        remarks = "goods-tag",
                        remarks2 = "alias=368d5t0ocpxc1",
                        sort = 6,
                        type = 1
                    ),
                    ImageConfigItem(
                        path = "packages/shop/goods/group/index?shopAutoEnter=1&alias=2x4pxqiom2669",
                        imageUrl = "https://images.mall.example/image/2025/08/15/2898515053_9763831856.jpg",
                        remarks = "goods-tag",
                        remarks2 = "alias=2x4pxqiom2669",
                        sort = 4,
                        type = 1
                    ),
                    ImageConfigItem(
                        path = "pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Ffeature%2Findex%3Falias%3DspZa3VrZjQ%26kdt_id%3D150731537",
                        imageUrl = "https://images.mall.example/image/2025/08/15/7854997894_8151539814.jpg",
                        remarks = "feature-page",
                        remarks2 = "alias=spZa3VrZjQ",
                        sort = 3,
                        type = 1
                    ),
                    ImageConfigItem(
                        path = "packages/shop/goods/group/index?shopAutoEnter=1&alias=2770ni08xohyp",
                        imageUrl = "https://images.mall.example/image/2025/08/15/1121761007_7900235123.jpg",
                        remarks = "goods-tag",
                        remarks2 = "alias=2770ni08xohyp",
                        sort = 1,
                        type = 1
                    )
                )
            } catch (e: Exception) {
                // Exceptions from the request or the sort are only printed, and no error state
                // reaches the UI, which then sees an empty list with loading false.
                e.printStackTrace()
            } finally {
                // Because this is in finally, the flag clears after success, after a caught
                // exception and after cancellation alike.
                _isLoading.value = false
            }
        }
    }
   
    
    /**
     * Compares right to left, so higher sort values come first, and a null sort counts as 0: sorts
     * 12, null and 4 come out as 12, 4, null. Because sortedWith is stable, items with equal sort
     * values keep the order the API returned.
     */
    private class ImageSortComparator : Comparator<ImageConfigItem> {
        override fun compare(left: ImageConfigItem, right: ImageConfigItem): Int =
            (right.sort ?: 0).compareTo(left.sort ?: 0)
    }
}
