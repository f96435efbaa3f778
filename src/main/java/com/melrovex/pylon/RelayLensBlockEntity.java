package com.melrovex.pylon;

import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/** A lens in a relay's crown; carries the crown's shared record. */
public class RelayLensBlockEntity extends class_2586 {

    /** Client-side tick hook; a no-op by default. */
    public static Consumer<RelayLensBlockEntity> clientTick = be -> {};

    /**
     * -1 stays the value when setup never ran or the saved data has no colour.
     */
    private int colour = -1; // -1 = not set
    private int coreDy;  // core block's offset from this lens
    private int footDy;  // foot's vertical offset
    private int[] tips = new int[0]; // tip offsets

    /**
     * Loading sets this from whether coreDy was saved, so an unsaved lens loads back as not set
     * up.
     */
    private boolean crown; // false until set up; nothing is saved without it

    public RelayLensBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.RELAY_LENS, pos, state);
    }

    public void setup(int colour, int coreDy, int footDy, int[] tips) {
        this.colour = colour;
        this.coreDy = coreDy;
        this.footDy = footDy;
        // The array is copied, so the caller changing its own array later does not affect the
        // lens.
        this.tips = tips.clone();
        this.crown = true;
        // Marked as changed so the new fields are saved.
        method_5431();
    }

    public int colour() { return colour; }

    /** Lit while the siphon core sits {@code coreDy} above this lens. Derived live,
     *  so a lens never lies about a link. */
    public boolean lit() {
        // Read from the world on every call. It is false before setup and while the entity has no
        // level.
        return crown && field_11863 != null
                && field_11863.method_8320(field_11867.method_10086(coreDy)).method_27852(ModBlocks.SIPHON_CORE);
    }

    public int footDy() { return footDy; }
    /**
     * Hands out the stored array itself, so callers must not change it.
     */
    public int[] tips() { return tips; }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
        super.method_11007(nbt, r);
        // Writes nothing extra before setup, so loading it back leaves the fields at their
        // defaults.
        if (!crown) return;
        nbt.method_10569("colour", colour);
        nbt.method_10569("coreDy", coreDy);
        nbt.method_10569("footDy", footDy);
        nbt.method_10539("tips", tips);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
        super.method_11014(nbt, r);
        // A missing coreDy also makes coreDy and footDy load as 0 and tips as an empty array.
        crown = nbt.method_10545("coreDy");
        colour = nbt.method_10545("colour") ? nbt.method_10550("colour") : -1;
        coreDy = nbt.method_10550("coreDy");
        footDy = nbt.method_10550("footDy");
        tips = nbt.method_10561("tips");
    }

    @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    /**
     * Sends the same fields that are saved, so the client sees the colour and offsets.
     */
    @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
}
