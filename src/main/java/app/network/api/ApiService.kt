/*
 * Declares the suspend REST calls that Retrofit implements for ApiClient.service, covering SMS
 * sign-in, token refresh, driver details and refuel tasks, so callers must invoke them from a
 * coroutine. Path values become URL segments, and request bodies are serialized by the Gson
 * converter configured in ApiClient.
 */
package app.network.api

import com.beldezo.fuyunyou.bean.api.ApiResponse
import com.beldezo.fuyunyou.bean.api.FetchDriverResult
import com.beldezo.fuyunyou.bean.api.LoginResult
import com.beldezo.fuyunyou.bean.api.SmsVerifyParams
import com.beldezo.fuyunyou.bean.api.TaskCheckResult
import com.beldezo.fuyunyou.bean.api.TaskListResult
import com.beldezo.fuyunyou.bean.api.TokenRefreshParams
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    @GET("api/user/signin/smscode/mobile/{mobile}")
    suspend fun requestSmsCode(@Path("mobile") mobileNumber: String): ApiResponse<String>

    @POST("api/user/signin/common")
    suspend fun signInWithSms(@Body params: SmsVerifyParams): ApiResponse<LoginResult>

    /**
     * Uses the same endpoint as signInWithSms and also returns LoginResult; only the request body
     * type differs.
     */
    @POST("api/user/signin/common")
    suspend fun refreshToken(@Body params: TokenRefreshParams): ApiResponse<LoginResult>

    @GET("api/driver/detail/{userID}")
    suspend fun fetchDriver(@Path("userID") userID: String): ApiResponse<FetchDriverResult>

    /**
     * Paging goes in the URL: pageNumber and pageSize are sent as path segments, not query
     * parameters.
     */
    @GET("api/task/refuel/list/driver/{driverID}/{pageNumber}/{pageSize}")
    suspend fun fetchTaskList(@Path("driverID") driverID: String,
                              @Path("pageNumber") pageNumber: Int,
                              @Path("pageSize") pageSize: Int): ApiResponse<TaskListResult>

    @GET("api/task/refuel/result/{taskID}")
    suspend fun checkTaskResult(@Path("taskID") taskID: String): ApiResponse<TaskCheckResult>
}
