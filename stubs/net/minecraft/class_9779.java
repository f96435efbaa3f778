// Stand-in for Minecraft's class_9779 (not served here): only what Melrovex calls.
package net.minecraft;

/** The frame's timing: the partial tick and the ticks elapsed since the last frame. */
public interface class_9779 {
    /** The ticks elapsed since the last frame. */
    float method_60636();

    /** The partial tick (ignoring a pause when asked to). */
    float method_60637(boolean ignoreFrozenGame);

    /** A plain tracker the client start sets each frame (not Minecraft's): partial 1, one tick per frame at first. */
    final class Simple implements class_9779 {
        private float partialTick = 1.0F;
        private float frameTicks = 1.0F;
        private boolean paused;

        public Simple() {
        }

        /** Sets the partial tick and the ticks since the last frame. */
        public void set(float partialTick, float frameTicks) {
            this.partialTick = partialTick;
            this.frameTicks = frameTicks;
        }

        /** While paused the partial tick reads 1 unless asked to ignore the pause. */
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public float method_60636() {
            return frameTicks;
        }

        @Override
        public float method_60637(boolean ignoreFrozenGame) {
            return paused && !ignoreFrozenGame ? 1.0F : partialTick;
        }
    }
}
