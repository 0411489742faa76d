/*
 * Shows a full-screen detail page for one point: a header with a back button, an AMap view centred
 * on the given coordinates with a marker, a button that re-centres the camera, and a bottom card
 * with the name, the address and a navigation button. The composable keeps the MapView, its AMap
 * and a resumed flag in remembered MutableState holders, and the top-level helpers read and write
 * them. createMapView fills these holders when the AndroidView is first built. The observer
 * registered by bindMapLifecycle then forwards resume, pause and destroy to the stored MapView.
 * Location permission is checked on entry and requested if missing, and navigation hands off to an
 * external app or a web page.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

/**
 * The same latitude and longitude pair is used unchanged for the marker, the re-centre button and
 * navigation.
 */
@Composable
fun LocationViewScreen(
    name: String,
    address: String,
    latitude: Double,
    longitude: Double,
    onBack: () -> Unit = { noOp() }
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Stays null until the AndroidView factory has built the map, so every reader uses a safe call
    // and does nothing before then.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    // Set together with mapView in createMapView; moveToLocation reads it, so a tap before the map
    // exists is ignored.
    val aMap = remember { mutableStateOf<AMap?>(null) }
    // Set true in createMapView and by ON_RESUME, and set false by pause, destroy and disposal.
    val isResumed = remember { mutableStateOf(false) }
    // Starts true if either fine or coarse location is already granted; because it is remembered,
    // the check runs only once on entry, and later changes arrive only through onPermissionResult.
    val hasLocationPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED
        )
    }

    // The callback receives a map from each requested permission name to whether it was granted.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionResult(context, hasLocationPermission, permissions)
    }

    // 首次进入时如未授权则申请定位权限
    LaunchedEffect(Unit) {
        // With Unit as key this runs once while the screen stays composed, so a user who denies is
        // asked again only on a fresh entry to the screen.
        if (!isPermissionGranted(hasLocationPermission)) {
            locationPermissionLauncher.launch(
                arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                )
            )
        }
    }

    // Keyed on the lifecycle owner: if the owner changes, MapLifecycleEffect.dispose removes the
    // old observer and pauses and destroys the map before a new observer is added.
    DisposableEffect(lifecycleOwner) {
        bindMapLifecycle(lifecycleOwner, mapView, isResumed, this)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Text(
                "位置详情",
                modifier = Modifier.weight(1f),
                color = Color.Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Weight 1 gives the map all the height left between the header row and the bottom card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // The factory runs only on first build, so the map is created, centred and marked
            // once; there is no update block, so later recompositions with other coordinates do
            // not move it.
            AndroidView(
                factory = { ctx ->
                    createMapView(latitude, longitude, name, address, mapView, aMap, isResumed, ctx)
                },
                modifier = Modifier.fillMaxSize()
            )

            // A floating re-centre button in the bottom-right corner of the map area, raised 80dp
            // from the bottom edge.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(horizontal = 16.dp, vertical = 80.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .clickable { moveToLocation(latitude, longitude, aMap) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.MyLocation,
                    contentDescription = "回到位置",
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF333333)
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.LocationOn,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFFFF2C55)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        name,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // An empty address drops both the spacer and the text, so the name stands
                    // alone.
                    if (address.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            address,
                            color = Color.Gray,
                            fontSize = 13.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Button(
                onClick = { navigateTo(context, latitude, longitude, name) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF2C55))
            ) {
                Text("导航")
            }
        }
    }
}

/**
 * Default for onBack, so the back button does nothing unless a handler is passed.
 */
fun noOp() = Unit

/**
 * Writes a Boolean state holder; setResumed goes through it, and getFlag reads values back.
 */
fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setPermissionFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Either permission is enough. For example, {FINE=false, COARSE=true} sets the flag true and shows
 * no toast. A missing key counts as not granted, so an empty map sets the flag false and shows the
 * toast.
 */
fun onPermissionResult(
    context: android.content.Context,
    hasLocationPermission: MutableState<Boolean>,
    permissions: Map<String, Boolean>
) {
    val fineLocation = permissions["android.permission.ACCESS_FINE_LOCATION"] == true
    val coarseLocation = permissions["android.permission.ACCESS_COARSE_LOCATION"] == true
    setPermissionFlag(hasLocationPermission, fineLocation || coarseLocation)
    if (!getFlag(hasLocationPermission)) {
        Toast.makeText(context, "需要定位权限才能使用此功能", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Adds an observer that forwards host lifecycle events to the stored MapView. It returns a
 * MapLifecycleEffect, which removes that observer when the effect leaves composition.
 */
fun bindMapLifecycle(
    lifecycleOwner: LifecycleOwner,
    mapView: MutableState<MapView?>,
    isResumed: MutableState<Boolean>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event ->
        onLifecycleEvent(mapView, isResumed, source, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return MapLifecycleEffect(lifecycleOwner, observer, isResumed, mapView)
}

/**
 * Forwards lifecycle events to the MapView. Events that arrive before the map exists find a null
 * view and only update the flag. On resume, the flag is set after onResume, so it stays unchanged
 * if onResume throws. On pause and destroy, the flag is cleared first, so it reads false even if
 * the map call throws.
 */
fun onLifecycleEvent(
    mapView: MutableState<MapView?>,
    isResumed: MutableState<Boolean>,
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            try {
                readMapView(mapView)?.onResume()
                setResumed(isResumed, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Lifecycle.Event.ON_PAUSE -> {
            try {
                setResumed(isResumed, false)
                readMapView(mapView)?.onPause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Lifecycle.Event.ON_DESTROY -> {
            try {
                setResumed(isResumed, false)
                readMapView(mapView)?.onDestroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else -> Unit
    }
}

fun getMapView(state: MutableState<MapView?>): MapView? {
    return state.value
}

/**
 * Builds the view for the AndroidView factory. onCreate must run before map is read; it gets an
 * empty Bundle, so no saved map state is restored. The view and its map go into the shared holders
 * at once, so the lifecycle handlers and the re-centre button can reach them.
 */
fun createMapView(
    latitude: Double,
    longitude: Double,
    name: String,
    address: String,
    mapView: MutableState<MapView?>,
    aMap: MutableState<AMap?>,
    isResumed: MutableState<Boolean>,
    context: android.content.Context
): MapView {
    val mv = MapView(context).apply {
        onCreate(Bundle())
        setMapView(mapView, this)
        setAMap(aMap, map)
        setResumed(isResumed, true)
        map.uiSettings.apply {
            isZoomControlsEnabled = true
            // The built-in my-location button is off; the screen draws its own button, which
            // returns to the given point rather than to the device position.
            isMyLocationButtonEnabled = false
            isScaleControlsEnabled = true
        }

        val location = LatLng(latitude, longitude)
        // Zoom 16 matches moveToLocation, so the re-centre button returns to exactly this first
        // view.
        map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(location, 16f)
        )

        val markerOptions = MarkerOptions()
            .position(location)
            .title(name)
            .snippet(address)

        // Opens the title and snippet bubble straight away; the safe call skips it if addMarker
        // returns null.
        map.addMarker(markerOptions)?.showInfoWindow()
    }
    return mv
}

/**
 * Does nothing until createMapView has stored the AMap.
 */
fun moveToLocation(
    latitude: Double,
    longitude: Double,
    aMap: MutableState<AMap?>
) {
    val location = LatLng(latitude, longitude)
    getAMap(aMap)?.animateCamera(
        CameraUpdateFactory.newLatLngZoom(location, 16f)
    )
}

fun navigateTo(
    context: Context,
    latitude: Double,
    longitude: Double,
    name: String
) {
    openNavigation(context, latitude, longitude, name)
}

fun setMapView(state: MutableState<MapView?>, value: MapView) {
    state.value = value
}

fun getAMap(state: MutableState<AMap?>): AMap? {
    return state.value
}

fun setAMap(state: MutableState<AMap?>, value: AMap) {
    state.value = value
}

fun setResumed(state: MutableState<Boolean>, value: Boolean) {
    setFlag(state, value)
}

fun isPermissionGranted(state: MutableState<Boolean>): Boolean {
    return getFlag(state)
}

fun readMapView(state: MutableState<MapView?>): MapView? {
    return getMapView(state)
}

/**
 * 打开高德地图导航
 */
fun openNavigation(context: Context, latitude: Double, longitude: Double, name: String) {
    // Any exception is printed and swallowed, including one from startActivity when nothing
    // handles the web link, so the tap then has no visible effect.
    try {
        // 使用高德地图 deeplink 打开导航
        val uri = Uri.parse(
            "amapuri://route/plan/?dlat=$latitude&dlon=$longitude&dname=${Uri.encode(name)}&dev=0&t=0"
        )
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Limiting the intent to one package makes resolveActivity return null when that app is
        // not installed, and a null result selects the web fallback.
        intent.setPackage("com.autonavi.minimap")

        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            // 如果没有安装高德地图，使用网页版
            val webUri = Uri.parse(
                "https://uri.amap.com/marker?position=$longitude,$latitude&name=${Uri.encode(name)}"
            )
            // The web link puts longitude before latitude: latitude 39.9 and longitude 116.4 give
            // position=116.4,39.9, while the app link uses separate dlat and dlon fields.
            val webIntent = Intent(Intent.ACTION_VIEW, webUri)
            context.startActivity(webIntent)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
