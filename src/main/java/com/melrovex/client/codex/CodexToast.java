/*
 * Shows one toast per burst of codex unlocks. show() builds a translation key, with every dot of a
 * secret id turned into ".secret.", and either adds a new toast or appends the title to the one
 * already on screen and flags it as changed. Each render resets the timer after a change, cycles
 * through the titles once a second and ends the toast once its stay time has passed.
 */
package com.melrovex.client.codex;

import com.melrovex.codex.Codex;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/**
 * 纪要解锁提示；同时解锁的多条纪要合并为一叠，按秒轮流显示标题。
 */
@Environment(EnvType.CLIENT)
public class CodexToast implements class_368 {
    /**
     * Titles are only ever appended; changed tells the next render to restart the timer from that
     * moment.
     */
    private final List<String> titles = new ArrayList<>();
    private long lastChanged;
    private boolean changed = true;

    CodexToast(String title) {
        titles.add(title);
    }

    /** 显示一条新纪要；已有提示在显示时并入其中并重置轮显。 */
    public static void show(String id) {
        String key = Codex.isSecret(id)
                ? "codex.melrovex." + id.replace(".", ".secret.") + ".title"
                : "codex.melrovex." + id + ".title";
        class_374 toasts = class_310.method_1551().method_1566();
        CodexToast showing = toasts.method_1997(CodexToast.class, field_2208);
        if (showing == null)
            toasts.method_1999(new CodexToast(class_1074.method_4662(key)));
        else {
            showing.titles.add(class_1074.method_4662(key));
            showing.changed = true;
        }
    }

    @Override
    public class_368.class_369 method_1986(class_332 graphics, class_374 toasts, long shown) {
        if (changed) {
            lastChanged = shown;
            changed = false;
        }
        int n = titles.size();
        // 每秒轮换一条，从最新一条开始
        int at = (int) ((n - 1 + (shown - lastChanged) / 1000) % n);

        graphics.method_25290(CodexScreen.ATLAS, 0, 0, 0, 184, method_29049(), method_29050(), 512, 256);
        graphics.method_51427(new class_1799(ModItems.CODEX), 8, 8);
        String head = class_1074.method_4662("codex.melrovex.toast")
                + (n > 1 ? "  " + (at + 1) + "/" + n : "");
        graphics.method_51433(toasts.method_1995().field_1772,
                head, 30, 7, 0x8ff5e6, false);
        graphics.method_51433(toasts.method_1995().field_1772,
                titles.get(at), 30, 18, 0xeeeaf2, false);
        // The stay is the larger of 5 s and one second per title plus one, so five titles stay 6
        // s; it is scaled by toasts.method_48221(), and every merge restarts it.
        long stay = Math.max(5000L, n * 1000L + 1000L);
        return shown - lastChanged >= stay * toasts.method_48221()
                ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}
