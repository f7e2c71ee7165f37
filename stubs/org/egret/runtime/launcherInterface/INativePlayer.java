package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the HTML5 engine's player interface: the callback type of a script interface.
 */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
