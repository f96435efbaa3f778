// Stand-in for Minecraft's class_3417 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The vanilla sound events the mod plays, each registered into class_7923.field_41172 under a minecraft: id.
 * Sounds do nothing here, so each id is the field's own name (minecraft:field_NNNNN).
 * Some are held as registry references, as the mod reads them (.comp_349()) or hands them on as holders.
 */
public final class class_3417 {
    public static final class_3414 field_14550 = event("field_14550");
    public static final class_3414 field_14567 = event("field_14567");
    public static final class_3414 field_14572 = event("field_14572");
    public static final class_3414 field_14575 = event("field_14575");
    public static final class_3414 field_14576 = event("field_14576");
    public static final class_3414 field_14583 = event("field_14583");
    public static final class_3414 field_14596 = event("field_14596");
    public static final class_3414 field_14603 = event("field_14603");
    public static final class_6880.class_6883<class_3414> field_14606 = holder("field_14606");
    public static final class_3414 field_14615 = event("field_14615");
    public static final class_3414 field_14659 = event("field_14659");
    public static final class_3414 field_14665 = event("field_14665");
    public static final class_3414 field_14702 = event("field_14702");
    public static final class_3414 field_14703 = event("field_14703");
    public static final class_3414 field_14706 = event("field_14706");
    public static final class_3414 field_14709 = event("field_14709");
    public static final class_6880.class_6883<class_3414> field_14717 = holder("field_14717");
    public static final class_6880.class_6883<class_3414> field_14725 = holder("field_14725");
    public static final class_3414 field_14733 = event("field_14733");
    public static final class_3414 field_14780 = event("field_14780");
    public static final class_3414 field_14785 = event("field_14785");
    public static final class_6880.class_6883<class_3414> field_14793 = holder("field_14793");
    public static final class_6880.class_6883<class_3414> field_14806 = holder("field_14806");
    public static final class_3414 field_14807 = event("field_14807");
    public static final class_3414 field_14819 = event("field_14819");
    public static final class_3414 field_14833 = event("field_14833");
    public static final class_3414 field_14840 = event("field_14840");
    public static final class_3414 field_14865 = event("field_14865");
    public static final class_3414 field_14879 = event("field_14879");
    public static final class_3414 field_14891 = event("field_14891");
    public static final class_6880.class_6883<class_3414> field_14896 = holder("field_14896");
    public static final class_3414 field_14931 = event("field_14931");
    public static final class_3414 field_14941 = event("field_14941");
    public static final class_3414 field_14956 = event("field_14956");
    public static final class_3414 field_14962 = event("field_14962");
    public static final class_3414 field_14970 = event("field_14970");
    public static final class_3414 field_14981 = event("field_14981");
    public static final class_3414 field_14991 = event("field_14991");
    public static final class_3414 field_14993 = event("field_14993");
    public static final class_3414 field_14999 = event("field_14999");
    public static final class_6880.class_6883<class_3414> field_15001 = holder("field_15001");
    public static final class_3414 field_15013 = event("field_15013");
    public static final class_3414 field_15016 = event("field_15016");
    public static final class_3414 field_15026 = event("field_15026");
    public static final class_3414 field_15045 = event("field_15045");
    public static final class_3414 field_15081 = event("field_15081");
    public static final class_3414 field_15082 = event("field_15082");
    public static final class_3414 field_15102 = event("field_15102");
    public static final class_3414 field_15117 = event("field_15117");
    public static final class_3414 field_15131 = event("field_15131");
    public static final class_3414 field_15134 = event("field_15134");
    public static final class_3414 field_15150 = event("field_15150");
    public static final class_6880.class_6883<class_3414> field_15152 = holder("field_15152");
    public static final class_3414 field_15188 = event("field_15188");
    public static final class_6880.class_6883<class_3414> field_15191 = holder("field_15191");
    public static final class_3414 field_15211 = event("field_15211");
    public static final class_3414 field_15213 = event("field_15213");
    public static final class_3414 field_15218 = event("field_15218");
    public static final class_3414 field_15239 = event("field_15239");
    public static final class_3414 field_16865 = event("field_16865");
    public static final class_3414 field_17265 = event("field_17265");
    public static final class_3414 field_17481 = event("field_17481");
    public static final class_3414 field_17482 = event("field_17482");
    public static final class_3414 field_17605 = event("field_17605");
    public static final class_3414 field_17711 = event("field_17711");
    public static final class_3414 field_19167 = event("field_19167");
    public static final class_3414 field_19198 = event("field_19198");
    public static final class_3414 field_19344 = event("field_19344");
    public static final class_3414 field_21076 = event("field_21076");
    public static final class_3414 field_21077 = event("field_21077");
    public static final class_6880.class_6883<class_3414> field_21866 = holder("field_21866");
    public static final class_3414 field_21920 = event("field_21920");
    public static final class_3414 field_21922 = event("field_21922");
    public static final class_3414 field_23118 = event("field_23118");
    public static final class_3414 field_24062 = event("field_24062");
    public static final class_3414 field_24063 = event("field_24063");
    public static final class_3414 field_24065 = event("field_24065");
    public static final class_3414 field_26940 = event("field_26940");
    public static final class_3414 field_26941 = event("field_26941");
    public static final class_3414 field_26942 = event("field_26942");
    public static final class_3414 field_26944 = event("field_26944");
    public static final class_3414 field_26945 = event("field_26945");
    public static final class_3414 field_26963 = event("field_26963");
    public static final class_3414 field_26979 = event("field_26979");
    public static final class_3414 field_26980 = event("field_26980");
    public static final class_3414 field_26981 = event("field_26981");
    public static final class_3414 field_26982 = event("field_26982");
    public static final class_3414 field_28601 = event("field_28601");
    public static final class_3414 field_28973 = event("field_28973");
    public static final class_3414 field_38066 = event("field_38066");
    public static final class_3414 field_38067 = event("field_38067");
    public static final class_3414 field_38068 = event("field_38068");
    public static final class_3414 field_38369 = event("field_38369");
    public static final class_3414 field_38830 = event("field_38830");
    public static final class_3414 field_38831 = event("field_38831");
    public static final class_3414 field_43154 = event("field_43154");
    /** The goat horn variants, as references. */
    public static final List<class_6880.class_6883<class_3414>> field_39028 = hornVariants();

    private class_3417() {
    }

    /** Makes sure the constants above are registered. */
    static void init() {
    }

    private static class_3414 event(String name) {
        // A test that looks up a sound by the real name of a vanilla sound finds nothing, because
        // every id is built from the field name.
        class_2960 id = class_2960.method_60656(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880.class_6883<class_3414> holder(String name) {
        class_2960 id = class_2960.method_60656(name);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static List<class_6880.class_6883<class_3414>> hornVariants() {
        List<class_6880.class_6883<class_3414>> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // There are eight variants, as in Minecraft, but here each id is the field name, a
            // slash and the index (minecraft:field_39028/3 for the fourth) rather than the horn
            // sound's own id.
            list.add(holder("field_39028/" + i));
        }
        return List.copyOf(list);
    }
}
