/*
 * Driver lookup answer; the driver sits two levels deep, under detail.
 */
package com.beldezo.fuyunyou.bean.api

class FetchDriverResult(val detail: Detail?) {

    class Detail(val driver: Driver?)

    class Driver(val id: String?, val name: String?)
}
