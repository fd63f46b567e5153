/*
 * One page of tasks; the list itself may be null.
 */
package com.beldezo.fuyunyou.bean.api

import com.beldezo.fuyunyou.bean.Task

class TaskListResult(val taskList: MutableList<Task>?)
