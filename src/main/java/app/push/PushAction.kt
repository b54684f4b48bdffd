/*
 * Wraps an action value of any type through JsonWrapper.
 */
package app.push

import app.push2.JsonWrapper

class PushAction(obj: Any?): JsonWrapper(obj) {
    companion object {
    }
}
