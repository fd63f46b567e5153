package app.drag.callback

/**
 * Marks a class that answers drag and swipe questions for a list.
 */
interface ItemDragCallback
