package session2

/** What a SESSION2 presentation produced for the host app. */
interface OutputModel
