/*
 * Renders the salvager's garb armour from its Geo model with a glow layer. For each slot being
 * drawn, it shows or hides the cloak bone and the two shard bones after the base class has applied
 * its normal slot visibility.
 */
package com.melrovex.client.gear;

import com.melrovex.Melrovex;
import com.melrovex.gear.ArmourSet;
import com.melrovex.gear.MelrovexArmorItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class SalvagerArmorRenderer extends GeoArmorRenderer<MelrovexArmorItem> {
    public SalvagerArmorRenderer() {
        super(new DefaultedItemGeoModel(Melrovex.id("armor/salvagers_garb")));
        // Emissive parts are drawn from the glowmask texture.
        addRenderLayer(new AutoGlowingGeoLayer(this));
    }

    @Override
    protected void applyBoneVisibilityBySlot(final class_1304 currentSlot) {
        // Calling the base first lets these three bones override whatever visibility it set for
        // this slot.
        super.applyBoneVisibilityBySlot(currentSlot);

        // Cloak shows from the chestplate only; the shard clusters reveal only
        // once the full set is worn.
        final boolean chestplate = currentSlot == class_1304.field_6174;
        // The living-entity check keeps worn() from running on any other wearer; wearing three of
        // the four pieces leaves both shard bones hidden.
        final boolean fullSet = chestplate && this.getCurrentEntity() instanceof class_1309 le
                && ArmourSet.SALVAGERS_GARB.worn(le) >= 4;
        getGeoModel().getBone("cloak").ifPresent(b -> setBoneVisible(b, chestplate));
        getGeoModel().getBone("shardsRight").ifPresent(b -> setBoneVisible(b, fullSet));
        getGeoModel().getBone("shardsLeft").ifPresent(b -> setBoneVisible(b, fullSet));
    }
}
