package session

/** Why a session presentation was dismissed. */
interface DismissResult
