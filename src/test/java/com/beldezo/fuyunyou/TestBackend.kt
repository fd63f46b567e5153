/*
 * Serves canned JSON from one MockWebServer that starts when the object is first touched and
 * publishes its base URL as the api.base.url system property. Tests fill routes and slowRoutes,
 * exercise the app, then read requests or paths, and call reset between cases because the object
 * outlives each test. waitUntil pumps the Robolectric main looper so that callbacks posted from
 * OkHttp's threads can run.
 */
package com.beldezo.fuyunyou

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The backend for tests: answers each path prefix with the body set for it, 404 otherwise, and
 * records the requests. The app is pointed at it before ApiClient is first used.
 */
object TestBackend {
    /**
     * These are concurrent collections because dispatch reads and writes them on the server's
     * threads while the test thread changes them.
     */
    val routes = ConcurrentHashMap<String, String>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** Path prefixes answered only after half a second. */
    val slowRoutes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Route keys are written without the leading slash, and the query string stays on
                // the path, so the key "task" also matches "task?page=2".
                val path = request.path!!.removePrefix("/")
                // The longest matching prefix wins: with the keys "task" and "task/list", the path
                // "task/list/3" gets the "task/list" body.
                val body = routes.entries.filter { path.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
                val response = if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
                // The delay is checked separately from routes, so a 404 answer can be slowed too.
                return if (slowRoutes.any { path.startsWith(it) }) response.setHeadersDelay(500, TimeUnit.MILLISECONDS) else response
            }
        }
        server.start()
        System.setProperty("api.base.url", server.url("/").toString())
    }

    fun reset() {
        routes.clear()
        requests.clear()
        slowRoutes.clear()
    }

    fun ok(data: String) = """{"code":200,"message":"ok","data":$data}"""

    fun paths() = requests.map { it.path!! }

    fun task(id: String, status: Int, amount: Float = 0f) =
        """{"id":"$id","vehicleNumber":"京A$id","date":"2026-12-01","gasType":10,"gasLabel":"92#","liters":30.5,
           "totalAmount":$amount,"taskStatus":$status,"stationName":"站$id","serialNumber":"SN$id"}"""

    fun taskPage(vararg tasks: String) = ok("""{"taskList":[${tasks.joinToString(",")}]}""")
}

/** Runs the main looper until the condition holds, while requests finish on OkHttp's threads. */
fun waitUntil(condition: () -> Boolean) {
    // Gives up after five seconds, idling the looper and testing the condition about every 10 ms.
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}
