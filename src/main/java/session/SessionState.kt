package session

/** The state of a session presentation. */
interface SessionState
