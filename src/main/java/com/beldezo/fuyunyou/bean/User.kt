/*
 * Signed-in user as the backend returns it, both fields nullable.
 */
package com.beldezo.fuyunyou.bean

class User(val id: String? = null, val mobile: String? = null)
