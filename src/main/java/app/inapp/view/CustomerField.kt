package app.inapp.view

/**
 * A user field: its name and, once known, its value.
 */
class CustomerField(val name: String, var value: String?)
