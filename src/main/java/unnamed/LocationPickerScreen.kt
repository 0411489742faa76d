package unnamed

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.renlavo.xer.feature.location.LocationPickerViewModel

/**
 * Pick a place: the device location and the places around the map centre (moving the map searches
 * again), a keyword search, and "确定" hands the selected place to onLocationSelected.
 */
@Composable
fun LocationPickerScreen(
    onNavigateBack: () -> Unit,
    onLocationSelected: (LocationData) -> Unit,
    viewModel: LocationPickerViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val keyword = remember { mutableStateOf("") }
    val aMap = remember { mutableStateOf<AMap?>(null) }

    // The map follows the device fix once it arrives.
    LaunchedEffect(state.currentLocation, aMap.value) {
        state.currentLocation?.let { loc ->
            aMap.value?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(loc.latitude, loc.longitude), 16f))
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            Text("选择位置", fontSize = 17.sp, color = Color.Black, modifier = Modifier.weight(1f))
            val selected = state.selectedLocation
            Text(
                text = "确定",
                fontSize = 15.sp,
                color = if (selected != null) Color(0xFFFF2442) else Color.Gray,
                modifier = Modifier
                    .clickable(enabled = selected != null) { selected?.let(onLocationSelected) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFFF5F5F5))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicTextField(
                value = keyword.value,
                onValueChange = {
                    keyword.value = it
                    viewModel.searchPoi(it)
                },
                singleLine = true,
                textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchPoi(keyword.value) }),
                modifier = Modifier.weight(1f),
                decorationBox = { inner ->
                    Box {
                        if (keyword.value.isEmpty()) Text("搜索地点", color = Color.LightGray, fontSize = 14.sp)
                        inner()
                    }
                },
            )
            if (keyword.value.isNotEmpty()) {
                Text(
                    text = "取消",
                    fontSize = 14.sp,
                    color = Color.Gray,
                    modifier = Modifier.clickable {
                        keyword.value = ""
                        viewModel.clearSearch()
                    },
                )
            }
        }

        if (state.keyword.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
                PickerMap(aMap) { lat, lng -> viewModel.onMapCenterChanged(lat, lng) }
                Text("📍", fontSize = 24.sp, modifier = Modifier.align(Alignment.Center))
            }
        }

        state.error?.let { error ->
            Text(
                text = "$error，点击重试",
                fontSize = 13.sp,
                color = Color(0xFFFF2442),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.getCurrentLocation() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }

        val places = if (state.keyword.isNotEmpty()) state.searchResults else state.nearbyPois
        val current = state.currentLocation
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                if (state.keyword.isEmpty() && current != null) {
                    item { PlaceRow(current, state.selectedLocation == current) { viewModel.selectLocation(current) } }
                }
                items(places) { place ->
                    PlaceRow(place, state.selectedLocation == place) { viewModel.selectLocation(place) }
                }
            }
            if (state.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFFFF2442))
            }
        }
    }
}

@Composable
private fun PlaceRow(place: LocationData, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = place.name,
                fontSize = 15.sp,
                color = if (selected) Color(0xFFFF2442) else Color.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            if (selected) Text("✓", fontSize = 15.sp, color = Color(0xFFFF2442))
        }
        if (place.address.isNotEmpty()) {
            Text(place.address, fontSize = 12.sp, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
    HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))
}

/**
 * The AMap view; when the user stops moving it, the new centre is reported.
 */
@Composable
private fun PickerMap(
    aMap: androidx.compose.runtime.MutableState<AMap?>,
    onCenterChanged: (Double, Double) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val mapView = remember { mutableStateOf<MapView?>(null) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.value?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.value?.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.value?.onDestroy()
        }
    }
    AndroidView(
        factory = { ctx ->
            MapView(ctx).apply {
                onCreate(Bundle())
                onResume()
                mapView.value = this
                aMap.value = map
                map.uiSettings.isZoomControlsEnabled = false
                map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                    override fun onCameraChange(position: CameraPosition?) {}

                    override fun onCameraChangeFinish(position: CameraPosition?) {
                        position?.target?.let { onCenterChanged(it.latitude, it.longitude) }
                    }
                })
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}
