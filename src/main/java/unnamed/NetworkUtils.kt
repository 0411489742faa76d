package unnamed

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Network helpers for the SMS login: the device's own address is sent with the code request.
 */
object NetworkUtils {
    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "" when there is
     * none (or the interfaces can't be read).
     */
    fun getLocalIpAddress(): String {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress
                .orEmpty()
        } catch (e: Exception) {
            ""
        }
    }
}
