package app.model.task

/**
 * TaskStatus.kt - Task的状态枚举类
 */

enum class TaskStatus(var code: Int) {
    // 新任务
    TASK_NEW(10),
    // 已分配
    TASK_ASSIGNED(20),
    // 任务完成
    TASK_COMPLETE(30),
    // 任务过期
    TASK_EXPIRE(40),
    // 用户取消
    TASK_CANCEL(50),
}
