/*
 * Adds a device User-Agent and a Bearer Authorization header to each request, but only while
 * TokenStore holds a non-empty token.
 */
package app.network.api

import app.device.DeviceInfo
import app.store.session.TokenStore
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // 获取认证信息
        val token = TokenStore.token
        // 如果没有认证信息，直接返回
        if (token.isEmpty()) {
            // With no token, the request passes on unchanged and keeps its original User-Agent.
            return chain.proceed(chain.request())
        }
        // 设置User-Agent
        var request = chain.request().newBuilder()
        request.removeHeader("User-Agent")
        request.header("User-Agent", DeviceInfo.getUserAgent())
        // 为请求设置认证信息
        request.header("Authorization", "Bearer $token")
        return chain.proceed(request.build())
    }

}
