/*
 * Answer to a task status check; either field may be absent.
 */
package com.beldezo.fuyunyou.bean.api

class TaskCheckResult(val taskStatus: Int?, val totalAmount: Float?)
