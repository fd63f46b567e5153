/*
 * In-memory holder of the current User; it is null when no user is set and is not persisted.
 */
package app.store.session

import com.beldezo.fuyunyou.bean.User

/**
 * User持有者，单件对象
 */
object UserHolder {

    var currentUser: User? = null

}
