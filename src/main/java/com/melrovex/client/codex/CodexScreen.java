/*
 * Draws an animated two-page book screen and drives its navigation: the shut book opens with its
 * cover swinging over, chapter tabs slide out, pages turn between View states, and entries reveal
 * their titles and text letter by letter. The current View names a chapter, a page of the
 * left-hand entry list, a selected entry (or a "step:" index in chapter 0) and a page of
 * right-hand text. go() swaps in a new view, starts a turn and stores it in the static lastView,
 * which the next screen starts from. Progress levels come from Codex.state for the player, raised
 * locally by mark(), which also sends a Codex.Mark packet; the reveals raise an entry to level 2
 * and then to 3. Every animation is computed from now() plus a few start ticks kept in fields, and
 * closing first plays a shut animation that method_25393 finishes.
 */
package com.melrovex.client.codex;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.codex.Codex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * The codex: a book screen that opens, turns its pages, and reveals entries as they are
 * discovered and read.
 */
@Environment(EnvType.CLIENT)
public class CodexScreen extends class_437 {
	/**
	 * Single atlas holding both page faces, the cover, tabs, arrows, path markers, bullets and
	 * lock sprites; every blitAtlas call indexes into it at the AW by AH size below.
	 */
	static final class_2960 ATLAS = Melrovex.id("textures/gui/codex.png");
	static final int AW = 512, AH = 256; // atlas size
	/**
	 * BW is two HALF faces side by side; PW is the text column width used for wrapping and row
	 * highlights, and PW by PH is one plate frame.
	 */
	static final int BW = 272, BH = 180, HALF = 136, PW = 106, PH = 44;
	/**
	 * LINE is the text line pitch, ROW the pitch of entry rows in the left list, and ROWS how many
	 * entries fit on one list page; paged() also uses ROWS + 8 as the capacity of every page after
	 * the first.
	 */
	static final int PLATE_FRAMES = 16, TEXT_W = 106, LINE = 9, ROW = 20, ROWS = 6;

	/**
	 * Colours are 24-bit RGB; where fading is needed, alpha() puts the opacity in the top byte.
	 */
	static final int INK = 0x2A2533;      // the drawn ink — text and lines
	static final int TITLE = 0x4A2A5E;    // titles
	static final int FAINT = 0x8A8296;    // quiet notes and page marks
	static final int ACCENT = 0x2A8A80;   // fact keys
	static final int VOICE = 0x7A44A0;    // voiced paragraphs
	static final int UNREAD = 0xA9A3B4;   // seen, never opened
	static final int FLICKER = 0x2A8A80;  // scrambled letters mid-translation
	static final int TEAL_HI = 0xD9FFF8;  // spine light
	static final int VIOLET_HI = 0xE2B8FF;// sparks
	static final int VIOLET = 0xB06FC8;   // sparks, dim
	static final int VIOLET_TEXT = 0x5E3078; // secret titles
	/**
	 * Style with its font set to the "alt" id; text in it stands for untranslated writing in
	 * locked rows, flickering letters and letters not yet reached.
	 */
	static final class_2583 GLYPHS = class_2583.field_24360.method_27704(class_2960.method_60656("alt"));

	/**
	 * Durations in the tick units of now(); for example the tabs slide out from tick 14 to tick 20
	 * after opening.
	 */
	static final double OPEN_TICKS = 14, CLOSE_TICKS = 12, TABS_TICKS = 6,
			TURN_TICKS = 12, REVEAL_TICKS = 24, PLATE_TICKS = 18;

	/** Settle order for the seven panes. */
	static final int[] PANE_ORDER = {0, 2, 4, 1, 3, 5, 6};
	/** x,y,w,h inside the plate texture for the seven panes. */
	static final int[][] PANES = {
			{0, 0, 21, 15}, {0, 15, 21, 15}, {0, 30, 21, 14}, {85, 0, 21, 15},
			{85, 15, 21, 15}, {85, 30, 21, 14}, {21, 0, 64, 44}
	};

	/**
	 * Chapter 0 is the Path, whose entry field holds "step:" plus an index; other chapters use
	 * listPage for the left list and entry plus page for the right face. Records compare by value,
	 * which go() relies on to ignore a move to the same view.
	 */
	@Environment(EnvType.CLIENT)
	record View(int chapter, int listPage, String entry, int page) {}

	/**
	 * Clock origin for now(); fixed when the screen object is built, so the opening animation is
	 * timed from construction.
	 */
	private final long opened = class_156.method_658();
	/**
	 * The view shown, or being turned to while turning() is true.
	 */
	private View view;
	/**
	 * Only drawTurn reads it, drawing both faces until TURN_TICKS pass.
	 */
	private View turnFrom;          // the other face, while a page is mid-turn
	/**
	 * Tick the current turn began; -1 means no turn, and a click sets it back to -1 to cut a turn
	 * short.
	 */
	private double turnStart = -1;
	/**
	 * Tick closing began, or -1 while open; once set, openness, tabsOut and input all switch to
	 * their closing behaviour.
	 */
	private double closeStart = -1;
	/**
	 * Direction of the current turn; decides which faces lie underneath and which half the turning
	 * page covers.
	 */
	private boolean turnForward;

	/**
	 * Levels raised on this screen by mark(), shown at once whatever the stored value; state()
	 * takes the higher of the two.
	 */
	private final Map<String, Integer> local = new HashMap<>();
	/**
	 * Tick each level-1 title reveal began, set the first time revealRow draws it, so the
	 * animation continues across redraws and list-page changes.
	 */
	private final Map<String, Double> revealStart = new HashMap<>();
	/**
	 * Entries whose reveal sound has played on this screen.
	 */
	private final Set<String> revealSounded = new HashSet<>();
	private String reading;          // the entry being read for the first time …
	/**
	 * A click on the right page sets this to -9999, making the elapsed reading time large enough
	 * to show everything.
	 */
	private double readStart;        // … from this tick
	private int bx, by;              // book origin
	/**
	 * Reseeded before each use in translating(), so the flicker letters repeat for a given seed
	 * instead of changing every frame.
	 */
	private final Random random = new Random();
	/**
	 * Shared by all instances: go() and the end of closing store the view here and the constructor
	 * starts from it, so the book reopens where it was left.
	 */
	private static View lastView;

	public CodexScreen() {
		super(class_2561.method_43471("item.melrovex.codex"));
		// With no stored view, the book starts on chapter 0, the Path, with nothing selected.
		view = lastView != null ? lastView : new View(0, 0, null, 0);
	}

	@Override
	protected void method_25426() {
		// Centres the book in the size held by field_22789 and field_22790; every draw and hit
		// test is offset from bx, by.
		bx = (field_22789 - BW) / 2;
		by = (field_22790 - BH) / 2;
		// The opening sounds play only within 100 clock units of construction, so a later call
		// only recentres the book.
		if (class_156.method_658() - opened < 100) {
			sound(class_3417.field_17481, 0.8f, 1.0f);
			sound(class_3417.field_26980, 0.7f, 1.4f);
		}
	}

	@Override
	public boolean method_25421() {
		return true;
	}

	private double now() {
		// Elapsed clock divided by 50, giving fractional ticks; all *_TICKS constants and
		// start-time fields use this unit.
		return (class_156.method_658() - opened) / 50.0;
	}

	// -----------------------------------------------------------------------------------------
	// State. The player's stored states, merged with marks made locally on this screen.
	// -----------------------------------------------------------------------------------------

	private int state(String id) {
		// With no player (field_1724 null) the stored level counts as 0 and only local marks
		// apply. Levels as used here: 0 locked, 1 title awaiting its reveal, 2 title revealed, 3
		// read in full.
		int s = field_22787.field_1724 == null ? 0 : Codex.state(field_22787.field_1724, id);
		return Math.max(s, local.getOrDefault(id, 0));
	}

	private Map<String, Integer> states() {
		// Copies the stored map so merging local marks never writes into it; the merge keeps the
		// higher level per id.
		Map<String, Integer> s = new HashMap<>(field_22787.field_1724 == null
				? Map.of() : Codex.states(field_22787.field_1724));
		local.forEach((k, v) -> s.merge(k, v, Math::max));
		return s;
	}

	private void mark(String id, int st) {
		// Levels only rise: a mark at or below the current level sends nothing, so calling it
		// every frame sends at most one packet per level.
		if (state(id) >= st) return;
		local.put(id, st);
		ClientPlayNetworking.send(new Codex.Mark(id, st));
	}

	// -----------------------------------------------------------------------------------------
	// Motion
	// -----------------------------------------------------------------------------------------

	private static double ease(double x) {
		// Smoothstep on x clamped to 0..1: flat at both ends, 0.5 at the midpoint, and 0.25 gives
		// 0.15625.
		x = class_3532.method_15350(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	/** 0 = shut on the desk, 1 = open; on the way out, the number runs backwards. */
	private double openness(double t) {
		// Closing runs from 1 down to 0 over CLOSE_TICKS; otherwise it rises over OPEN_TICKS,
		// giving 0.5 at tick 7.
		if (closeStart >= 0) return 1 - ease((t - closeStart) / CLOSE_TICKS);
		return ease(t / OPEN_TICKS);
	}

	private double tabsOut(double t) {
		// Tabs wait for the book to open, sliding out between ticks 14 and 20, and retract within
		// 4 ticks on closing, before the cover shuts.
		if (closeStart >= 0) return 1 - ease((t - closeStart) / 4);
		return ease((t - OPEN_TICKS) / TABS_TICKS);
	}

	private void sound(class_3414 e, float volume, float pitch) {
		field_22787.method_1483().method_4873(class_1109.method_4757(e, pitch, volume));
	}

	private void go(View next, boolean forward) {
		// Selecting the current view again starts no turn and plays no sound.
		if (next.equals(view)) return;
		turnFrom = view;
		view = next;
		turnStart = now();
		turnForward = forward;
		// Stored at once, so a screen closed mid-turn reopens on the destination.
		lastView = next;
		sound(class_3417.field_17481, 1.0f, 1.0f);
	}

	private boolean turning() {
		// True only for TURN_TICKS after go(); a turnStart of -1 means no turn.
		return turnStart >= 0 && now() - turnStart < TURN_TICKS;
	}

	private String firstEntry(int chapter) {
		// Chapter 0 has no entries. Otherwise the first entry at level 1 or above is chosen, then
		// the first listed, and an empty chapter gives null.
		if (chapter == 0) return null;
		List<Codex.Entry> list = Codex.chapter(chapter);
		for (Codex.Entry e : list) if (state(e.id()) >= 1) return e.id();
		return list.isEmpty() ? null : list.get(0).id();
	}

	// -----------------------------------------------------------------------------------------
	// Rendering
	// -----------------------------------------------------------------------------------------

	@Override
	public void method_25419() { // closing is the book shutting
		// Repeated close requests are ignored so the start tick and sound are not reset.
		if (closeStart >= 0) return;
		closeStart = now();
		sound(class_3417.field_17482, 0.8f, 1.0f);
	}

	@Override
	public void method_25393() {
		// Once CLOSE_TICKS have passed since closing began, the view is saved and the superclass
		// close runs, ending the screen.
		if (closeStart >= 0 && now() - closeStart >= CLOSE_TICKS) {
			lastView = view;
			super.method_25419(); // the book reopens where it was left
		}
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
		super.method_25394(g, mouseX, mouseY, partial);
		double t = now();
		double open = openness(t);
		double tabs = tabsOut(t);

		RenderSystem.enableBlend();
		// Hover and click feedback only while fully open, not turning and not closing; otherwise
		// -1 is passed as the mouse so no hover test matches.
		boolean live = open >= 1 && !turning() && closeStart < 0;

		// Other chapters' tabs are drawn before the book so its faces cover their inner ends; the
		// open chapter's tab is drawn in a later pass over the book, only once the tabs are fully
		// out.
		if (tabs > 0) drawTabs(g, tabs, false, live ? mouseX : -1, live ? mouseY : -1);

		// Three exclusive modes: the cover animation, the page turn, or both still faces.
		if (open < 1) {
			drawOpening(g, open, t);
		} else if (turning()) {
			drawTurn(g, t);
		} else {
			drawLeft(g, view, bx, live, mouseX, mouseY, t);
			drawRight(g, view, bx + HALF, live, mouseX, mouseY, t);
		}

		if (tabs >= 1) drawTabs(g, 1.0, true, live ? mouseX : -1, live ? mouseY : -1);
		// Light effects need the book fully open, so they stop on the first frame after closing
		// begins.
		if (open >= 1) ambient(g, t);
		if (live) tooltips(g, mouseX, mouseY);
	}

	private void blitAtlas(class_332 g, int x, int y, int u, int v, int w, int h) {
		// Passes AW and AH as the texture size so u and v are pixel coordinates in the atlas.
		g.method_25290(ATLAS, x, y, u, v, w, h, AW, AH);
	}

	// ===== Chapter tabs ==========================================================================

	private void drawTabs(class_332 g, double out, boolean openOnly, int mx, int my) {
		// Chapters 0 to 5 hang on the left edge, 6 and up on the right; each pass draws only the
		// open tab or only the others, as openOnly asks.
		for (int i = 0; i < Codex.CHAPTERS.size(); i++) {
			boolean open = i == view.chapter();
			if (open != openOnly) continue;
			boolean right = i >= 6;
			int len = open ? 26 : 21;
			// in is how much of the tab is still hidden behind the book: out = 0.5 on a 21-pixel
			// tab gives round(10.5) = 11 hidden pixels.
			int in = (int) Math.round((1 - out) * len);
			int ty = tabY(i);
			// ax is the tab edge touching the book; left tabs extend leftwards from it, so x moves
			// back by len - 1.
			int ax = right ? bx + BW - 2 - in : bx + 1 + in;
			int x = right ? ax : ax - len + 1;
			// Atlas columns 410 and 440 hold left and right tabs, with the open style 20 pixels
			// below the closed one.
			blitAtlas(g, x, ty, right ? 440 : 410, open ? 20 : 0, len, 18);
			// Hover tint goes only on closed tabs, since clicking the open tab does nothing.
			if (mx >= x && mx < x + len && my >= ty && my < ty + 18 && !open)
				g.method_25294(x, ty + 1, x + len, ty + 17, 0x30FFFFFF);
			g.method_51427(icon(Codex.CHAPTERS.get(i).icon()),
					right ? ax + len - 19 : ax - len + 3, ty + 1);
		}
	}

	private int tabY(int i) {
		// Rows 24 pixels apart from 22 below the book's top; i % 6 makes right tabs reuse the left
		// rows, so chapter 6 lines up with chapter 0.
		return by + 22 + (i % 6) * 24;
	}

	// ===== Opening the book =======================================================================

	private void drawOpening(class_332 g, double open, double t) {
		// The spine slides from bx + 68 at open = 0 to bx + 136 at open = 1, so the shut book
		// starts centred over the book's area.
		double spine = bx + HALF / 2.0 + (HALF / 2.0) * open;
		// Cover angle from 0 shut to π open; past π/2 the cover's back, the left face, is shown.
		double th = open * Math.PI;
		// the facing page, sliding out from under the cover
		g.method_51448().method_22903();
		g.method_51448().method_22904(spine - (bx + HALF), 0, 0);
		drawRight(g, view, bx + HALF, false, -1, -1, t);
		g.method_51448().method_22909();
		// the cover — one surface, so it has real back and front
		g.method_51448().method_22903();
		// Raised to z 300 so the cover draws over the right face beneath it.
		g.method_51448().method_46416(0, 0, 300);
		if (th < Math.PI / 2) {
			// the cover's front, folding towards the spine
			double w = HALF * Math.cos(th);
			g.method_51448().method_22904(spine, by, 0);
			g.method_51448().method_22905((float) (w / HALF), 1, 1);
			// Atlas x HALF * 2 holds the cover front, to the right of the two page faces.
			blitAtlas(g, 0, 0, HALF * 2, 0, HALF, BH);
			// Darkening that peaks at alpha 114 (0.45 × 255) when the cover stands upright.
			g.method_25294(0, 0, HALF, BH, (int) (0.45 * Math.sin(th) * 255) << 24);
		} else {
			// the cover has turned; its back is the left page
			double w = -HALF * Math.cos(th);
			// Together with the -bx shift after scaling, this puts the face's left edge at spine -
			// w and its right edge on the spine while drawLeft keeps its usual x0 = bx.
			g.method_51448().method_22904(spine - w, 0, 0);
			g.method_51448().method_22905((float) (w / HALF), 1, 1);
			g.method_51448().method_46416(-bx, 0, 0);
			drawLeft(g, view, bx, false, -1, -1, t);
			g.method_25294(bx, by, bx + HALF, by + BH, (int) (0.45 * Math.sin(th) * 255) << 24);
		}
		g.method_51448().method_22909();
	}

	// ===== The page turn ==========================================================================

	private void drawTurn(class_332 g, double t) {
		// Eased turn progress mapped to an angle from 0 to π.
		double f = ease((t - turnStart) / TURN_TICKS);
		double th = f * Math.PI;
		View from = turnFrom, to = view;
		int spine = bx + HALF;

		// the stationary faces under the turning page
		drawLeft(g, turnForward ? from : to, bx, false, -1, -1, t);
		drawRight(g, turnForward ? to : from, spine, false, -1, -1, t);

		g.method_51448().method_22903();
		g.method_51448().method_46416(0, 0, 300);
		boolean front = th < Math.PI / 2;
		// Visible width of the turning page, HALF * |cos|: full at both ends, zero at π/2.
		double w = HALF * Math.abs(Math.cos(th));
		// Shading on the turning page, peaking at alpha 89 (0.35 × 255) mid-turn.
		int shade = (int) (0.35 * Math.sin(th) * 255) << 24;
		// The turning page lies over the right half in the first half of a forward turn and in the
		// second half of a backward one, showing the old right face forwards and the new right
		// face backwards.
		if (turnForward == front) {
			// the turning page lies over the right half, narrowing towards the spine
			double left = spine;
			// the gutter, cast on the stationary page beside it
			for (int c = 0; c < 8; c++) {
				int a = (int) (110 * Math.sin(th) * (1 - c / 8.0));
				int sx = (int) ((left + w) + c);
				g.method_25294(sx, by + 7, sx + 1, by + BH - 7, a << 24);
			}
			g.method_51448().method_22904(left, 0, 0);
			// Width is kept at least 0.001 of HALF so the scale never reaches zero at π/2.
			g.method_51448().method_22905((float) Math.max(0.001, w / HALF), 1, 1);
			// Translating to the spine, scaling, then shifting by -spine keeps the face's left
			// edge on the spine while its width shrinks.
			g.method_51448().method_46416(-spine, 0, 0);
			drawRight(g, turnForward ? from : to, spine, false, -1, -1, t);
			g.method_25294(spine, by, spine + HALF, by + BH, shade);
		} else {
			// the turning page lies over the left half, opening out from the spine
			double left = spine - w;
			for (int c = 0; c < 8; c++) {
				int a = (int) (110 * Math.sin(th) * (1 - c / 8.0));
				int sx = (int) (left - 1 - c);
				g.method_25294(sx, by + 7, sx + 1, by + BH - 7, a << 24);
			}
			g.method_51448().method_22904(left, 0, 0);
			g.method_51448().method_22905((float) Math.max(0.001, w / HALF), 1, 1);
			g.method_51448().method_46416(-bx, 0, 0);
			// Forwards this is the new left face landing; backwards, the old left face lifting
			// off.
			drawLeft(g, turnForward ? to : from, bx, false, -1, -1, t);
			g.method_25294(bx, by, bx + HALF, by + BH, shade);
		}
		g.method_51448().method_22909();
	}

	// ===== Incidental light =======================================================================

	private void ambient(class_332 g, double t) {
		// a pulse of light running down the spine, and motes drifting up the pages
		for (int j = 8; j < BH - 8; j++) {
			// Each spine row, 8 pixels in from top and bottom, is lit by pulse(); the two columns
			// either side get slightly different alphas.
			double w = pulse(j, t);
			if (w > 0.05) {
				g.method_25294(bx + HALF - 1, by + j, bx + HALF, by + j + 1, ((int) (200 * w) << 24) | TEAL_HI);
				g.method_25294(bx + HALF, by + j, bx + HALF + 1, by + j + 1, ((int) (230 * w) << 24) | TEAL_HI);
			}
		}
		for (int m = 0; m < 7; m++) {
			// Each of the seven motes loops every 200 ticks (120 / 0.6), with its phase moved 37
			// units per mote so they do not rise together.
			double life = ((t * 0.6 + m * 37) % 120) / 120.0;
			// Spreads motes across the book less 20-pixel margins by a stride of 53 modulo 232.
			int mx = bx + 20 + (m * 53 + 17) % (BW - 40);
			// Rises 120 pixels from 14 above the bottom edge over one life.
			int my = by + BH - 14 - (int) (life * 120);
			// Fades in and out, peaking at alpha 140 halfway through.
			int a = (int) (140 * Math.sin(life * Math.PI));
			// Motes within 3 pixels of the spine are skipped.
			if (Math.abs(mx - (bx + HALF)) > 3 && a > 4)
				g.method_25294(mx, my, mx + 1, my + 1, (a << 24) | 0xE2B8FF);
		}
	}

	private static double pulse(int pos, double t) {
		// A band 24 pixels long moving down 3 pixels per tick and repeating every 160; at t = 10,
		// row 42 gives d = 12 and full brightness sin²(π/2) = 1.
		double d = (pos - t * 3.0) % 160.0;
		// Java's % keeps the sign of the left operand, so negative distances are wrapped into
		// 0..160.
		if (d < 0) d += 160;
		return d < 24 ? Math.pow(Math.sin(d / 24.0 * Math.PI), 2) : 0;
	}

	/** A faint arc of light circling slowly behind a page. */
	private void halo(class_332 g, int cx, int cy, double t) {
		// The arc turns 0.03 radians per tick and spans 0.7 radians at radius 34, about 24 dots,
		// going round once about every 209 ticks.
		double a0 = t * 0.03;
		for (double a = a0; a < a0 + 0.7; a += 0.03) {
			int x = cx + (int) Math.round(Math.cos(a) * 34);
			int y = cy + (int) Math.round(Math.sin(a) * 34);
			g.method_25294(x, y, x + 1, y + 1, 0x38B06FC8);
		}
	}

	// ===== Left face ==============================================================================

	private void drawLeft(class_332 g, View v, int x0, boolean live, int mx, int my, double t) {
		// Atlas origin 0,0 holds the left face.
		blitAtlas(g, x0, by, 0, 0, HALF, BH);
		halo(g, x0 + 73, by + 94, t);
		int x = x0 + 22, y = by + 18;
		// Chapter 0 shows the Path's step list instead of entries.
		if (v.chapter() == 0) { drawPath(g, v, x, y, live, mx, my); return; }
		heading(g, class_1074.method_4662("codex.melrovex.chapter." + Codex.CHAPTERS.get(v.chapter()).id()), x, y);

		List<Codex.Entry> list = Codex.chapter(v.chapter());
		// Ceiling division: 13 entries at 6 per page give 3 pages, and list page 2 then shows
		// entry 12 only.
		int pages = (list.size() + ROWS - 1) / ROWS;
		for (int i = v.listPage() * ROWS; i < Math.min(list.size(), (v.listPage() + 1) * ROWS); i++) {
			Codex.Entry e = list.get(i);
			// Rows start 17 below the heading, ROW apart; method_25402 hit-tests clicks with the
			// same arithmetic.
			int row = y + 17 + (i - v.listPage() * ROWS) * ROW;
			// The selected entry gets a tinted band and a teal bar at its left; hover only tints,
			// and only when live.
			if (e.id().equals(v.entry())) {
				g.method_25294(x - 2, row - 1, x + PW, row + 17, 0x30B06FC8);
				g.method_25294(x - 3, row - 1, x - 2, row + 17, 0xFF4FCFC0);
			} else if (live && mx >= x - 2 && mx < x + PW && my >= row - 1 && my < row + 17) {
				g.method_25294(x - 2, row - 1, x + PW, row + 17, 0x14B06FC8); // a violet trace, not a slab
			}
			int st = state(e.id());
			// Level 1: the reveal starts the first time the row is drawn live, so frames during
			// opening or turning show it locked until then. Once started it runs on every frame.
			if (st == 1) {
				// just learned about — the title arrives letter by letter
				if (!live && !revealStart.containsKey(e.id())) lockedRow(g, e, x, row, 1, 1);
				else revealRow(g, e, x, row, t);
			} else if (st >= 1) {
				drawIcon(g, e.icon(), x, row);
				g.method_51433(field_22793, class_1074.method_4662("codex.melrovex." + e.id() + ".title"), x + 20, row + 4, INK, false);
			} else lockedRow(g, e, x, row, 1, 1);
		}
		// The list arrows' positions match the click tests at bx + 22 and bx + 122.
		if (pages > 1) pageArrows(g, x0 + 22, x0 + 110 + 12, v.listPage(), pages, live, mx, my);
	}

	private void heading(class_332 g, String s, int x, int y) {
		// Bold title over a one-pixel rule at half alpha.
		g.method_51439(field_22793, class_2561.method_43470(s).method_27692(class_124.field_1067), x, y, TITLE, false);
		g.method_25294(x, y + 11, x + PW, y + 12, 0x804A2A5E);
	}

	private void drawIcon(class_332 g, String icon, int x, int y) {
		// Icons beginning "tex:" name a mod texture drawn at 16 by 16 from an 18 by 18 image; any
		// other id is looked up in class_7923.field_41178 and drawn as a class_1799 stack.
		if (icon.startsWith("tex:")) g.method_25293(Melrovex.id(icon.substring(4)), x, y, 16, 16, 0.0f, 0.0f, 18, 18, 18, 18);
		else g.method_51427(icon(icon), x, y);
	}

	private static class_1799 icon(String id) {
		return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)));
	}

	/** A seen, never-opened entry: the lock glyph from the atlas, and the name drawn in
	 * the glyph font, since it has not been translated yet. */
	private void lockedRow(class_332 g, Codex.Entry e, int x, int row, double a, double hintA) {
		// a is the opacity of the lock and glyph title, hintA the hint's, so the reveal can drop
		// the lock while the hint fades; values at or below 0.02 skip drawing.
		if (a > 0.02) {
			RenderSystem.enableBlend();
			// The shader colour scales the blit's alpha and is reset to opaque right after so
			// later draws are unaffected.
			g.method_51422(1, 1, 1, (float) a);
			blitAtlas(g, x + 4, row + 2, 222, 184, 9, 13);
			g.method_51422(1, 1, 1, 1);
			// The real title, lower-cased and set in the glyph style, shows as script of the right
			// length that cannot be read.
			g.method_51439(field_22793, class_2561.method_43470(
					class_1074.method_4662("codex.melrovex." + e.id() + ".title").toLowerCase())
					.method_27696(GLYPHS), x + 20, row, alpha(UNREAD, a), false);
		}
		if (hintA > 0.02)
			g.method_51433(field_22793, class_1074.method_4662("codex.melrovex." + e.id() + ".hint"), x + 20, row + 9, alpha(FAINT, hintA), false);
	}

	private static int alpha(int rgb, double a) {
		// Clamps opacity to 0.02..1 before packing it into the top byte, so the alpha byte is at
		// least 5.
		return ((int) (class_3532.method_15350(a, 0.02, 1) * 255) << 24) | rgb;
	}

	// ===== The faked translation ==================================================================

	private void revealRow(class_332 g, Codex.Entry e, int x, int row, double t) {
		// The first call records the start tick and later calls reuse it.
		double start = revealStart.computeIfAbsent(e.id(), k -> t);
		double u = t - start;
		// After 24 ticks the entry is raised to level 2 and drawn finished; drawLeft then takes
		// its level-2 path.
		if (u >= REVEAL_TICKS) {
			mark(e.id(), 2);
			drawIcon(g, e.icon(), x, row);
			g.method_51433(field_22793, class_1074.method_4662("codex.melrovex." + e.id() + ".title"), x + 20, row + 4, INK, false);
			return;
		}
		// Set.add returns false for an entry already present, keeping the sound to one play per
		// entry on this screen.
		if (u >= 4 && revealSounded.add(e.id())) {
			// the reveal's sound, once per entry
			sound(class_3417.field_26942, 0.8f, 1.3f);
			sound(class_3417.field_26980, 1.0f, 1.6f);
		}

		int cx = x + 8, cy = row + 8;
		// Ticks 0 to 4: the locked row stays and a second lock sprite, 10 pixels further right in
		// the atlas, fades in over it.
		if (u < 4) {
			lockedRow(g, e, x, row, 1, 1);
			// the lock opening
			g.method_51422(1, 1, 1, (float) (u / 4));
			blitAtlas(g, x + 4, row + 2, 232, 184, 9, 13);
			g.method_51422(1, 1, 1, 1);
		} else {
			double w = u - 4;
			// The lock and glyph title vanish at once while the hint fades out over the next 6
			// ticks.
			lockedRow(g, e, x, row, 0, 1 - class_3532.method_15350((u - 4) / 6, 0, 1));

			// a bright ring widening from the icon
			if (w < 8) {
				for (double a = 0; a < Math.PI * 2; a += 0.08) {
					int px = cx + (int) Math.round(Math.cos(a) * w * 1.7);
					int py = cy + (int) Math.round(Math.sin(a) * w * 1.7);
					g.method_25294(px, py, px + 1, py + 1, alpha(0x8FF5E6, 0.9 * (1 - w / 8)));
				}
				if (w < 2) g.method_25294(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFFFFFFF);
			}
			// sparks flung outward, falling a little
			for (int m = 0; m < 9 && w < 14; m++) {
				double a = (m * Math.PI * 2 / 9) + 0.3;
				double sp = 1.1 + 0.35 * (m % 3);
				int sx = cx + (int) Math.round(Math.cos(a) * sp * w);
				int sy = cy + (int) Math.round(Math.sin(a) * sp * w + 0.07 * w * w);
				// Even sparks are brighter and get an extra pixel below.
				int c = alpha(m % 2 == 0 ? VIOLET_HI : VIOLET, 1 - w / 14);
				g.method_25294(sx, sy, sx + 2, sy + 1, c);
				if (m % 2 == 0) g.method_25294(sx, sy + 1, sx + 1, sy + 2, c);
			}
			// the icon grows into place
			double grow = class_3532.method_15350((u - 6) / 8, 0, 1);
			if (grow > 0) {
				g.method_51448().method_22903();
				g.method_51448().method_46416(cx, cy, 0);
				g.method_51448().method_22905((float) (0.4 + 0.6 * grow), (float) (0.4 + 0.6 * grow), 1);
				g.method_51448().method_46416(-8, -8, 0);
				drawIcon(g, e.icon(), 0, 0);
				g.method_51448().method_22909();
			}
			// The title settles from u = 6 to u = 16; the seed changes every 2 ticks and differs
			// per row.
			translating(g, class_1074.method_4662("codex.melrovex." + e.id() + ".title"),
					x + 20, row + 4, INK, (u - 6) / 10, false, (long) (t / 2) * 31 + row);
		}
	}

	/** Text assembling out of noise: settled letters read normally, the next few flicker as
	 * random glyphs, and the rest wait in the glyph font. */
	private void translating(class_332 g, String s, int x, int y, int color, double p, boolean bold, long seed) {
		if (p >= 1) {
			// fully settled text draws in the base font
			g.method_51439(field_22793, bold ? class_2561.method_43470(s).method_27692(class_124.field_1067)
					: class_2561.method_43470(s), x, y, color, false);
			return;
		}
		// n counts letters reached; the + 3 lets the flicker window run past the end so the last
		// letters settle at p = 1. A 7-letter title at p = 0.5 gives n = 5: 2 letters read, 3
		// flicker, 2 wait.
		int n = (int) Math.floor(Math.max(0, p) * (s.length() + 3));
		// Same seed, same noise letters, so the flicker holds still within each 2-tick window.
		random.setSeed(seed);
		int cx = x;
		// the settled prefix stays put once resolved
		String read = s.substring(0, Math.max(0, Math.min(s.length(), n - 3)));
		class_2561 r = bold ? class_2561.method_43470(read).method_27692(class_124.field_1067) : class_2561.method_43470(read);
		g.method_51439(field_22793, r, cx, y, color, false);
		// Advances by the drawn width so the next run starts where this one ended.
		cx += field_22793.method_27525(r);
		StringBuilder flick = new StringBuilder(), rest = new StringBuilder();
		for (int i = read.length(); i < s.length(); i++) {
			char ch = s.charAt(i);
			// Spaces stay spaces so word shapes hold while letters flicker.
			if (i < n) flick.append(ch == ' ' ? ' ' : (char) ('a' + random.nextInt(26)));
			else rest.append(Character.toLowerCase(ch)); // not yet reached, shown in glyphs
		}
		class_2561 fc = class_2561.method_43470(flick.toString()).method_27696(GLYPHS);
		g.method_51439(field_22793, fc, cx, y, FLICKER, false);
		cx += field_22793.method_27525(fc);
		g.method_51439(field_22793, class_2561.method_43470(rest.toString()).method_27696(GLYPHS), cx, y, UNREAD, false);
	}

	// ===== The Path and the right face ============================================================

	private void drawPath(class_332 g, View v, int x, int y, boolean live, int mx, int my) {
		heading(g, class_1074.method_4662("codex.melrovex.chapter.path"), x, y);
		Map<String, Integer> s = states();
		// next is the first unfinished step, or -1 when all are done; chosen is the step the right
		// face explains, defaulting to next.
		int next = nextStep(s);
		int chosen = chosenStep(v, s);
		for (int i = 0; i < Codex.PATH_STEPS.size(); i++) {
			Codex.Step step = Codex.PATH_STEPS.get(i);
			// Rows 11 pixels apart from 16 below the heading; method_25402 tests clicks with the
			// same spacing.
			int row = y + 16 + i * 11;
			boolean done = Codex.stepDone(s, step);
			if (i == chosen) g.method_25294(x - 2, row - 2, x + PW, row + 9, 0x30B06FC8);
			else if (live && mx >= x - 2 && mx < x + PW && my >= row - 2 && my < row + 9)
				g.method_25294(x - 2, row - 2, x + PW, row + 9, 0x14B06FC8);

			// Atlas markers at x 252, 260 and 244 distinguish finished, next and later steps.
			blitAtlas(g, x, row, done ? 252 : (i == next ? 260 : 244), 184, 7, 7);
			String label = class_1074.method_4662("codex.melrovex.path." + step.id());
			class_2561 c = class_2561.method_43470(label);
			// method_27661 copies the text before restyling; a finished step can never also be
			// next, since next is the first unfinished one.
			if (done) c = c.method_27661().method_27692(class_124.field_1055);
			if (i == next) c = c.method_27661().method_27692(class_124.field_1067);
			g.method_51439(field_22793, c, x + 11, row, done ? FAINT : (i == next ? TITLE : INK), false);
		}
	}

	private static int nextStep(Map<String, Integer> s) {
		for (int i = 0; i < Codex.PATH_STEPS.size(); i++)
			if (!Codex.stepDone(s, Codex.PATH_STEPS.get(i))) return i;
		return -1;
	}

	private static int chosenStep(View v, Map<String, Integer> s) {
		// An explicit "step:" selection wins; the number after the five-character prefix is the
		// index written by method_25402.
		if (v.entry() != null && v.entry().startsWith("step:"))
			return Integer.parseInt(v.entry().substring(5));
		return nextStep(s);
	}

	private void drawRight(class_332 g, View v, int x0, boolean live, int mx, int my, double t) {
		// Atlas x HALF holds the right face.
		blitAtlas(g, x0, by, HALF, 0, HALF, BH);
		halo(g, x0 + 63, by + 94, t);
		int x = x0 + 14, y = by + 16;
		if (v.chapter() == 0) { drawStep(g, v, x, y, live, mx, my); return; }

		// No selection, or an id for which Codex.entry gives null, leaves the face blank.
		Codex.Entry e = v.entry() == null ? null : Codex.entry(v.entry());
		if (e == null) return;
		int st = state(e.id());

		// Level 0: glyph-script title, a fixed note, then the entry's hint, each wrapped to PW.
		if (st < 1) {
			drawIcon(g, "melrovex:codex", x, y - 2);
			g.method_51439(field_22793, class_2561.method_43470(
					class_1074.method_4662("codex.melrovex." + e.id() + ".title").toLowerCase())
					.method_27696(GLYPHS), x + 20, y + 2, UNREAD, false);
			g.method_25294(x, y + 15, x + PW, y + 16, 0x804A2A5E);
			int ly = y + 22;
			for (String l : wrap(class_1074.method_4662("codex.melrovex.untranslated"), PW)) {
				g.method_51433(field_22793, l, x, ly, FAINT, false);
				ly += LINE;
			}
			ly += LINE;
			for (String l : wrap(class_1074.method_4662("codex.melrovex." + e.id() + ".hint"), PW)) {
				g.method_51433(field_22793, l, x, ly, INK, false);
				ly += LINE;
			}
			return;
		}

		// Below level 3 the entry's first page plays its reveal.
		boolean firstRead = st < 3;
		List<List<Line>> pages = layout(e);
		// The page index is clamped, so a stored view whose page count has shrunk still shows a
		// page.
		int page = class_3532.method_15340(v.page(), 0, pages.size() - 1);
		// the first live showing of an unread entry's opening page starts its reading
		if (live && firstRead && page == 0 && !e.id().equals(reading)) {
			reading = e.id();
			readStart = t;
		}
		boolean revealing = live && page == 0 && e.id().equals(reading);
		// rt is reading time: ticks since readStart while revealing; 0 for an unread first page
		// drawn outside live frames, leaving the plate dark and the text in glyphs; otherwise
		// 9999, which shows everything.
		double rt = revealing ? t - readStart : (firstRead && page == 0 ? 0 : 9999);
		int ty = y;
		if (page == 0) {
			if (e.plate() != null) {
				// lights first, then the heading, then the text
				plate(g, e.plate(), x, y, firstRead ? class_3532.method_15350(rt / PLATE_TICKS, 0, 1) : 1, t);
				ty += PH + 4;
			}
			String title = class_1074.method_4662("codex.melrovex." + e.id() + ".title");
			// a short title sits beside the icon; a long one takes the whole line
			boolean beside = field_22793.method_27525(class_2561.method_43470(title).method_27692(class_124.field_1067)) <= PW - 20;
			if (beside) drawIcon(g, e.icon(), x, ty);
			translating(g, title, beside ? x + 20 : x, ty + 4,
					TITLE, firstRead ? (rt - (e.plate() != null ? 6 : 0)) / 8 : 1, true, (long) (t / 2) * 17);
			g.method_25294(x, ty + 17, x + PW, ty + 18, 0x804A2A5E);
			ty += 22;
		}

		// Letters per tick; a setting of 0 or below shows all text at once.
		double speed = MelrovexClientConfig.get().letterRevealSpeed * 2.0;
		// Characters released so far: speed 2, no plate and rt = 16 give (16 - 6) × 2 = 20.
		double budget = speed <= 0 ? Double.MAX_VALUE
				: (rt - (page == 0 ? (e.plate() != null ? 14 : 6) : 0)) * speed;
		boolean allShown = true;
		for (Line l : pages.get(page)) {
			int lx = x;
			// Each line gets what is left: with 20 left, a 30-letter line has p ≈ 0.67 and the
			// next line starts at -10, all glyphs. Empty lines count as shown.
			double p = l.text().isEmpty() ? 1 : budget / Math.max(1, l.text().length());
			if (p < 1) allShown = false;
			budget -= l.text().length();
			switch (l.style()) {
				case 2 -> {
					// a fact — the key in the accent colour, the rest in ink
					int sp = l.text().indexOf(':');
					String key = sp < 0 ? l.text() : l.text().substring(0, sp + 1);
					if (p >= 1) {
						// The draw call's return value is taken as the x where the key ended, so
						// the value follows right after it.
						lx += g.method_51439(field_22793, class_2561.method_43470(key).method_27692(class_124.field_1067), lx, ty, ACCENT, false) - lx;
						g.method_51433(field_22793, l.text().substring(key.length()), lx, ty, INK, false);
					} else translating(g, l.text(), lx, ty, INK, p, false, (long) (t / 2) * 31 + ty);
				}
				// Secrets header: fixed label, with the known-of-total count right-aligned to the
				// column.
				case 3 -> {
					g.method_51439(field_22793, class_2561.method_43470(class_1074.method_4662("codex.melrovex.secrets")).method_27692(class_124.field_1067), lx, ty, TITLE, false);
					String count = l.text();
					g.method_51433(field_22793, count, lx + PW - field_22793.method_1727(count), ty, FAINT, false);
				}
				// 4 is a known secret's title, 6 an unknown secret's placeholder; their atlas
				// bullets differ.
				case 4, 6 -> {
					boolean known = l.style() == 4;
					// a bullet, then the secret's title or its placeholder
					blitAtlas(g, lx + 1, ty + 1, known ? 268 : 274, 184, 5, 5);
					if (known) translating(g, l.text(), lx + 9, ty, VIOLET_TEXT, p, false, (long) (t / 2) * 13 + ty);
					else g.method_51433(field_22793, l.text(), lx + 9, ty, FAINT, false);
				}
				// 5 is a secret's body, indented 9 to line up after the bullet.
				case 5 -> translating(g, l.text(), lx + 9, ty, INK, p, false, (long) (t / 2) * 13 + ty);
				default -> translating(g, l.text(), lx, ty, l.style() == 1 ? VOICE : INK, p, false, (long) (t / 2) * 31 + ty);
			}
			ty += LINE;
		}

		// Completion needs the live reveal, every line of the first page shown and the 18 plate
		// ticks over; then reading stops and the entry and its secrets at level 1 or above rise to
		// 3.
		if (revealing && allShown && rt > PLATE_TICKS) {
			reading = null;
			// read in full: the entry and its known secrets are marked read
			mark(e.id(), 3);
			for (String sid : e.secrets())
				if (state(e.id() + "." + sid) >= 1)
					mark(e.id() + "." + sid, 3);
		}
		// These arrow positions are the same points the click tests use at bx + HALF + 14 and bx +
		// BW - 30.
		if (pages.size() > 1) pageArrows(g, x0 + 14, x0 + BW - HALF - 30, page, pages.size(), live, mx, my);
	}

	// ===== Plates =================================================================================

	private void plate(class_332 g, String name, int x, int y, double lit, double t) {
		// One texture per plate name, under textures/gui/codex/plates.
		class_2960 tex = Melrovex.id("textures/gui/codex/plates/" + name + ".png");
		int th = PH * (PLATE_FRAMES + 1); // the animation frames, then the dark frame
		// A new frame every 3 ticks, looping through all 16.
		int frame = (int) (t / 3) % PLATE_FRAMES;
		RenderSystem.enableBlend();
		// While not fully lit, the dark frame from the bottom row goes underneath so unlit panes
		// show it.
		if (lit < 1) g.method_25290(tex, x, y, 0, PLATE_FRAMES * PH, PW, PH, PW, th); // the machine, dark
		for (int i = 0; i < PANES.length; i++) {
			// Each pane fades in over an eighth of lit after PANE_ORDER[i] eighths. At lit = 0.5
			// panes 0, 3, 1 and 4 are full and the rest dark, so the outer columns alternate
			// before the centre pane.
			double a = class_3532.method_15350(lit * 8 - PANE_ORDER[i], 0, 1);
			if (a <= 0) continue;
			int[] p = PANES[i];
			g.method_51422(1, 1, 1, (float) a);
			// Each pane copies its own rectangle from the current frame, offset down by frame ×
			// PH.
			g.method_25290(tex, x + p[0], y + p[1], p[0], frame * PH + p[1], p[2], p[3], PW, th);
		}
		g.method_51422(1, 1, 1, 1);
	}

	// ===== The Path's reads =======================================================================

	private List<List<Line>> stepPages(View v) {
		// A chosen step of -1 means every step is done and selects the closing text.
		Map<String, Integer> s = states();
		int chosen = chosenStep(v, s);
		String text = class_1074.method_4662(chosen < 0 ? "codex.melrovex.path.done.text"
				: "codex.melrovex.path." + Codex.PATH_STEPS.get(chosen).id() + ".text");
		// Twelve lines fit under the first page's heading; later pages hold 14.
		return paged(lines(text), 12);
	}

	private void drawStep(class_332 g, View v, int x, int y, boolean live, int mx, int my) {
		Map<String, Integer> s = states();
		int chosen = chosenStep(v, s);
		String title;
		if (chosen < 0) title = class_1074.method_4662("codex.melrovex.path.title_done");
		else {
			boolean done = Codex.stepDone(s, Codex.PATH_STEPS.get(chosen));
			// The title depends on whether the chosen step is finished, is next, or lies further
			// ahead.
			title = class_1074.method_4662(done ? "codex.melrovex.path.title_walked"
					: (chosen == nextStep(s) ? "codex.melrovex.path.next" : "codex.melrovex.path.later"));
		}
		List<List<Line>> pages = stepPages(v);
		int page = class_3532.method_15340(v.page(), 0, pages.size() - 1);

		int ty = y;
		if (page == 0) {
			// Only page 0 carries the compass icon and title; later pages start at the top.
			drawIcon(g, "minecraft:compass", x, y - 2);
			g.method_51439(field_22793, class_2561.method_43470(title).method_27692(class_124.field_1067), x + 20, y + 2, TITLE, false);
			g.method_25294(x, y + 15, x + PW, y + 16, 0x804A2A5E);
			ty += 22;
		}
		if (pages.size() > 1) pageArrows(g, x, x + PW - 14, page, pages.size(), live, mx, my);
		for (Line l : pages.get(page)) {
			// Step text is drawn whole at once; facts get the accent key.
			if (l.style() == 2) {
				int sp = l.text().indexOf(':');
				String key = sp < 0 ? l.text() : l.text().substring(0, sp + 1);
				int lx = g.method_51439(field_22793, class_2561.method_43470(key).method_27692(class_124.field_1067), x, ty, ACCENT, false);
				g.method_51433(field_22793, l.text().substring(key.length()), lx, ty, INK, false);
			} else g.method_51433(field_22793, l.text(), x, ty, l.style() == 1 ? VOICE : INK, false);
			ty += LINE;
		}
	}

	/** Previous/next arrows with the page number centred between them. */
	private void pageArrows(class_332 g, int leftX, int rightX, int page, int pages, boolean live, int mx, int my) {
		// Arrows sit 21 pixels above the book's bottom, only where a previous or next page exists.
		int ay = by + BH - 21;
		// Atlas x 206 and 192 are the hovered arrows, 178 and 164 the plain ones.
		if (page > 0) blitAtlas(g, leftX, ay, live && over(mx, my, leftX, ay) ? 206 : 178, 184, 13, 9);
		if (page < pages - 1) blitAtlas(g, rightX, ay, live && over(mx, my, rightX, ay) ? 192 : 164, 184, 13, 9);
		String n = class_1074.method_4662("codex.melrovex.page", page + 1, pages);
		// The page label is centred between the two 13-pixel arrows.
		g.method_51433(field_22793, n, (leftX + rightX + 13) / 2 - field_22793.method_1727(n) / 2, ay + 1, FAINT, false);
	}

	private static boolean over(int mx, int my, int x, int y) {
		// Hit box pads the 13 by 9 arrow by 2 pixels left and right and 3 above and below.
		return mx >= x - 2 && mx < x + 15 && my >= y - 3 && my < y + 12;
	}

	// ===== Tooltips ===============================================================================

	private void tooltips(class_332 g, int mx, int my) {
		// Uses the fully extended tab geometry from drawTabs, matching where tabs sit whenever
		// tooltips are drawn.
		for (int i = 0; i < Codex.CHAPTERS.size(); i++) {
			boolean right = i >= 6, open = i == view.chapter();
			int len = open ? 26 : 21, ty = tabY(i);
			int x = right ? bx + BW - 2 : bx + 2 - len;
			if (mx >= x && mx < x + len && my >= ty && my < ty + 18)
				g.method_51438(field_22793, class_2561.method_43471("codex.melrovex.chapter." + Codex.CHAPTERS.get(i).id()), mx, my);
		}
	}

	// ===== Text layout ============================================================================

	/** Splits text into paragraphs on blank lines and wraps each into styled lines. */
	private List<Line> lines(String text) {
		List<Line> out = new ArrayList<>();
		// Paragraphs split on blank lines; single newlines inside one become spaces.
		String[] paras = text.split("\n\n");
		for (int k = 0; k < paras.length; k++) {
			String para = paras[k].replace("\n", " ").trim();
			int style = 0;
			// A paragraph starting "~ " is voiced (style 1) and loses the marker; one starting
			// with a capitalised word and a colon is a fact (style 2).
			if (para.startsWith("~ ")) { style = 1; para = para.substring(2); }
			else if (para.matches("^[A-Z][a-z]+:.*")) style = 2;
			boolean first = true;
			// Facts wrap 4 pixels narrower, and only their first line keeps style 2, so the accent
			// key is drawn once.
			for (String l : wrap(para, style == 2 ? PW - 4 : PW)) {
				out.add(new Line(l, first || style != 2 ? style : 0));
				first = false;
			}
			// One empty line between paragraphs, none after the last.
			if (k < paras.length - 1) out.add(new Line("", 0));
		}
		return out;
	}

	private List<List<Line>> layout(Codex.Entry e) {
		List<Line> all = lines(class_1074.method_4662("codex.melrovex." + e.id() + ".text"));
		// Entries with secrets get a blank line, a count line, then for each secret its title and
		// wrapped body or "???".
		if (!e.secrets().isEmpty()) {
			int known = 0;
			// A secret's level is stored under the entry id, a dot and the secret id.
			for (String sid : e.secrets())
				if (state(e.id() + "." + sid) >= 1) known++;
			all.add(new Line("", 0));
			all.add(new Line(class_1074.method_4662("codex.melrovex.secrets.count", known, e.secrets().size()), 3));
			for (String sid : e.secrets()) {
				String key = "codex.melrovex." + e.id() + ".secret." + sid;
				if (state(e.id() + "." + sid) >= 1) {
					all.add(new Line(class_1074.method_4662(key + ".title"), 4));
					for (String l : wrap(class_1074.method_4662(key + ".text"), PW - 9))
						all.add(new Line(l, 5));
				} else all.add(new Line("???", 6));
			}
		}
		// the first page holds what is left under the plate and the title
		return paged(all, (134 - (e.plate() != null ? PH + 4 : 0) - 22) / LINE);
	}

	private static List<List<Line>> paged(List<Line> all, int first) {
		List<List<Line>> pages = new ArrayList<>();
		// The first page's capacity is passed in; later pages hold 14 lines.
		int full = ROWS + 8;
		List<Line> page = new ArrayList<>();
		int cap = first;
		for (Line l : all) {
			if (page.size() >= cap) { pages.add(page); page = new ArrayList<>(); cap = full; }
			// An empty separator that would open a later page is dropped, so pages after the first
			// never start blank.
			if (page.isEmpty() && l.text().isEmpty() && !pages.isEmpty()) continue;
			page.add(l);
		}
		// The last page is always added, so even empty input gives one page and callers' clamping
		// and get(page) stay valid.
		pages.add(page);
		return pages;
	}

	private List<String> wrap(String para, int w) {
		List<String> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : para.split(" ")) {
			// Greedy wrap by drawn width; a word wider than w on its own is kept whole on its own
			// line.
			String next = line.isEmpty() ? word : line + " " + word;
			if (field_22793.method_1727(next) > w && !line.isEmpty()) {
				out.add(line.toString());
				line = new StringBuilder(word);
			} else line = new StringBuilder(next);
		}
		// The final line is always added, so an empty paragraph gives one empty line.
		out.add(line.toString());
		return out;
	}

	// ===== Input ==================================================================================

	@Override
	public boolean method_25402(double mx, double my, int button) {
		// Clicks are swallowed while the book opens or shuts.
		if (closeStart >= 0 || openness(now()) < 1) return true;
		// A click during a turn ends it at once, so this click acts on the new view.
		if (turning()) turnStart = -1;

		for (int i = 0; i < Codex.CHAPTERS.size(); i++) {
			boolean right = i >= 6, open = i == view.chapter();
			int len = open ? 26 : 21, ty = tabY(i);
			int x = right ? bx + BW - 2 : bx + 2 - len;
			if (mx >= x && mx < x + len && my >= ty && my < ty + 18) {
				// A new chapter opens at list page 0 with firstEntry selected, turning forward
				// when its index is higher.
				if (i != view.chapter()) go(new View(i, 0, firstEntry(i), 0), i > view.chapter());
				return true;
			}
		}

		int lx = bx + 22, ly = by + 18;
		// Row clicks count only within the left face's text column.
		if (mx >= lx - 2 && mx < lx + PW) {
			if (view.chapter() == 0) {
				for (int i = 0; i < Codex.PATH_STEPS.size(); i++) {
					int row = ly + 16 + i * 11;
					if (my >= row - 2 && my < row + 9) {
						// Path rows select a step and always turn forward.
						go(new View(0, 0, "step:" + i, 0), true);
						return true;
					}
				}
			} else {
				List<Codex.Entry> list = Codex.chapter(view.chapter());
				for (int i = view.listPage() * ROWS; i < Math.min(list.size(), (view.listPage() + 1) * ROWS); i++) {
					int row = ly + 17 + (i - view.listPage() * ROWS) * ROW;
					if (my >= row - 1 && my < row + 17) {
						String id = list.get(i).id();
						// Clicking the selected entry does nothing but is still consumed.
						if (!id.equals(view.entry()))
							go(new View(view.chapter(), view.listPage(), id, 0), true);
						return true;
					}
				}
			}
		}

		int ay = by + BH - 21;
		if (view.chapter() != 0) {
			// List arrows exist only in entry chapters.
			int pages = (Codex.chapter(view.chapter()).size() + ROWS - 1) / ROWS;
			if (view.listPage() > 0 && over((int) mx, (int) my, bx + 22, ay)) {
				// Changing list page keeps the selected entry and its page on the right face.
				go(new View(view.chapter(), view.listPage() - 1, view.entry(), view.page()), false);
				return true;
			}
			if (view.listPage() < pages - 1 && over((int) mx, (int) my, bx + 122, ay)) {
				go(new View(view.chapter(), view.listPage() + 1, view.entry(), view.page()), true);
				return true;
			}
		}
		// Right-face arrows; turnPage ignores moves past either end.
		if (over((int) mx, (int) my, bx + HALF + 14, ay)) return turnPage(-1);
		if (over((int) mx, (int) my, bx + BW - 30, ay)) return turnPage(1);

		// Only while a reading reveal is pending and the click lands on the right half.
		if (reading != null && mx >= bx + HALF && mx < bx + BW)
			readStart = -9999; // tap the right page and the text is simply there
		// Every click reaching here is consumed, even on empty space.
		return true;
	}

	private boolean turnPage(int d) {
		if (view.chapter() == 0) {
			// Path pages are counted from the chosen step's text.
			int to = view.page() + d;
			if (to >= 0 && to < stepPages(view).size()) go(new View(0, 0, view.entry(), to), d > 0);
			return true;
		}
		Codex.Entry e = view.entry() == null ? null : Codex.entry(view.entry());
		// A level-0 entry shows one untranslated page, so there is nothing to turn.
		if (e == null || state(e.id()) < 1) return true;
		int pages = layout(e).size();
		int to = view.page() + d;
		if (to >= 0 && to < pages) go(new View(view.chapter(), view.listPage(), view.entry(), to), d > 0);
		return true;
	}

	@Override
	public boolean method_25404(int key, int scan, int modifiers) {
		if (key == 262 || key == 267) return turnPage(1);  // right arrow, page down
		if (key == 263 || key == 266) return turnPage(-1); // left arrow, page up
		// A key matched by field_22787.field_1690.field_1822 starts the closing animation through
		// method_25419 instead of closing at once.
		if (field_22787.field_1690.field_1822.method_1417(key, scan)) {
			method_25419();
			return true;
		}
		return super.method_25404(key, scan, modifiers);
	}

	/**
	 * One laid-out line and its style: 0 plain, 1 voiced, 2 fact, 3 secrets count, 4 known secret
	 * title, 5 secret body, 6 unknown secret.
	 */
	@Environment(EnvType.CLIENT)
	record Line(String text, int style) {}
}
