package controller

/** What the SDK hands a controlled presentation to report its events through. */
interface EventHandler
