// Stand-in for Minecraft's class_9793 (not served here): only what Melrovex calls.
package net.minecraft;

/** Plays a jukebox's song: whether one is playing and since when. */
public class class_9793 {
    private boolean playing;
    private long startedAt;

    public boolean method_60754() {
        return playing;
    }

    public void start(long gameTime) {
        this.playing = true;
        this.startedAt = gameTime;
    }

    public void stop() {
        this.playing = false;
    }

    public long startedAt() {
        return startedAt;
    }
}
