package controller

/** The host's settings for a presentation it controls. */
open class PresentableSettings
