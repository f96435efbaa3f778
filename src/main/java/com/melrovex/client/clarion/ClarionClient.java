package com.melrovex.client.clarion;

import com.melrovex.Melrovex;
import com.melrovex.client.fx.ClarionFx;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IActualAnimation;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of the Clarion: animation layer, charm formations, the anchored swing events and
 * the third-person horn. Server code may not reference this class.
 */
@Environment(EnvType.CLIENT)
public final class ClarionClient {

    /**
     * Must match the key that play() looks up; init() registers a layer under this id for each
     * player.
     */
    private static final class_2960 LAYER = Melrovex.id("clarion");
    /**
     * A swing more than this many ticks after the previous one starts again on side 1 instead of
     * alternating.
     */
    public static final int SWING_RESET = 60;
    private static final int HORN_SHOWN = 3;
    private static final float POMMEL = 0.05f;
    private static final float HELD_SCALE = 0.85f;
    private static final float FIRST_PERSON_SCALE = 0.77f;

    /** A live charm formation; kept per player id. */
    @Environment(EnvType.CLIENT)
    public static final class Form {
        /**
         * Back-dated by the age reported in form(), so every client counts the form from the same
         * tick.
         */
        public long start;             // gameTime the set sounded
        public int call;
        public int descend;
        public int form;
        /**
         * Per halo, the game time until which that halo is away; Long.MAX_VALUE once a finale dive
         * has claimed it.
         */
        public final long[] away = new long[3];
        public final Dive[] dives = new Dive[3];
        public boolean finale;
        /**
         * Set once by end(); later calls keep the first value.
         */
        public long endAt = -1;        // -1 charming

        /** Game time the form phase begins, after the call and the descent. */
        public long formStart() {
            // E.g. start 100, call 20, descend 10 gives 130; with form 40, formEnd() is 170.
            return start + call + descend;
        }

        public long formEnd() {
            return formStart() + form;
        }

        public boolean circling(long now) {
            // False before the form phase, after end() has been called, and once finale is set.
            return now >= formStart() && endAt < 0 && !finale;
        }
    }

    /** One brand headed for the ground. */
    @Environment(EnvType.CLIENT)
    public record Dive(int target, class_243 at, long start, int down, int back, boolean finale) {
        public long lands() {
            return start + down;
        }
    }

    /** The most recent swing of one player, anchored to game time. */
    @Environment(EnvType.CLIENT)
    public record Swing(long start, int side, long prevStart, int prevSide) {}

    /**
     * Both maps are keyed by entity id and are pruned in tick(), or cleared outright when
     * field_1687 is null.
     */
    private static final Map<Integer, Form> FORMS = new HashMap<>();
    private static final Map<Integer, Swing> SWINGS = new HashMap<>();

    public static void init() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 41,
            player -> new ModifierLayer<>());
        ClientTickEvents.END_CLIENT_TICK.register(ClarionClient::tick);

        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, ctx) -> {
            // The horn layer is only added to renderers that are class_1007.
            if (renderer instanceof class_1007 pr) {
                helper.register(new HornLayer(pr));
            }
        });
    }

    private static ClarionHornRenderer horn;

    // ===== charm =====

    public static boolean form(int player, long now, int age, int call, int descend, int form,
                               float[] away) {
        Form f = FORMS.get(player);
        // An age of 0 always replaces an existing form, so a new opening note restarts it.
        boolean fresh = f == null || age == 0;
        if (fresh) {
            f = new Form();
            FORMS.put(player, f);
            f.start = now - age;
        } else if (Math.abs(f.start - (now - age)) > 3) {
            f.start = now - age; // clock adjust
        }
        f.call = call;
        f.descend = descend;
        f.form = form;
        for (int i = 0; i < 3 && i < away.length; i++) {
            // Away times only move later; a shorter report never brings a halo back early. Arrays
            // shorter than 3 leave the remaining slots unchanged.
            f.away[i] = Math.max(f.away[i], now + (long) away[i]);
        }
        // Fresh forms joined with age above 0 skip the call animation, so it is not replayed
        // mid-form.
        if (fresh && age == 0 && class_310.method_1551().field_1687 != null
            && class_310.method_1551().field_1687.method_8469(player) instanceof class_742 p) {
            // Play once, at the opening note.
            play(p, "clarion_call", 2);
        }

        return fresh;
    }

    public static Form form(int player) {
        return FORMS.get(player);
    }

    public static void dive(int player, int halo, Dive dive) {
        Form f = FORMS.get(player);
        // Unknown players and halo indices outside 0..2 are ignored.
        if (f == null || halo < 0 || halo > 2) return;
        f.dives[halo] = dive;
        // Unlike form(), this overwrites away rather than taking the maximum.
        f.away[halo] = dive.finale() ? Long.MAX_VALUE : dive.lands() + dive.back();
    }

    public static void finale(int player) {
        Form f = FORMS.get(player);
        if (f != null) f.finale = true;
    }

    public static void end(int player, long now) {
        Form f = FORMS.get(player);
        if (f != null && f.endAt < 0) f.endAt = now;
    }

    public static void forget(int player) {
        FORMS.remove(player);
    }

    // ===== swing =====

    public static Swing swing(int player) {
        return SWINGS.get(player);
    }

    // ===== animation =====

    /** True while the Clarion stance plays, or through the call of a form with the Clarion in the main hand. */
    public static boolean playing(class_1657 player) {
        if (ClarionStance.playing(player)) return true;
        Form f = FORMS.get(player.method_5628());
        if (f == null || class_310.method_1551().field_1687 == null) return false;
        long t = class_310.method_1551().field_1687.method_8510() - f.start;
        // Three ticks of slack past the call; with call 20 this holds for t from 0 to 22.
        return t >= 0 && t < f.call + 3 && player.method_6047().method_31574(ModItems.CLARION);
    }

    /**
     * Whether a held Clarion is being wielded: during the stance, or from the start of a form
     * until a short beat after it ends.
     */
    public static boolean wielding(class_1657 player) {
        if (ClarionStance.playing(player) && player.method_6047().method_31574(ModItems.CLARION)) return true;
        Form f = FORMS.get(player.method_5628());
        if (f == null || class_310.method_1551().field_1687 == null
            || !player.method_6047().method_31574(ModItems.CLARION)) return false;

        long now = class_310.method_1551().field_1687.method_8510();
        if (now < f.start) return false;
        // Wielding lasts 8 ticks past endAt if the form was ended, otherwise 8 ticks past
        // formEnd().
        return f.endAt >= 0 ? now < f.endAt + 8 : now < f.formEnd() + 8;
    }

    /** The Clarion held, drawn as the GeckoLib horn instead of the item model. */
    public static void drawHeld(class_1309 entity, class_1799 stack,
                                class_811 context, boolean left, class_4587 pose,
                                class_4597 buffers, int light) {
        class_310 mc = class_310.method_1551();

        if (context.method_29998() && entity instanceof class_1657 p) {
            drawFirstPerson(p, pose, buffers, light);
            return;
        }

        class_1087 model = mc.method_1480().method_4019(stack, entity.method_37908(), entity,
            entity.method_5628());
        pose.method_22903();
        // Apply the item model's display transform for this context.
        model.method_4709().method_3503(context).method_23075(left, pose);
        // Centre the model, then offset it onto the grip.
        pose.method_46416(-0.5f, -0.5f, -0.5f);
        pose.method_46416(0.05f, 0.05f, 0.5f);
        pose.method_22907(class_7833.field_40718.rotationDegrees(45f));
        pose.method_22907(class_7833.field_40716.rotationDegrees(-90f));
        // Players in first person have already returned above, so the 0.77 factor only reaches
        // other entities; 0.85 × 0.77 ≈ 0.65.
        float s = HELD_SCALE * (context.method_29998() ? FIRST_PERSON_SCALE : 1f);
        pose.method_22905(s, s, s);
        // The same final offset is used by all three draw paths, so the horn pivots about the same
        // model point in each.
        pose.method_46416(-0.5f, -0.51f, -0.5f);
        horn().render(pose, ClarionHornRenderer.HORN, buffers, null, null, light,
            mc.method_60646().method_60637(true));
        pose.method_22909();
    }

    /**
     * The first-person horn, drawn in view space. At rest it sits at a fixed grip; during a swing
     * the grip moves towards the hand and the blade turns to point at the swing's tip.
     */
    private static void drawFirstPerson(class_1657 p, class_4587 pose,
                                        class_4597 buffers, int light) {
        class_310 mc = class_310.method_1551();
        float partial = mc.method_60646().method_60637(true);

        // Rest grip and blade direction.
        Vector3f grip = new Vector3f(FP_GRIP);
        Vector3f dir = new Vector3f(FP_DIR).normalize();

        double u = swingU(p, partial);
        if (u >= 0) {
            class_4184 cam = mc.field_1773.method_19418();
            // The inverse of the camera rotation takes the tip's offset from the camera point into
            // view space.
            Quaternionf toView = new Quaternionf(cam.method_23767()).conjugate();
            var tipW = ClarionFx.nearTip(p, u, partial).method_1020(cam.method_19326());
            Vector3f tip = toView.transform(new Vector3f(
                (float) tipW.field_1352, (float) tipW.field_1351, (float) tipW.field_1350));
            float k = (float) ClarionFx.nearProgress(u);
            // The hand along its arc, and the blade from it to the tip.
            Vector3f hand = new Vector3f(FP_HAND_FROM).lerp(FP_HAND_TO, k);
            Vector3f cut = new Vector3f(tip).sub(hand).normalize();
            // Blend in over the first tick and back out from tick 7 to the end, smoothstepped.
            float w = (float) (u < 1 ? u : u > 7 ? Math.max(0, (13 - u) / 6) : 1);
            // Smoothstep: 0 and 1 are unchanged and the slope is zero at both ends; 0.25 becomes
            // 0.15625.
            w = w * w * (3 - 2 * w);
            grip.lerp(hand, w);
            dir.lerp(cut, w).normalize();
        }

        pose.method_22903();
        // Both matrices are reset, dropping the incoming pose, so FP_* constants act as view-space
        // coordinates.
        pose.method_23760().method_23761().identity();
        pose.method_23760().method_23762().identity();
        pose.method_22907(class_7833.field_40716.rotationDegrees(180f));
        // The model origin sits FP_BELOW back along the blade from the grip point.
        pose.method_46416(grip.x - dir.x * FP_BELOW, grip.y - dir.y * FP_BELOW, grip.z - dir.z * FP_BELOW);
        // Turns the model's -Z axis onto the blade direction.
        pose.method_22907(new Quaternionf().rotationTo(0, 0, -1, dir.x, dir.y, dir.z));
        pose.method_22907(class_7833.field_40718.rotationDegrees(FP_ROLL));
        pose.method_22905(FP_SCALE, FP_SCALE, FP_SCALE);
        pose.method_46416(-0.5f, -0.51f, -0.5f);
        horn().render(pose, ClarionHornRenderer.HORN, buffers, null, null, light, partial);
        pose.method_22909();
    }

    // Rest grip and blade direction in first person.
    private static final Vector3f FP_GRIP = new Vector3f(0.50f, -0.50f, -0.62f);
    private static final Vector3f FP_DIR = new Vector3f(0.06f, 0.58f, -1.0f);
    // Where the hand stands at each end of the swing, in the same frame as the two points above.
    private static final Vector3f FP_HAND_FROM = new Vector3f(0.36f, -0.34f, -0.42f);
    private static final Vector3f FP_HAND_TO = new Vector3f(-0.26f, -0.44f, -0.48f);
    // Scale of the first-person horn.
    private static final float FP_SCALE = 0.78f;
    // How far the grip sits back along the blade from the hand point.
    private static final float FP_BELOW = 0.18f;
    // Roll about the blade.
    private static final float FP_ROLL = 0.0f;

    /** Ticks into the current swing, or -1 when no swing runs during a circling form. */
    public static double swingU(class_1657 p, float partial) {
        Form f = FORMS.get(p.method_5628());
        Swing s = SWINGS.get(p.method_5628());
        if (f == null || s == null || class_310.method_1551().field_1687 == null) return -1;
        // The partial tick is added so the swing moves smoothly between ticks.
        double now = class_310.method_1551().field_1687.method_8510() + partial;
        if (!f.circling((long) now)) return -1;
        double u = now - s.start();
        // Outside [0, SWING_TICKS) no swing runs and -1 is returned.
        return u >= 0 && u < SWING_TICKS ? u : -1;
    }

    private static final double SWING_TICKS = 13;

    /**
     * Starts the sweep animation and sound for each fresh main-hand Clarion swing while a form
     * circles, alternating sides, then prunes stale forms and swings.
     */
    private static void tick(class_310 mc) {
        if (mc.field_1687 == null) {
            FORMS.clear();
            SWINGS.clear();
            return;
        }

        long now = mc.field_1687.method_8510();

        for (class_742 p : mc.field_1687.method_18456()) {
            if (p.field_6252 && p.field_6279 == 0 && p.field_6266 == class_1268.field_5808
                && p.method_6047().method_31574(ModItems.CLARION)) {
                Form f = FORMS.get(p.method_5628());
                // Swings outside a circling form start no sweep and leave SWINGS untouched.
                if (f != null && f.circling(now)) {
                    Swing last = SWINGS.get(p.method_5628());
                    boolean fresh = last == null || now - last.start() > SWING_RESET;
                    int side = fresh ? 1 : -last.side();
                    SWINGS.put(p.method_5628(), new Swing(now, side,
                        last == null ? Long.MIN_VALUE / 2 : last.start(),
                        last == null ? 1 : last.side()));
                    play(p, side > 0 ? "clarion_sweep_a" : "clarion_sweep_b", 1);
                    mc.field_1687.method_8486(p.method_23317(), p.method_23320(), p.method_23321(),
                        ModSounds.SWING, class_3419.field_15248, 0.5f, side > 0 ? 0.75f : 0.85f, false);
                }
            }
        }

        // Forms are kept 200 ticks past formEnd(), whether or not endAt was set; swings are kept
        // 400 ticks after they start.
        FORMS.entrySet().removeIf(e -> now > e.getValue().formEnd() + 200);
        SWINGS.entrySet().removeIf(e -> now - e.getValue().start() > 400);
    }

    static void play(class_742 player, String name, int fade) {
        IAnimation got = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        if (!(got instanceof ModifierLayer<?> raw)) return;
        // Unchecked cast; init() registers the layer as a ModifierLayer built with the diamond
        // operator.
        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) raw;
        // A null name fades the layer out to no animation over fade ticks.
        if (name == null) {
            layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), null);
            return;
        }
        IPlayable animation = PlayerAnimationRegistry.getAnimation(Melrovex.id(name));
        // A missing animation is logged and whatever already plays is left running.
        if (animation == null) {
            Melrovex.LOGGER.warn("Missing player animation {}", name);
            return;
        }

        IActualAnimation<?> played = animation.playAnimation();
        // Leave first person to vanilla; the horn is drawn there by drawFirstPerson.
        if (played instanceof KeyframeAnimationPlayer keyframes) {
            keyframes.setFirstPersonMode(FirstPersonMode.VANILLA);
        }

        // A fade of 0 or less switches at once.
        if (fade <= 0) {
            layer.setAnimation(played);
        } else {
            layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), played);
        }
    }

    static ClarionHornRenderer horn() {
        // Created on first use and then shared by every draw path.
        if (horn == null) horn = new ClarionHornRenderer();
        return horn;
    }

    private ClarionClient() {}

    @Environment(EnvType.CLIENT)
    static final class HornLayer extends class_3887<class_742, class_591<class_742>> {

        // Pitch of the horn outside the stance
        private static final float TILT = 26f;
        // Pitch of the horn during the stance
        private static final float STANCE_TILT = 10f;
        // Yaw of the horn out to the side during the stance
        private static final float STANCE_OUT = 28f;

        HornLayer(class_3883<class_742, class_591<class_742>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 pose, class_4597 buffers, int light,
                                class_742 player, float limbSwing, float limbSwingAmount,
                                float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Nothing is drawn while method_5767 is true or while playing() is false.
            if (player.method_5767() || !playing(player)) return;

            pose.method_22903();
            method_17165().field_3398.method_22703(pose);
            pose.method_46416(0, -0.1f, -0.26875f);

            boolean song = ClarionStance.playing(player);
            // The stance yaw is applied before the tilt, so the tilt acts in the already-turned
            // frame.
            if (song) pose.method_22907(class_7833.field_40716.rotationDegrees(STANCE_OUT));
            pose.method_22907(class_7833.field_40714.rotationDegrees(-(song ? STANCE_TILT : TILT)));
            pose.method_22907(class_7833.field_40718.rotationDegrees(180f)); // button down
            pose.method_46416(-0.5f, -0.51f, -0.5f);

            horn().render(pose, ClarionHornRenderer.HORN, buffers, null, null, light, partialTick);
            pose.method_22909();
        }
    }
}
