/*
 * Request body that sends a saved token to sign in again.
 */
package com.beldezo.fuyunyou.bean.api

class TokenRefreshParams(val token: String)
