// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain View that
// records what the host activity hands it (CALLS) and every UnitySendMessage (MESSAGES), where the
// launcher and the tests read them. No engine runs.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** Each UnitySendMessage as {gameObject, method, message}, in order. */
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();
    /** Each call the host made on a player, e.g. "resume", "windowFocusChanged true", "injectEvent KeyEvent". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Nothing is delivered here, whereas Unity calls the named method on the named GameObject.
        MESSAGES.add(new String[]{gameObject, method, message});
    }

    public void windowFocusChanged(boolean hasFocus) {
        CALLS.add("windowFocusChanged " + hasFocus);
    }

    public void resume() {
        CALLS.add("resume");
    }

    public void pause() {
        CALLS.add("pause");
    }

    public void lowMemory() {
        CALLS.add("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        CALLS.add("configurationChanged");
    }

    public boolean injectEvent(InputEvent event) {
        CALLS.add("injectEvent " + event.getClass().getSimpleName());
        return true;
    }

    public void quit() {
        // Only recorded here, while Unity's quit shuts the player down.
        CALLS.add("quit");
    }
}
