package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player: it keeps each message sent to a game object.
 */
public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Unity delivers this to the named game object's method, while this stub only records it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }
}
