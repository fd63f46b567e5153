/*
 * Sign-in body pairing the phone number with the typed code.
 */
package com.beldezo.fuyunyou.bean.api

class SmsVerifyParams(val mobile: String?, val otpCode: String)
