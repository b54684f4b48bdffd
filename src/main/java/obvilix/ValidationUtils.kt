package obvilix

import android.content.Context
import app.support.InputValidator
import app.support.LogBuilder
import java.util.Calendar

/**
 * Utilidad que verifica si la configuración push es válida.
 */
object ValidationUtils {
    /**
     * Verifica si un ID de dispositivo es válido.
     *
     * @param deviceId Valor a verificar.
     * @return `true` si el ID de dispositivo es válido; `false` en caso contrario.
     */
    @JvmStatic
    fun isValidDeviceId(deviceId: String?): Boolean {
        // Rejects null, blank, the literal string "null" and anything shorter than 8 characters;
        // for example "abc12345" passes and "abc1234" fails.
        return !(deviceId == null || deviceId.isBlank() || deviceId == "null" || deviceId.length < 8)
    }

    /**
     * Verifica si un timestamp es válido.
     *
     * @param timestamp Valor a verificar.
     * @return `true` si el timestamp es válido; `false` en caso contrario.
     */
    fun isValidTimestamp(timestamp: Long?): Boolean {
        // Timestamps later than the device clock are invalid, while zero and negative values pass.
        return !(timestamp == null || timestamp > Calendar.getInstance().timeInMillis)
    }

    /** Verifica que la configuración del token push sea válida.
     * @param context the context
     * @return Boolean, si la configuración del token push es válida "true" de lo contrario "false".
     */
    fun isConfigurationValid(context: Context): Boolean {
        val logger = LogBuilder("[IND]Validations")
        val deviceId = PushPreferences.getSavedDeviceId(context)
        var isValid = true

        // Both checks always run and log, so every problem is reported in one call instead of
        // stopping at the first.
        if (!InputValidator.isValidAppKey(context)) {
            logger.appendWarning("appKey is null or empty").flush()
            isValid = false
        }

        if (!isValidDeviceId(deviceId)) {
            logger.appendWarning("deviceId is null or empty").flush()
            isValid = false
        }

        return isValid
    }
}
