package app.compression

import okio.ByteString.Companion.decodeHex

// Empty deflate block emitted by a sync flush; trimmed down to its leading zero byte.
val TRAILER = "000000ffff".decodeHex()
