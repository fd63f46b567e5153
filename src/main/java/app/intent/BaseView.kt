package app.intent

/**
 * The view side of a presenter.
 */
interface BaseView
