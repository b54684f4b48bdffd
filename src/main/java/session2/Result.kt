package session2

/** Whether a SESSION2 presentation was shown, or why not. */
interface Result
