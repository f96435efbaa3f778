/*
 * Renders the spirewarden mail armour and swaps its halo for a dark variant while a per-entity
 * timer runs. darken records an expiry time in a static map that every renderer instance shares,
 * and dark compares the entity's world time against that expiry. Bone visibility then picks halo
 * or haloDark, only on the helmet slot and only when the full set is worn.
 */
package com.melrovex.client.gear;

import com.melrovex.Melrovex;
import com.melrovex.gear.ArmourSet;
import com.melrovex.gear.MelrovexArmorItem;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_310;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class SpirewardenArmorRenderer extends GeoArmorRenderer<MelrovexArmorItem> {
    /** entity id -> game time until which its halo stays dark. */
    private static final Map<Integer, Long> DARK_UNTIL = new HashMap<>();

    public SpirewardenArmorRenderer() {
        super(new DefaultedItemGeoModel(Melrovex.id("armor/spirewarden_mail")));
        // Emissive parts are drawn from the glowmask texture.
        addRenderLayer(new AutoGlowingGeoLayer(this));
    }

    /** Darkens an entity's halo for {@code ticks}. */
    public static void darken(final int entityId, final int ticks) {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // A second call for the same id replaces the expiry, so a shorter darkening can cut an
        // earlier, longer one short; for example, at time 1000 with 40 ticks the halo stays dark
        // until 1040.
        DARK_UNTIL.put(entityId, mc.field_1687.method_8510() + ticks);
        // Entries are dropped only once they are more than 20 ticks past their expiry, and only
        // when darken runs; the 1040 entry goes on the first call after time 1060.
        DARK_UNTIL.values().removeIf(t -> t < mc.field_1687.method_8510() - 20);
    }

    static boolean dark(final class_1309 e) {
        final Long t = DARK_UNTIL.get(e.method_5628());
        // The expiry is exclusive: at time 1040 exactly, the halo is lit again.
        return t != null && e.method_37908().method_8510() < t;
    }

    @Override
    protected void applyBoneVisibilityBySlot(final class_1304 currentSlot) {
        super.applyBoneVisibilityBySlot(currentSlot);
        final boolean helm = currentSlot == class_1304.field_6169;
        final boolean fullSet = helm && this.getCurrentEntity() instanceof class_1309 le
            && ArmourSet.SPIREWARDEN_MAIL.worn(le) >= 4;
        // The cast only runs when fullSet holds, and fullSet already required the living-entity
        // check.
        final boolean dark = fullSet && dark((class_1309) this.getCurrentEntity());
        // At most one of the two halo bones shows, and neither shows unless the full set is worn
        // and the helmet slot is being drawn.
        getGeoModel().getBone("halo").ifPresent(b -> setBoneVisible(b, fullSet && !dark));
        getGeoModel().getBone("haloDark").ifPresent(b -> setBoneVisible(b, fullSet && dark));
    }
}
