// Stand-in for Minecraft's class_310 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The client. One instance per process, made by the start: {@code new class_310()}, then
 * {@link #setLevel} with the client level over the server's overworld, {@link #setPlayer} with the local
 * player and {@link #setServerPlayer} with the server's player for it. {@link #tickClient()} is one client
 * tick; {@link #renderFrame} renders one frame (the level, then the GUI), {@link #renderGui} the GUI alone.
 */
public class class_310 {
    /** ON_OSX */
    public static final boolean field_1703 = false;

    private static class_310 instance;

    /** level */
    @Nullable
    public class_638 field_1687;
    /** player */
    @Nullable
    public class_746 field_1724;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** font */
    public final class_327 field_1772 = new class_327();
    /** screen */
    @Nullable
    public class_437 field_1755;
    /** gameMode */
    @Nullable
    public class_636 field_1761;
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();
    /** gui */
    public final class_329 field_1705;

    /**
     * The size never changes in this stub; Minecraft's window follows resizes.
     */
    private final class_1041 window = new class_1041(1920, 1080);
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicManager = new class_1142();
    private final class_374 toasts;
    private final class_634 connection = new class_634();
    private final class_9779.Simple deltaTracker = new class_9779.Simple();
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = class_3300.ofClassPath(class_3264.field_14188,
            class_310.class.getClassLoader());
    private final class_1092 modelManager = new class_1092();
    private final class_702 particleEngine = new class_702();
    private final class_5599 entityModels = new class_5599();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderer;
    private final class_898 entityRenderDispatcher;
    private final class_4599 renderBuffers = new class_4599();
    private final class_276 mainRenderTarget = new class_6367(1920, 1080, true, false);
    @Nullable
    private class_1657 serverPlayer;
    @Nullable
    private class_1297 cameraEntity;
    private boolean paused;
    @Nullable
    private class_1703 shownMenu;

    public class_310() {
        this.toasts = new class_374(this);
        this.field_1705 = new class_329(this);
        this.blockRenderer = new class_776(new class_773(modelManager.method_24153(class_1059.field_5275)));
        this.entityRenderDispatcher = new class_898(entityModels);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    // ----- what the start gives the client -----

    /** Sets the client level (null: no level). */
    public void setLevel(@Nullable class_638 level) {
        this.field_1687 = level;
    }

    /** Sets the local player, adds it to the client level and makes it the camera entity. */
    public void setPlayer(@Nullable class_746 player) {
        this.field_1724 = player;
        this.cameraEntity = player;
        if (player != null) {
            if (player.method_37908() instanceof class_638 level && level.method_8469(player.method_5628()) != player) {
                level.method_8649(player);
            }
            connection.addPlayer(player.method_5667(), player.typeName().getString());
        }
    }

    /**
     * Sets the server's player for the local player: the local player takes its id (so the client level
     * shows the local player in its place) and the game mode sends clicks to it.
     */
    public void setServerPlayer(@Nullable class_1657 player) {
        this.serverPlayer = player;
        this.field_1761 = new class_636(() -> this.serverPlayer);
        if (player != null && field_1724 != null && field_1724.method_5628() != player.method_5628()) {
            class_638 level = field_1687;
            if (level != null) {
                level.forgetEntity(field_1724);
            }
            field_1724.setId(player.method_5628());
            if (level != null) {
                level.method_8649(field_1724);
            }
        }
        if (player != null && field_1724 != null) {
            field_1724.syncFrom(player);
        }
    }

    @Nullable
    public class_1657 serverPlayer() {
        return serverPlayer;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // ----- the client's parts -----

    /** setScreen: the old screen is removed, the new one initialised at the GUI size. */
    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        // A null screen stays null in this stub; Minecraft shows the title screen instead when
        // there is no level, and the death screen when the player is dead.
        field_1755 = screen;
        if (screen != null) {
            screen.open(this, window.guiScaledWidth(), window.guiScaledHeight());
        }
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getMusicManager */
    public class_1142 method_1538() {
        return musicManager;
    }

    /** getToasts */
    public class_374 method_1566() {
        return toasts;
    }

    /** getConnection */
    @Nullable
    public class_634 method_1562() {
        return field_1724 == null ? null : connection;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** isPaused */
    public boolean method_1493() {
        // Only setPaused changes this here; Minecraft works it out each frame from the open screen
        // in single player.
        return paused;
    }

    /** getCameraEntity */
    @Nullable
    public class_1297 method_1560() {
        return cameraEntity;
    }

    public void setCameraEntity(@Nullable class_1297 entity) {
        this.cameraEntity = entity;
    }

    /** getTimer: the frame's timing. */
    public class_9779 method_60646() {
        return deltaTracker;
    }

    /** The frame timing the start sets each frame. */
    public class_9779.Simple deltaTracker() {
        return deltaTracker;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getResourceManager: client resources (assets/) on the class path. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /**
     * A resource reload of the client resources (not Minecraft's: the start runs the first): models, core
     * shaders, particle definitions, then the mods' reload listeners.
     */
    public void reloadResources() {
        modelManager.loadModels(resourceManager);
        field_1773.reloadShaders(resourceManager);
        particleEngine.reload(resourceManager, modelManager.method_24153(class_702.ATLAS));
        ResourceManagerHelper.get(class_3264.field_14188).reload(resourceManager);
    }

    /** The particle engine (not Minecraft's accessor). */
    public class_702 particleEngine() {
        return particleEngine;
    }

    /** getModelManager */
    public class_1092 method_1554() {
        return modelManager;
    }

    /** getTextureAtlas(atlas): sprite by id in that atlas. */
    public Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        class_1059 textureAtlas = modelManager.method_24153(atlas);
        return textureAtlas::method_4608;
    }

    /** getEntityModels */
    public class_5599 method_31974() {
        return entityModels;
    }

    /** getItemRenderer */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** getBlockRenderer */
    public class_776 method_1541() {
        return blockRenderer;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** renderBuffers */
    public class_4599 method_22940() {
        return renderBuffers;
    }

    /** getMainRenderTarget */
    public class_276 method_1522() {
        return mainRenderTarget;
    }

    // ----- running -----

    /**
     * One client tick: the local player takes its server player's state, then the start-of-tick listeners,
     * the screen, the level's entities and the particles (unless paused), music, sounds and end-of-tick
     * listeners run, then the player's movement goes back to the server player.
     */
    public void tickClient() {
        if (field_1724 != null && serverPlayer != null) {
            field_1724.syncFrom(serverPlayer);
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        followServerMenu();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        if (field_1687 != null && !paused) {
            field_1687.tickEntities();
            particleEngine.tick();
        }
        musicManager.method_18669();
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1724 != null && serverPlayer != null) {
            field_1724.syncTo(serverPlayer);
        }
    }

    /**
     * What the open-screen and close-container packets do: when the server player's open menu changed, the
     * screen registered for the new menu's type is shown over that same menu (its title the menu type's
     * {@code container.<namespace>.<path>}), or the container screen is closed.
     */
    private void followServerMenu() {
        if (serverPlayer == null || field_1724 == null) {
            return;
        }
        class_1703 open = serverPlayer.openMenu();
        if (open == shownMenu) {
            return;
        }
        shownMenu = open;
        if (open != null) {
            class_2960 type = class_7923.field_41187.method_10221(open.type());
            class_2561 title = type == null ? class_2561.method_43473()
                    : class_2561.method_43471("container." + type.method_12836() + "." + type.method_12832());
            class_3929.open(this, open, field_1724.method_31548(), title);
        } else if (field_1755 instanceof class_465<?>) {
            method_1507(null);
        }
    }

    /**
     * One frame: the game renderer renders the level from the camera entity (third person unless the camera
     * type is first person), then the GUI is drawn; the graphics given back holds what the GUI drew.
     */
    public class_332 renderFrame(int mouseX, int mouseY) {
        if (field_1687 != null && cameraEntity != null) {
            field_1773.setView(field_1687, cameraEntity, !field_1690.method_31044().method_31034());
            field_1773.method_3188(deltaTracker);
        }
        return renderGui(mouseX, mouseY);
    }

    /**
     * Draws the GUI once at the window's GUI size: the HUD (unless a screen hides it), then the open screen;
     * the graphics given back holds what was drawn.
     */
    public class_332 renderGui(int mouseX, int mouseY) {
        class_332 graphics = new class_332(this);
        if (field_1687 != null && field_1724 != null) {
            field_1705.method_1753(graphics, deltaTracker);
        }
        if (field_1755 != null) {
            field_1755.method_25394(graphics, mouseX, mouseY, deltaTracker.method_60637(false));
        }
        graphics.method_51452();
        return graphics;
    }
}
