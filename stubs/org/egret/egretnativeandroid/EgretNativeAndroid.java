package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the HTML5 engine's view, which no registry serves; it renders nothing. It keeps
 * the URL it is given, the script interfaces registered by name and what is sent to the script.
 * The host, standing for the game's script, calls an interface with callFromScript and reads
 * what was sent in sentToScript.
 */
public class EgretNativeAndroid {
    /** Set by the host to make initialize refuse the URL, as an engine that cannot start does. */
    public static boolean refuse;

    public final Config config = new Config();
    public String url;
    public boolean exited;
    public boolean paused;
    public final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    public final List<String[]> sentToScript = new ArrayList<>();
    private final FrameLayout rootLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean transparentGameView;
    }

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (refuse) {
            return false;
        }
        this.url = url;
        exited = false;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        sentToScript.add(new String[]{name, message});
    }

    /** The game's script calling the interface registered under name. */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void exitGame() {
        exited = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
