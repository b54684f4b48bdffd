package session2

/** The parameters a SESSION2 presentation was shown with. */
interface InputModel
