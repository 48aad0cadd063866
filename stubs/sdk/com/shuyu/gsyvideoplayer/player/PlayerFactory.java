// Stand-in for GSYVideoPlayer (not served): which media engine new playback uses.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

    /** A new engine of the chosen class; the system player when none was chosen. */
    public static IPlayerManager getPlayManager() {
        if (playManager == null) {
            playManager = SystemPlayerManager.class;
        }
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + playManager, e);
        }
    }
}
