/*
 * Process-wide holder of the push device id, which stays null until push initialization succeeds.
 */
package app.push

object PushDeviceInfo {
    var deviceId: String? = null // 用来推送的设备Id
}
