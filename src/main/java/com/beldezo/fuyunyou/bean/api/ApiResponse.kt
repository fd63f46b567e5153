package com.beldezo.fuyunyou.bean.api

/**
 * The backend's answer: code 200 carries the data, any other code a message.
 */
class ApiResponse<T>(val code: Int, val message: String?, val data: T?)
