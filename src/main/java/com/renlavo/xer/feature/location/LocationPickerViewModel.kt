/*
 * Backs a location picker screen with one UI state flow that holds the device location, the
 * selected spot, nearby points of interest and keyword results. On creation it asks the injected
 * provider for the device location; a success fills both current and selected location and starts
 * a 1000 m nearby search. Nearby and keyword searches both run AMap PoiSearch asynchronously and
 * write their results into the state from the listener. The provider is released when the view
 * model is cleared.
 */
package com.renlavo.xer.feature.location

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.LocationData
import unnamed.LocationPickerUiState
import unnamed.LocationProvider

@HiltViewModel
class LocationPickerViewModel @Inject constructor(
    private val aMapLocationHelper: LocationProvider,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every method changes this through update, an atomic read-modify-write, because the search
     * listeners also write to it.
     */
    private val _uiState = MutableStateFlow(LocationPickerUiState())
    val uiState = _uiState.asStateFlow()

    init {
        getCurrentLocation()
    }

    fun getCurrentLocation() {
        // Clears any earlier error so that a retry after a failure starts clean.
        _uiState.update { it.copy(isLoading = true, error = null) }

        // On success the name falls back from poiName to street to a fixed label, and a null
        // address, city or district becomes an empty string. Example: an empty poiName with a null
        // street gives the fixed label.
        aMapLocationHelper.requestLocation(
            onSuccess = { location ->
                val locationData = LocationData(
                    name = location.poiName.ifEmpty { location.street ?: "当前位置" },
                    address = location.address ?: "",
                    latitude = location.latitude,
                    longitude = location.longitude,
                    city = location.city ?: "",
                    district = location.district ?: ""
                )
                _uiState.update {
                    // One LocationData serves as both current and selected location, so the picker
                    // starts at the device position.
                    it.copy(
                        currentLocation = locationData,
                        latitude = location.latitude,
                        longitude = location.longitude,
                        isLoading = false,
                        selectedLocation = locationData
                    )
                }
                // 获取当前位置后搜索周边POI
                searchNearbyPoi(location.latitude, location.longitude)
            },
            onError = { error ->
                _uiState.update {
                    // A failure changes only loading and error; the earlier location and results
                    // stay in place.
                    it.copy(
                        isLoading = false,
                        error = error
                    )
                }
            }
        )
    }

    /**
     * Fetches one page of at most 30 POIs within 1000 metres of the point; on success the list
     * replaces nearbyPois.
     */
    fun searchNearbyPoi(latitude: Double, longitude: Double) {
        // The coroutine only builds and starts the search; results arrive later in the listener,
        // so this try catches only setup errors.
        viewModelScope.launch {
            try {
                val query = PoiSearch.Query("", "", "")
                query.pageSize = 30
                query.pageNum = 0
                
                val poiSearch = PoiSearch(context, query)
                poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latitude, longitude), 1000) // 1000米范围
                
                poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        // A failed code or a null result leaves nearbyPois unchanged and is only
                        // logged, while a null pois list clears it to empty.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                            val pois = result.pois?.map { poiItem ->
                                LocationData(
                                    name = poiItem.title ?: "",
                                    address = poiItem.snippet ?: "",
                                    latitude = poiItem.latLonPoint.latitude,
                                    longitude = poiItem.latLonPoint.longitude,
                                    city = poiItem.cityName ?: "",
                                    district = poiItem.adName ?: "",
                                    poiId = poiItem.poiId ?: ""
                                )
                            } ?: emptyList()
                            
                            _uiState.update { it.copy(nearbyPois = pois) }
                        } else {
                            Timber.e("POI search failed: $rCode")
                        }
                    }

                    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {}
                })
                
                poiSearch.searchPOIAsyn()
            } catch (e: Exception) {
                Timber.e(e, "Search nearby POI error")
            }
        }
    }

    /**
     * Searches by keyword within the selected location's city, or with an empty city when nothing
     * is selected; blank input resets both results and keyword.
     */
    fun searchPoi(keyword: String) {
        if (keyword.isBlank()) {
            _uiState.update { it.copy(searchResults = emptyList(), keyword = "") }
            return
        }

        // The keyword is stored first so the listener can tell whether its results are still
        // current.
        _uiState.update { it.copy(keyword = keyword) }

        viewModelScope.launch {
            try {
                val currentCity = _uiState.value.selectedLocation?.city ?: ""
                val query = PoiSearch.Query(keyword, "", currentCity)
                query.pageSize = 30
                query.pageNum = 0
                
                val poiSearch = PoiSearch(context, query)
                poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                            val pois = result.pois?.map { poiItem ->
                                LocationData(
                                    name = poiItem.title ?: "",
                                    address = poiItem.snippet ?: "",
                                    latitude = poiItem.latLonPoint.latitude,
                                    longitude = poiItem.latLonPoint.longitude,
                                    city = poiItem.cityName ?: "",
                                    district = poiItem.adName ?: "",
                                    poiId = poiItem.poiId ?: ""
                                )
                            } ?: emptyList()
                            
                            // Results are dropped if the keyword has changed since the search
                            // began, e.g. a reply for "caf" that arrives after "cafe" was typed. A
                            // failed search changes nothing.
                            _uiState.update { if (it.keyword == keyword) it.copy(searchResults = pois) else it }
                        }
                    }

                    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {}
                })
                
                poiSearch.searchPOIAsyn()
            } catch (e: Exception) {
                Timber.e(e, "Search POI error")
            }
        }
    }

    /**
     * Each move stores the new centre and starts another nearby search around it.
     */
    fun onMapCenterChanged(latitude: Double, longitude: Double) {
        _uiState.update { it.copy(latitude = latitude, longitude = longitude) }
        // 自动搜索新位置的周边POI
        searchNearbyPoi(latitude, longitude)
    }

    /**
     * Unlike onMapCenterChanged, selecting a location starts no nearby search.
     */
    fun selectLocation(location: LocationData) {
        _uiState.update { it.copy(selectedLocation = location, latitude = location.latitude, longitude = location.longitude) }
    }

    /**
     * This is the same reset as blank input to searchPoi; the empty keyword also causes pending
     * keyword results to be dropped.
     */
    fun clearSearch() {
        _uiState.update { it.copy(searchResults = emptyList(), keyword = "") }
    }

    /**
     * Releases the location provider together with the view model.
     */
    override fun onCleared() {
        super.onCleared()
        aMapLocationHelper.release()
    }

    companion object {
        private const val TAG = "LocationPickerVM"
    }
}
