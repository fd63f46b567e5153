/*
 * Sign-in answer: result code, token and user, all nullable.
 */
package com.beldezo.fuyunyou.bean.api

import com.beldezo.fuyunyou.bean.User

class LoginResult(val result: Int?, val token: String?, val user: User?)
