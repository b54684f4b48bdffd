package app.gesture

/**
 * Interface for defining relationships between gesture recognizers.
 *
 * This interface provides methods to determine whether two gesture recognizers
 * can recognize gestures simultaneously, whether one should wait for another to fail,
 * whether one should be blocked by another, and whether one should block another.
 */
interface GestureRelationDelegate
{
    /**
     * Determines whether the given gestures should be recognized simultaneously.
     * @param handler The first gesture recognizer.
     * @param otherHandler The second gesture recognizer.
     * @return True if both gestures should be recognized simultaneously, false otherwise.
     */
    fun shouldRecognizeSimultaneously(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean

    /**
     * Determines whether the first gesture should wait for the second to fail before being recognized.
     * @param handler The first gesture recognizer.
     * @param otherHandler The second gesture recognizer.
     * @return True if the first gesture should wait for the second to fail, false otherwise.
     */
    fun shouldRequireFailureOf(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean

    /**
     * Determines whether the first gesture should be blocked by the second gesture.
     * @param handler The first gesture recognizer.
     * @param otherHandler The second gesture recognizer.
     * @return True if the first gesture should be blocked by the second gesture, false otherwise.
     */
    fun shouldBeRequiredToFailBy(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean

    /**
     * Determines whether the first gesture should block the second gesture.
     * @param handler The first gesture recognizer.
     * @param otherHandler The second gesture recognizer.
     * @return True if the first gesture should block the second gesture, false otherwise.
     */
    fun shouldBlockOther(handler: GestureHandler<*>, otherHandler: GestureHandler<*>): Boolean
}
