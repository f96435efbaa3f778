/*
 * Registers six structure types and their matching piece types. Each pair uses the same
 * Melrovex.id path, one entry in class_7923.field_41147 and the other in class_7923.field_41146.
 * Each structure entry is a lambda returning the structure class's CODEC. Each piece entry is the
 * piece class's constructor reference cast to class_3773.class_6615. The registrations run in
 * declaration order during class initialization, which a call to init triggers.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.chasm.ChasmCityPiece;
import com.melrovex.chasm.ChasmCityStructure;
import com.melrovex.crashsite.CrashSitePiece;
import com.melrovex.crashsite.CrashSiteStructure;
import com.melrovex.foundry.FoundryPiece;
import com.melrovex.foundry.FoundryStructure;
import com.melrovex.pylon.PylonPiece;
import com.melrovex.pylon.PylonStructure;
import com.melrovex.spire.LandingSpirePiece;
import com.melrovex.spire.LandingSpireStructure;
import com.melrovex.wayshrine.WayshrinePiece;
import com.melrovex.wayshrine.WayshrineStructure;

import net.minecraft.class_2378;
import net.minecraft.class_3773;
import net.minecraft.class_7151;
import net.minecraft.class_7923;

public final class ModStructures {
    /**
     * The lambda reads CrashSiteStructure.CODEC only when it is invoked, not when it is
     * registered. The cast gives the lambda its functional interface type class_7151 so that
     * method_10230 accepts it.
     */
    public static final class_7151<CrashSiteStructure> CRASH_SITE =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("crash_site"), (class_7151<CrashSiteStructure>) () -> CrashSiteStructure.CODEC);
    public static final class_3773 CRASH_SITE_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("crash_site"), (class_3773.class_6615) CrashSitePiece::new);
    /**
     * The identifier is siphon_pylon while the Java classes are PylonStructure and PylonPiece, so
     * code looking this entry up must use siphon_pylon.
     */
    public static final class_7151<PylonStructure> SIPHON_PYLON =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("siphon_pylon"), (class_7151<PylonStructure>) () -> PylonStructure.CODEC);
    public static final class_3773 SIPHON_PYLON_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("siphon_pylon"), (class_3773.class_6615) PylonPiece::new);
    public static final class_7151<WayshrineStructure> WAYSHRINE =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("wayshrine"), (class_7151<WayshrineStructure>) () -> WayshrineStructure.CODEC);
    public static final class_3773 WAYSHRINE_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("wayshrine"), (class_3773.class_6615) WayshrinePiece::new);
    public static final class_7151<LandingSpireStructure> LANDING_SPIRE =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("landing_spire"), (class_7151<LandingSpireStructure>) () -> LandingSpireStructure.CODEC);
    public static final class_3773 LANDING_SPIRE_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("landing_spire"), (class_3773.class_6615) LandingSpirePiece::new);

    /**
     * The Chasm City and foundry pairs follow the same pattern: the structure and its piece share
     * one path.
     */
    public static final class_7151<ChasmCityStructure> CHASM_CITY =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("chasm_city"), (class_7151<ChasmCityStructure>) () -> ChasmCityStructure.CODEC);
    public static final class_3773 CHASM_CITY_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("chasm_city"), (class_3773.class_6615) ChasmCityPiece::new);

    public static final class_7151<FoundryStructure> FOUNDRY =
            class_2378.method_10230(class_7923.field_41147, Melrovex.id("foundry"), (class_7151<FoundryStructure>) () -> FoundryStructure.CODEC);
    public static final class_3773 FOUNDRY_PIECE =
            class_2378.method_10230(class_7923.field_41146, Melrovex.id("foundry"), (class_3773.class_6615) FoundryPiece::new);

    /**
     * Has no body. The first call forces class initialization, which registers all twelve entries
     * above; later calls have no effect.
     */
    public static void init() {}

    /**
     * The private constructor blocks instantiation of this holder of static registrations.
     */
    private ModStructures() {}
}
