/*
 * Holds the app-wide load-more view, which is a DefaultLoadMoreView until it is reassigned.
 */
package app.drag

import app.loadmore.DefaultLoadMoreView
import app.loadmore.LoadMoreView

object LoadMoreConfig {

    var defaultLoadMoreView: LoadMoreView = DefaultLoadMoreView()

}
