/*
 * Stand-in for React Native's ViewManager (see com/facebook/react/bridge/Bridge.kt): a native view type a package
 * exposes; this SDK exposes none.
 */
package com.facebook.react.uimanager

abstract class ViewManager<T, C> {
    /**
     * Only getName is declared; React Native's ViewManager also requires createViewInstance.
     */
    abstract fun getName(): String
}
