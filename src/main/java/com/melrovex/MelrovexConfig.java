/*
 * Keeps every balance number as a public mutable field of one shared object, whose field
 * initializers are the defaults, and saves that object as pretty-printed JSON in the Fabric config
 * directory. Callers read values through get(), which before load() returns an instance built from
 * those initializers when the class is initialized. load() swaps in an object parsed from the file
 * when the file exists and parses to a non-null value. It then writes whichever object is current
 * back to the same path, so the file lists every field. A read or parse failure keeps the current
 * object and skips the write, leaving the file as it was.
 */
package com.melrovex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All tunable balance numbers, read from {@code config/melrovex.json}. The file is written back
 * on every load that reads it cleanly, so keys missing from an older file are filled in with the
 * defaults below.
 */
public final class MelrovexConfig {
    /**
     * Resolved once during static initialization, so the first use of any static member, get()
     * included, already performs the Fabric loader lookup. The same path serves both the read and
     * the write-back in load().
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("melrovex.json");
    /**
     * No naming policy is set, so each JSON key is exactly the Java field name. Renaming a field
     * therefore means a file's value under the old key is ignored on read and dropped on the next
     * write-back. Gson skips static fields by default, which keeps FILE, GSON and instance out of
     * the JSON. Pretty printing only changes the layout of what toJson writes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Built eagerly so get() has an object to return before load() has run. load() replaces this
     * reference instead of editing the object, so anyone holding an earlier result of get() keeps
     * reading the old values after a later load().
     */
    private static MelrovexConfig instance = new MelrovexConfig();

    /**
     * Returns whatever object load() last installed, or the default one. Edits made through it
     * stay in memory only. load() re-reads the file first and, when that parses, replaces this
     * object before writing, so such edits survive a later load() only when the file is absent or
     * empty.
     */
    public static MelrovexConfig get() {
        return instance;
    }

    // Siphon sites
    public int siphonCoreRadius = 40;
    /**
     * At the defaults the cap of 64 is 24 above siphonCoreRadius's 40. load() does not compare the
     * two, so a file may set the cap below the radius and both values are kept as written.
     */
    public int siphonRadiusCap = 64;
    /**
     * Integer fields need whole JSON numbers. A value such as 6.5 here, or one past the int range,
     * makes Gson's int parse throw, and load() then keeps the previous object for every field, not
     * just this one.
     */
    public int drainColumnsPerTick = 6;
    public int drainSoilDepth = 4;
    public int drainTerracottaDepth = 16;
    public int drainWaterDepth = 24;
    public int drainMaxColumnScan = 48;
    /**
     * Double fields accept integer JSON as well: 5 in the file is read as 5.0 and written back as
     * 5.0.
     */
    public double edgeNoiseAmplitude = 5.0;
    public double edgeNoiseScale = 7.0;
    /** Cost of an uphill step. */
    public double edgeUphillCost = 0.5;
    /** Cost of a downhill step. */
    public double edgeDownhillCost = 0.15;
    public int biomeDepthBelowSurface = 8;
    /**
     * Stored as read with no lower bound, because load() passes 0 or a negative count through
     * unchanged.
     */
    public int retryIntervalTicks = 100;

    // Crash sites
    public int crashSiteCoreRadius = 16;
    /**
     * The default of 400 is half of pylonMinDistanceFromOrigin's 800 further down.
     */
    public int crashSiteMinDistanceFromOrigin = 400;

    // Pylon
    public int pylonCoreRadius = 32;
    public int pylonMinDistanceFromOrigin = 800;
    /**
     * The defaults are one apart (3 and 4). load() keeps whatever pair the file gives, even with
     * pylonPatrolMin above pylonPatrolMax.
     */
    public int pylonPatrolMin = 3;
    public int pylonPatrolMax = 4;
    /**
     * The default of 14 is twice pylonCollapseStepTicks's 7.
     */
    public int pylonCollapseFirstTicks = 14;
    public int pylonCollapseStepTicks = 7;
    public int pylonDriftTicks = 200;
    public int pylonShardGracePerHit = 1;
    public int pylonShardMarkMultiplier = 3;
    public int pylonShardMarkTicks = 100;
    public int pylonShardCooldown = 160;
    /**
     * A float field, so a JSON value is narrowed to the nearest float. For example, 2.1 in the
     * file becomes the float closest to 2.1 and is written back as 2.1.
     */
    public float pylonShardMarkDamage = 2.0f;

    // Shaped light / sanctums
    public int lightBeamRange = 32;
    /**
     * A float beside the int lightBeamRange above. The JSON shows both as plain numbers, so only
     * the field type decides whether a fractional value is accepted: 0.4 loads here but would fail
     * the whole read on lightBeamRange.
     */
    public float lightRainRangeFactor = 0.5f;
    public int lightSafetyRecheckTicks = 100;
    public int skyLensCheckTicks = 20;
    public double bellstoneFadingRadius = 6.0;
    public int sanctumDoorCheckTicks = 5;
    /**
     * At the defaults sanctumDoorMoveTicks of 30 is six times sanctumDoorCheckTicks of 5.
     */
    public int sanctumDoorMoveTicks = 30;

    // Melrovex regulars
    public double melrovexMobHealthMultiplier = 1.0;
    public double melrovexMobDamageMultiplier = 1.0;
    public double skirmisherHealth = 26.0;
    public double skirmisherDamage = 7.0;
    public double skirmisherOrbBeamDamage = 3.0;
    public double hunterHealth = 32.0;
    public double hunterDamage = 9.0;
    public double lamplancerHealth = 22.0;
    public double lamplancerDamage = 4.0;
    public double lamplancerBeamDamage = 6.0;
    public double scoutArmor = 6.0;
    public int crystalGuardRechargeTicks = 100;
    /**
     * A float among mostly double combat values. The file holds the same number form for both
     * kinds, and only the precision kept after reading differs.
     */
    public float crystalGuardAbsorb = 10.0f;
    public int foldDodgeCooldownTicks = 100;
    public float foldDodgeOnHitAbove = 8.0f;
    public int foldDashCooldownTicks = 120;
    public int foldDashTelegraphTicks = 10;

    // The Converted
    public int beamTelegraphTicks = 20;
    public int orbBeamTelegraphTicks = 15;
    public int orbBeamIntervalTicks = 70;
    public int lancerBeamIntervalTicks = 50;
    public double beamSpeed = 1.6;
    public int markDurationTicks = 600;
    public int markClearUnseenTicks = 100;
    public int markCooldownTicks = 300;
    public float recoverBelowHealth = 0.30f;
    /**
     * Both this and recoverBelowHealth default to 0.30, and recoverHealSiphoned is 2.5 times
     * recoverHealElsewhere's 0.12.
     */
    public float recoverHealSiphoned = 0.30f;
    public float recoverHealElsewhere = 0.12f;
    public int recoverChannelTicks = 60;
    public int iaidoTelegraphTicks = 16;
    public int iaidoHangTicks = 10;
    public int iaidoCooldownTicks = 200;
    public double iaidoDamage = 10.5;
    public double iaidoRadius = 1.9;
    public int leapTelegraphTicks = 20;
    public int leapFlightTicks = 14;
    public int leapCooldownTicks = 240;
    public double leapDamage = 13.5;
    public double leapRadius = 3.0;
    public int rayChargeTicks = 20;
    public int rayLockTicks = 6;
    public int rayFireTicks = 20;
    /**
     * At the defaults rayFireTicks's 20 spans four lengths of this interval of 5.
     */
    public int rayPulseInterval = 5;
    public int rayCooldownTicks = 240;
    public double rayPulseDamage = 3.0;
    public double rayRange = 24.0;
    public int convergenceTelegraphTicks = 50;
    public int convergenceCooldownTicks = 600;
    public double convergenceDamage = 12.0;
    public double convergenceFormationRadius = 9.0;
    public double convergenceBreakDamage = 8.0;
    public int convergenceSightGraceTicks = 10;
    public int convergenceStaggerTicks = 30;

    // The Last Light
    public float lastLightBelowHealth = 0.5f;
    public double lastLightSpeedBonus = 0.25;
    public double lastLightCooldownFactor = 0.6;

    // The Forge
    public int forgeAssembleTicks = 30;
    public int forgeWakeTicks = 30;
    public int forgeTransformTicks = 56;
    public int forgePowerDownTicks = 24;

    // The four same-item sets
    public double lightSpeedPerPiece = 0.025;
    public double lightDetectionPerPiece = 0.05;
    public double heavySlowPerPiece = 0.03;
    public double heavyKnockbackPerPiece = 0.10;
    /**
     * float, while the per-piece values just above it are double. The JSON numbers look alike, so
     * the file gives no hint of which fields lose precision on reading.
     */
    public float heavyFadingPerPiece = 0.075f;
    public float salvagersTwoPieceFadingResistance = 0.15f;
    public float spirewardenTwoPieceReduction = 0.20f;
    public int spirewardenHaloCooldown = 400;

    // Vessel refraction
    public float kilnRefraction = 0.35f;
    public float kilnWardThreshold = 8.0f;
    public float kilnWardShare = 0.5f;
    public int kilnWardCharges = 3;
    public int kilnWardRegrow = 160;

    // Tapped haul
    public int pryCacheCooldownTicks = 20;
    public int pryHullCooldownTicks = 10;

    // Geowright's Point
    public double surveyRange = 160.0;
    public double surveyConeDegrees = 18.0;

    // The Fold
    public int foldTapTicks = 6;
    /**
     * The pull and push graces share the default 2, as do the two cooldowns below them at 20. Each
     * pair is separate keys, so editing one leaves its partner unchanged.
     */
    public int foldPullGrace = 2;
    public int foldPushGrace = 2;
    public int foldPullCooldown = 20;
    public int foldPushCooldown = 20;
    public double foldReach = 16.0;
    public double foldPullStop = 2.0;
    public double foldPushDistance = 6.0;
    public int foldPullTicks = 8;
    public int foldPushTicks = 6;
    // The Fold's crush and the Sense.
    public int foldCrushChargeTicks = 24;
    public int foldCrushGrace = 14;
    public int foldCrushQuickGrace = 6;
    /**
     * At the defaults this 900 is fifteen times foldCrushQuickCooldown's 60, and
     * foldCrushQuickDamage's 6.0 below is half of foldCrushDamage's 12.0.
     */
    public int foldCrushCooldown = 900;
    public int foldCrushQuickCooldown = 60;
    public double foldCrushReach = 20.0;
    public double foldCrushLaunchSpeed = 1.30;
    public double foldCrushBoulderSpread = 3.2;
    public float foldCrushKickDamage = 4.0f;
    public float foldCrushDamage = 12.0f;
    public float foldCrushQuickDamage = 6.0f;
    public int foldSenseHoldTicks = 20;
    public int foldSenseGrace = 6;
    public int foldSenseCooldown = 260;
    public int foldSenseTicks = 200;
    /**
     * At the defaults, three pulses with foldSensePulseGap's 20 between them add up to 60, well
     * below foldSenseTicks's 200. load() checks none of these against each other.
     */
    public int foldSensePulses = 3;
    public int foldSensePulseGap = 20;
    public double foldSenseRadius = 24.0;
    public double foldSenseRippleSpeed = 0.30;
    public double foldPunchDamage = 6.0;
    public double foldPunchSpeed = 1.80;
    public double foldPunchKnockback = 0.50;
    public double foldExposedBonus = 0.20;
    public double foldExposedBossBonus = 0.10;

    // The River Keeper.
    public double priestHealth = 30.0;
    public double priestArmor = 4.0;
    public double priestSpeed = 0.26;
    public double priestSwingDamage = 8.0;
    public double priestSwingKnockback = 1.2;
    public double priestSwingReach = 3.6;
    public int priestSwingCooldown = 50;
    public double priestWardRange = 12.0;
    public int priestWardHits = 3;
    public int priestWardDuration = 400;
    public int priestWardCooldown = 300;
    public int priestWardBreakStagger = 20;
    public double priestChantRange = 8.0;
    public double priestChantStartHealth = 0.6;
    public double priestChantMinFoeDistance = 4.0;
    public double priestChantHeal = 2.0;
    public int priestChantPulse = 20;
    public int priestChantMaxTicks = 120;
    public int priestChantBreakStagger = 40;
    public int priestChantCooldown = 400;
    public double priestWaltzDamage3 = 14.0;
    /**
     * The suffixed pair defaults to 14.0 for the 3 variant and 9.0 for the 2 variant, so the
     * larger suffix carries the larger default.
     */
    public double priestWaltzDamage2 = 9.0;
    public double priestWaltzArcDamage = 4.0;
    public double priestWaltzShield = 0.5;
    public double priestWaltzHeal = 1.0;
    public double priestWaltzRange = 10.0;
    public int priestWaltzOpening = 100;
    public int priestWaltzCooldown = 600;
    public int priestWaltzPaneTicks = 300;

    // The Coiled Sentinel.
    public double sentinelHealth = 26.0;
    public double sentinelArmor = 6.0;
    public double sentinelFlySpeed = 0.35;
    public double sentinelHoverDistance = 7.0;
    public double sentinelLanceDamage = 7.0;
    public double sentinelLanceRange = 20.0;
    public double sentinelVentDamageTaken = 1.5;
    public int sentinelLanceCooldown = 70;
    public double sentinelSweepDamage = 5.0;
    public double sentinelSweepLength = 10.0;
    public double sentinelSweepRange = 12.0;
    public int sentinelSweepCooldown = 90;
    public double sentinelTossDamage = 6.0;
    public double sentinelTossRange = 14.0;
    public double sentinelBareEyeDamageTaken = 2.0;
    public int sentinelTossCooldown = 100;
    public double sentinelSlamDamage = 9.0;
    public double sentinelSlamRadius = 1.8;
    public double sentinelSlamTrigger = 3.5;
    public int sentinelSlamCooldown = 120;
    public double sentinelJugglePassDamage = 5.0;
    public double sentinelJuggleDamage3 = 12.0;
    /**
     * Mirrors the pattern of the suffixed pair above: sentinelJuggleDamage3 defaults to 12.0 and
     * this 2 variant to 8.0.
     */
    public double sentinelJuggleDamage2 = 8.0;
    public double sentinelJuggleRange = 12.0;
    public int sentinelJuggleOpening = 100;
    public int sentinelJuggleCooldown = 600;

    // The Bore.
    public double boreHealth = 10.0;
    public double boreFlySpeed = 0.50;
    public double boreDartLength = 8.0;
    public double boreDartDamage = 5.0;
    public double boreScatterTrigger = 4.0;
    public double boreScatterDamageTaken = 1.5;
    public int boreDartCooldown = 60;
    public double boreRouse = 14.0;
    public double boreAugerRange = 14.0;
    public double boreAugerGather = 10.0;
    public double boreAugerBlocksPerMember = 3.0;
    public double boreAugerDamagePerMember = 2.0;
    public int boreAugerCooldown = 300;

    // The Moon Marshal.
    public double marshalHealth = 220.0;
    public double marshalSpeed = 0.32;
    public double marshalLunge = 5.0;
    public double marshalPierceDamage = 6.0;
    public double marshalBeamDamage = 4.0;
    public double marshalLaunch = 1.3;
    public double marshalReboundDamage = 6.0;
    public double marshalDrawDamage = 7.0;
    public double marshalFlurryDamage = 4.0;
    public double marshalFlurryLastDamage = 5.0;
    public double marshalSpinDamage = 8.0;
    public double marshalRiposteDamage = 6.0;
    public double marshalStepDamage = 4.0;
    public double marshalPhaseDamage = 3.0;
    public double marshalOpenDamageTaken = 1.5;
    public int marshalResetTicks = 200;
    public int marshalBlinkCooldown = 60;
    public int marshalMoonriseCooldown = 220;
    public int marshalDrawCooldown = 120;
    public int marshalFlurryCooldown = 110;
    public int marshalRiposteCooldown = 240;
    public int marshalStepCooldown = 140;
    public int marshalPhasesCooldown = 260;

    // The Echo Wolf.
    public double echoWolfHealth = 20.0;
    public double echoWolfSpeed = 0.30;
    public double echoLightReach = 4.5;
    public double echoLungeReach = 8.0;
    public double echoLungeDamage = 6.0;
    public double echoEchoDamage = 4.0;
    public double echoHowlWashPer = 0.22;
    public double echoHowlRadius = 20.0;
    public double echoGrazerHealth = 10.0;
    public double echoWailRange = 32.0;
    public int echoLightFlinch = 10;
    public int echoFleeTicks = 40;
    public int echoLungeCooldown = 70;
    public int echoHowlCooldown = 400;
    public int echoHowlTicks = 40;

    // The Weight of Tithes.
    public double titheHealth = 250.0;
    public double titheSpeed = 0.16;
    public double titheRing = 10.0;
    public double titheSweepDamage = 9.0;
    public double titheSlamDamage = 12.0;
    public double titheSlamRingDamage = 5.0;
    public double titheSlamRadius = 3.5;
    public double titheDiveDamage = 14.0;
    public double titheDiveLaunch = 1.0;
    public double titheDiveRadius = 3.5;
    public double titheBodyFrom = 4.6;
    public double titheDrillTaken = 0.35;
    public double titheDrillBacklashChance = 0.30;
    public double titheDrillBacklash = 4.0;
    public double titheDrillFling = 0.5;
    public int titheDrainRadius = 17;
    public int titheDrainStep = 10;
    public int titheDrainSeed = 2;
    public int titheMirrorNeed = 3;
    public int titheVentTicks = 160;
    public int titheTearDelay = 12;
    public int titheTearStagger = 60;
    public int titheMirrorsKnocked = 2;
    public double titheDrainSpread = 0.06;
    public double titheDrainSpread2 = 0.10;
    public double titheGreyHeal = 1.0;
    public double titheGreyHaste = 0.75;
    public double titheGreyTaken = 0.8;
    public double titheTearDamage = 30.0;
    public float titheDrainFading = 5.0f;
    public double titheLastStand = 0.15;
    public double titheMoonHeight = 7.5;
    public double titheLastMark = 4.5;
    public double titheLastNear = 4.0;
    public double titheLastFar = 12.0;
    public double titheLastNearDamage = 16.0;
    public double titheLastFarDamage = 8.0;
    public double titheLastLaunch = 1.0;
    public int titheLastWind = 120;
    public int titheLastWindAgain = 100;
    public int titheCrashTicks = 200;
    public int titheUltFirst = 600;
    public int titheUltCooldown = 900;
    public int titheUltCogTicks = 300;
    public double titheCogRing = 11.5;
    public double titheUltPassDamage = 2.0;
    public double titheUltLaunchDamage = 6.0;
    public double titheUltLaunch = 1.5;
    public double titheStallTaken = 1.5;
    /**
     * The only array field. Gson builds a new array sized from the JSON array, so the file can
     * change how many speeds there are as well as their values, and an empty JSON array gives a
     * zero-length array. The defaults are four ascending values, from 0.05 to 0.38.
     */
    public double[] titheCogSpeeds = {0.05, 0.12, 0.22, 0.38};
    public int titheResetTicks = 300;
    public int titheSweepCooldown = 90;
    public int titheSlamCooldown = 120;
    public int titheDiveCooldown = 220;
    public int titheDiveTremor = 30;
    /**
     * Named for the marshal but declared among the tithe values. Keys are matched by name when
     * reading, so where a field sits in the class has no effect on how it loads.
     */
    public int marshalCallCount = 2;
    public int marshalCallCap = 4;

    // Knight of the Last Vow.
    public double vowHealth = 40.0;
    public double vowArmor = 10.0;
    public double vowSpeed = 0.22;
    public double vowWake = 12.0;
    public double vowPikeReach = 5.5;
    public double vowPikeDamage = 7.0;
    public double vowBashDamage = 5.0;
    public double vowBashKnockback = 1.4;
    public double vowReelDamageTaken = 1.5;
    public double vowWallShovePer = 1.0;
    public double vowWallJabDamage = 4.0;
    public double vowWallSpeed = 0.07;
    public int vowResetTicks = 200;
    public int vowPikeCooldown = 70;
    public int vowBashCooldown = 90;
    public int vowBraceTicks = 60;
    public int vowBraceCooldown = 160;
    public int vowWallTicks = 100;
    public int vowWallCooldown = 300;

    // The Moon Warden.
    public double wardenHealth = 160.0;
    public double wardenArmor = 12.0;
    public double wardenSpeed = 0.22;
    public double wardenWakeRange = 7.0;

    // The Moon Herald.
    public double heraldHealth = 400.0;
    public double heraldArmor = 10.0;
    public double heraldFlySpeed = 0.45;
    public double heraldAloft = 4.0;
    public double heraldDrift = 3.0;
    public double heraldBarRange = 48.0;
    public double heraldBlastDamage = 8.0;
    public double heraldBlastRange = 15.0;
    public double heraldBlastAngle = 30.0;
    public double heraldBlastShove = 1.6;
    public double heraldSweepDamage = 10.0;
    public double heraldSweepReach = 5.6;
    public double heraldHaloDamage = 6.0;
    public double heraldHaloRange = 10.0;
    public double heraldHaloRadius = 1.4;
    public int heraldAloftTicks = 160;
    public int heraldGroundTicks = 140;
    public int heraldAloftMoves = 3;
    public int heraldPinTicks = 80;
    public int heraldPinImmuneTicks = 240;
    public double heraldPhase2FlySpeed = 0.55;
    public double heraldSpokeDamage = 10.0;
    public double heraldSpokeWidth = 1.1;
    public double heraldSummonsHeight = 5.5;
    public double heraldBeamDamage = 3.0;
    public double heraldSummonsSlam = 4.0;
    public int heraldPhase2AloftMoves = 4;
    public int heraldPhase2RestAloft = 7;
    public int heraldPhase2RestGround = 3;
    public int heraldProclaimEvery = 400;
    public int heraldWindedTicks = 60;
    public int heraldSummonsEvery = 900;
    public int heraldSummonsFirst = 160;
    public double heraldLastStand = 0.15;
    public double heraldClarionDamage = 6.0;
    public double heraldClarionBreak = 15.0;
    public int heraldClarionStun = 60;
    public double heraldFoldFar = 10.0;
    public double heraldBlastLead = 0.5;
    public double heraldFollowHeight = 24.0;
    public double heraldHitCap = 0.10;
    public int heraldFoldUnseen = 30;
    public int heraldFoldCooldown = 100;
    public int heraldDecoyTicks = 60;
    public double wardenChopDamage = 8.0;
    public double wardenSweepDamage = 7.0;
    public double wardenCrashDamage = 10.0;
    public double wardenComboRange = 3.5;
    public int wardenComboCooldown = 60;
    public double wardenTollDamage = 6.0;
    public double wardenTollRadius = 12.0;
    public double wardenTollRange = 14.0;
    public int wardenTollCooldown = 200;
    public int wardenTollScouts = 2;
    public int wardenMaxScouts = 4;
    public double wardenDropDamage = 4.0;
    public double wardenPoundDamage = 3.0;
    public double wardenDropRange = 10.0;
    public int wardenCageTicks = 100;
    public int wardenCageHits = 3;
    public int wardenDropCooldown = 300;
    public double wardenBrigadeRange = 12.0;
    public int wardenBrigadeOpening = 300;
    public int wardenBrigadeCooldown = 600;

    // The throw family.
    public int anchorSpikeCount = 3;
    public int anchorThrowGrace = 2;
    public int anchorSnapGrace = 4;
    public double anchorRange = 24.0;
    public double anchorSpeed = 2.5;
    public double anchorHitDamage = 4.0;
    public int anchorPinTicks = 70;
    /**
     * At the defaults the boss pin of 20 is under a third of anchorPinTicks's 70.
     */
    public int anchorPinBossTicks = 20;
    public int anchorAnchorTicks = 900;
    public int anchorPadTicks = 160;
    public int anchorSnapRange = 64;
    public int anchorThrowCooldown = 8;
    public int anchorSnapCooldown = 40;
    public double anchorJabDamage = 5.0;
    public double anchorJabSpeed = 1.6;
    public double tetherRange = 24.0;
    public double tetherReel = 0.25;
    public double tetherMinLength = 1.5;
    public double tetherLinkPull = 0.12;
    public double tetherYank = 1.3;
    public double tetherYankWidth = 1.0;
    public int tetherSwingGrace = 1;
    public int tetherLinkGrace = 2;
    public int tetherLinkTicks = 200;
    public int tetherPendingTicks = 200;
    public int tetherCooldown = 6;

    // Companions.
    public double spriteHealth = 10.0;
    /**
     * At the defaults this 100 is four times spriteGracePerRaw's 25, while the salvaged pair below
     * (200 and 40) comes to five.
     */
    public int spriteGraceMax = 100;
    public int spriteGraceDrainTicks = 600;
    public int spriteGracePerRaw = 25;
    public int spriteSeekRadius = 12;
    public int spriteLight = 13;
    public double spriteFollowDistance = 3.5;
    public double spriteTeleportDistance = 24.0;
    public double salvagedHealth = 30.0;
    public double salvagedArmor = 6.0;
    /**
     * The salvaged grace defaults are double the sprite's maximum and 1.6 times its per-raw
     * amount: 200 against 100, and 40 against 25.
     */
    public int salvagedGraceMax = 200;
    public int salvagedGraceDrainTicks = 400;
    public int salvagedGracePerRaw = 40;
    public double salvagedTeleportDistance = 24.0;
    public double salvagedLanceDamage = 6.0;
    public double salvagedLanceRange = 16.0;
    public double salvagedGuardRadius = 12.0;
    public int salvagedLanceRest = 14;
    public double choirBellReach = 32.0;
    public int choirBellCooldown = 10;
    public int choirBellFocusTicks = 200;
    public int salvagedHoldDrainTicks = 200;
    public int litanyColumnHeight = 160;
    public int litanyColumnLight = 6;
    public double litanyColumnRise = 0.36;
    public double litanyColumnRiseFast = 0.6;
    public double litanyColumnSink = 0.45;
    public int foldGateLightGrace = 10;
    public int foldGateWait = 20;
    public int foldGateMaxSize = 21;
    public double driftingSegmentRise = 2.5;
    public int anchorSegmentPinTicks = 400;

    // The chime family.
    public double ringThrowDamage = 7.0;
    public double ringThrowSpeed = 1.3;
    public double ringRange = 22.0;
    public int ringBounces = 2;
    public double ringRecallDamage = 5.0;
    public int ringChoralShards = 8;
    public double ringChoralDamage = 4.0;
    public double ringChoralRange = 10.0;
    public double ringLanceDamage = 3.0;
    public double ringLanceRange = 12.0;
    public int ringLanceTicks = 40;

    // The bellfounders' weapons.
    public double clarionDamage = 9.0;
    public double clarionAttackSpeed = 1.4;
    public double clarionReach = 0.75;
    public double titheDamage = 13.0;
    public double titheAttackSpeed = 0.8;
    public double titheReach = 0.5;
    public int titheSpiralMax = 100;
    public int titheSpiralHit = 5;
    public int titheAwakenStrikes = 100;
    public double prismEdgeDamage = 11.0;
    public double prismEdgeAttackSpeed = 1.0;
    public double prismEdgeReach = 0.75;
    public double prismRayRange = 6.0;
    public double prismRayAngle = 20.0;
    public double prismRayDamage = 4.0;
    public int prismColourMax = 100;
    public int prismColourBlow = 4;
    public int prismColourRay = 3;
    public int prismSegmentsCost = 34;
    public double prismArchRange = 9.0;
    public double prismArchHeight = 4.0;
    public double prismArchWidth = 1.8;
    public double prismArchDamage = 7.0;
    public double prismEdgeRingRadius = 4.5;
    public int prismSegmentsCooldown = 20;

    // Caught in the Crescendo.
    public int prismResonanceMax = 100;
    public int prismResonanceBlow = 1;
    public int prismResonanceRay = 2;
    public int prismResonanceArch = 4;
    public int prismAwakenStrikes = 100;
    public int prismResonanceBeam = 1;
    public int prismResonanceCaught = 12;
    public double prismCaughtTaken = 0.5;
    public double prismCaughtRayDamage = 1.5;
    public double prismCaughtRayRange = 1.6;
    public double prismCrescendoRadius = 10.0;
    public double prismCrescendoSlash = 6.0;
    public double prismCrescendoSlashSplash = 2.5;
    public double prismCrescendoBurst = 24.0;
    public double prismCrescendoBurstSplash = 8.0;
    /**
     * 1.0 / 6.0 is evaluated at compile time to 0.16666666666666666, and that full decimal is what
     * the write-back stores. Editing the file to 0.1667 replaces it with that rounded value, which
     * later write-backs keep.
     */
    public double prismCrescendoBossShare = 1.0 / 6.0;
    public double prismCrescendoArc = 1.8;
    public double prismCrescendoShatterRadius = 4.5;
    public double prismSpectrumDamage = 4.0;
    public double prismSpectrumRayAngle = 32.0;
    public int prismSpectrumTicks = 300;
    public double mimicRiftDamage = 2.5;
    public double mimicRiftBurstDamage = 4.0;

    // The Hammer of Tithes.
    public int titheHammerWindup = 8;
    public int titheHammerSpikes = 6;
    public int titheHammerCooldown = 40;
    public int titheSpiralHammer = 3;
    public double titheHammerDamage = 8.0;
    public double titheHammerReach = 2.5;
    public double titheHammerSpikeDamage = 4.0;
    public double titheHammerSpikeRange = 10.0;

    // The Foundry Suit and the reaction rings.
    public int titheSuitAssemble = 40;
    public int titheSuitDrainTicks = 600;
    public int titheSuitApart = 16;
    public int titheSuitDiveCost = 15;
    public int titheSuitDiveBore = 10;
    public int titheSuitDiveMax = 80;
    public int titheSuitDiveBeam = 10;
    public int titheSuitDiveCooldown = 60;
    public double titheSuitDiveSpeed = 0.50;
    public double titheSuitDiveStep = 2.05;
    public double titheSuitDiveDamage = 8.0;
    public double titheSuitDiveRadius = 3.0;
    public double titheSuitDiveLaunch = 0.55;
    public int titheMomentumGap = 60;
    public int titheMomentumStacks = 4;
    public int titheOverdriveTicks = 200;
    public double titheMomentumDamage = 1.0;
    /**
     * Same compile-time division as the sixth shares: 1.0 / 3.0 is stored and written back as
     * 0.3333333333333333.
     */
    public double titheOverflowSpiral = 1.0 / 3.0;
    public double titheOverdriveSpeed = 0.20;
    public double titheOverdriveAttackSpeed = 0.25;
    public double foundryBeltPush = 0.28;

    // The Prism Chorus.
    public double prismHealth = 30.0;
    public double prismFlySpeed = 0.30;
    public double prismRouse = 16.0;
    public double prismReformHealth = 0.5;
    public double prismBlowLength = 6.0;
    public double prismBlowHalfAngle = 25.0;
    public double prismBlowDamage = 4.0;
    public double prismSlamLength = 6.0;
    public double prismSlamDamage = 5.0;
    public double prismLightTaken = 2.0;
    public int prismBlowFireTicks = 20;
    public int prismBlowCooldown = 100;
    public int prismSlamCooldown = 120;
    public int prismRingCooldown = 400;
    public int prismHeartWave = 2;
    public double prismRingRange = 10.0;
    public double prismRingGather = 12.0;
    public double prismRingRadius = 4.5;
    public double prismRingDamagePerMember = 1.0;

    // The Mimic Court.
    public double mimicHealth = 24.0;
    public double mimicDamage = 4.0;
    public double mimicWake = 8.0;
    public double mimicHallGather = 12.0;
    public double mimicHallRadius = 4.0;
    public double mimicHallBeamHeight = 1.55;
    public double mimicHallDamage = 5.0;
    public int mimicStepCooldown = 160;
    public int mimicHallCooldown = 400;

    /**
     * Separated from the mimic values above by a blank line, but part of the same flat object. The
     * JSON has no sections, so section comments and spacing here leave no trace in the file.
     */
    public double mimicCatchRange = 24.0;
    public double mimicMirrorReach = 14.0;
    public double mimicLullabyRadius = 6.0;
    public double mimicLullabyDamage = 4.0;
    public double mimicRequiemDamage = 3.0;
    public double mimicOrreryDamage = 3.0;
    public double mimicOrrerySunDamage = 5.0;
    public int mimicMirrorDelay = 60;
    public int mimicMirrorCooldown = 400;

    // The Separatist Court.
    public int cleaverCoolDelay = 100;
    public int cleaverHeatPerHit = 20;
    public int cleaverHeatPerMove = 10;
    public int cleaverCleaveCooldown = 100;
    public int cleaverSpinCooldown = 160;
    public int cleaverQuenchCooldown = 200;
    public int cleaverLeapCooldown = 280;
    public double cleaverCleaveLength = 6.0;
    public double cleaverCleaveDamage = 8.0;
    public double cleaverSpinRadius = 3.0;
    public double cleaverSpinRadiusCharged = 2.0;
    public double cleaverSpinDamage = 6.0;
    public double cleaverSpinDamageCharged = 6.0;
    public double cleaverQuenchRadius = 2.0;
    public double cleaverQuenchRadiusHot = 6.0;
    public double cleaverQuenchDamage = 4.0;
    public double cleaverQuenchDamageHot = 10.0;
    public double cleaverLeapRange = 10.0;
    public double cleaverLeapRadius = 3.5;
    public double cleaverLeapDamage = 14.0;
    public double cleaverBurstRadius = 2.5;
    public double cleaverBurstDamage = 6.0;

    /**
     * The mimicsMirror keys differ from the mimicMirror keys above by one letter, and each is its
     * own JSON key. A file edit to one spelling leaves the other at its default.
     */
    public int mimicsMirrorImageTicks = 600;
    public int mimicsMirrorCooldown = 30;
    public int mimicsMirrorGrace = 2;
    public double mimicsMirrorMaxDamage = 20.0;

    // The Seven Dawns armour line.
    public double turretRange = 24.0;
    public double turretLanceDamage = 6.0;
    public double turretGlassDamagePerMember = 1.4;
    public double turretGlassRadiusPerMember = 0.5;
    public double turretGlassSpeedPerMember = 0.03;
    public int turretLanceCooldown = 50;
    public int turretCracks = 2;
    public int turretGlassCooldown = 320;

    // The Binding of the Glasswright.
    public double glasswrightHealth = 500.0;
    public double glasswrightSpeed = 0.26;
    public double glasswrightCleaveDamage = 13.0;
    public double glasswrightLineDamage = 2.0;
    public double glasswrightSweepDamage = 10.0;
    public double glasswrightSweepRadius = 6.6;
    public double glasswrightLungeDamage = 11.0;
    public double glasswrightLungeReach = 10.5;
    public double glasswrightFistDamage = 9.0;
    public double glasswrightDartDamage = 4.0;
    public double glasswrightDartSpeed = 0.9;
    public double glasswrightChargeDamage = 12.0;
    public double glasswrightChargeSpeed = 0.55;
    public double glasswrightFeatherDamage = 4.0;
    public double glasswrightFeatherSpeed = 0.8;
    public double glasswrightFallDamage = 16.0;
    public double glasswrightStuckDamageTaken = 1.5;
    public double glasswrightGlideDamage = 10.0;
    public double glasswrightStabDamage = 5.0;
    public double glasswrightRayDamage = 6.0;

    public int glasswrightPause = 16;
    public int glasswrightCleaveCooldown = 60;
    public int glasswrightSweepCooldown = 80;
    public int glasswrightLungeCooldown = 100;
    public int glasswrightFistCooldown = 60;
    public int glasswrightRaysCooldown = 160;
    public int glasswrightChargeCooldown = 140;
    public int glasswrightVolleyCooldown = 120;
    public int glasswrightFallCooldown = 220;
    public int glasswrightGlideCooldown = 180;
    public int glasswrightGrabCooldown = 420;
    public int glasswrightResetTicks = 240;
    /**
     * The three phase-2 factors default to 0.5, 0.6 and 1.3. Like every value here they are loaded
     * without range checks, so a 0 or a negative factor stays as written.
     */
    public double glasswrightPhase2Pause = 0.5;
    public double glasswrightPhase2Cooldowns = 0.6;
    public double glasswrightPhase2Walk = 1.3;
    public double glasswrightChainChance = 0.33;

    public int glasswrightScatterCooldown = 200;
    public int glasswrightStepCooldown = 150;
    public double glasswrightScatterDamage = 8.0;
    public int glasswrightGlassEvery = 300;
    public int glasswrightGlassFirst = 140;
    public int glasswrightNoonfallEvery = 170;
    public int glasswrightNoonfallWarn = 30;
    public double glasswrightGlassSpeed = 0.17;
    public double glasswrightGlassDamage = 3.0;
    public double glasswrightGlassEruptDamage = 8.0;
    public double glasswrightNoonfallDamage = 10.0;
    public double glasswrightNoonfallRadius = 1.8;

    public int glasswrightWardHeight = 12;
    public int glasswrightUltFirst = 300;
    public int glasswrightUltCooldown = 900;
    public int glasswrightUltWindow = 80;

    public int glasswrightClashPrompts = 10;
    /**
     * Defaults to 7 of the 10 in glasswrightClashPrompts. load() does not require this to stay at
     * or below that count.
     */
    public int glasswrightClashToWin = 7;
    public int glasswrightClashRayEvery = 30;
    public double glasswrightClashLeeway = 4.0;
    public double glasswrightClashDamageTaken = 0.4;
    public double glasswrightClashRayDamage = 8.0;
    public double glasswrightHighNoonDamage = 30.0;
    public double glasswrightReflectedShare = 0.10;
    public double glasswrightStunDamageTaken = 1.5;

    // Cooldowns and small numbers.
    public int mirrorwardReflectGrace = 2;
    public int dawnlensGrace = 2;
    public int dawnlensCooldown = 20;
    public int dawnlensRange = 32;
    public int dawnlensPulseTicks = 10;
    public double dawnlensDamage = 6.0;

    // The Foundry Suit.
    public double titheSuitDamageTaken = 0.75;
    public double titheSuitScale = 0.25;
    public double titheSuitArmour = 6.0;
    public double titheSuitSlow = 0.10;
    public double titheSuitReach = 1.0;
    public double titheSuitBurstDamage = 4.0;
    public double titheSuitBurstRadius = 2.5;
    // The Tetrachords: ultimates.
    public int ultimateBossHold = 40;
    public double ultimateRefund = 0.5;
    public double championCoreRing = 1.0;
    /**
     * At the defaults the trip of 6000 is thirty times minerRestTicks's 200.
     */
    public int minerTripTicks = 6000;
    public int minerRestTicks = 200;
    public int minerGrace = 5;
    public int minerRoom = 3;
    public int minerUnloadTicks = 20;
    public double titheUltRange = 24.0;
    public double titheUltDamage = 60.0;
    /**
     * Uses the same compile-time 1.0 / 6.0 as prismCrescendoBossShare, so both default to
     * 0.16666666666666666. They are separate keys, though, and can be edited apart.
     */
    public double titheUltBossShare = 1.0 / 6.0;
    public double titheUltPlanets = 0.30;
    public double titheUltSun = 0.20;
    public double titheUltBurstDamage = 10.0;
    public double titheUltBurstRadius = 4.0;
    public int clarionAwakenHalos = 100;
    public int clarionCallTicks = 20;
    public int clarionDescendTicks = 24;
    public int clarionFormTicks = 400;
    public double clarionFormBonus = 4.0;
    public double clarionHaloDamage = 5.0;
    public int clarionDiveTicks = 4;
    public int clarionHaloReturnTicks = 12;
    public double clarionFinaleDamage = 8.0;
    public double clarionFinaleRange = 24.0;
    public int clarionHeavensCooldown = 240;

    // The Pan-Diapason's notes.
    public int clarionResonanceMax = 100;
    public int clarionResonanceHit = 3;
    public int clarionResonanceHalo = 8;
    public int clarionRaiseTicks = 12;
    public int clarionNoteGap = 3;
    public int clarionEntryTimeout = 600;
    public int clarionPauseTicks = 8;
    public int clarionSparkleTicks = 24;
    public int clarionReplayStep = 6;
    public double clarionRequiemRange = 24.0;
    public double clarionRequiemPierce = 6.0;
    public double clarionRequiemSnap = 10.0;
    public int clarionRequiemBossHold = 40;
    public int clarionRequiemFormTicks = 300;
    public double clarionDirgeDamage = 4.0;
    public int clarionDirgeEvery = 40;
    public double clarionDirgeRadius = 3.0;
    public double clarionDirgeJump = 8.0;
    public double clarionCadenceBonus = 3.0;
    public double clarionHarmonyRange = 12.0;
    public int clarionHarmonyHealTicks = 100;
    public double clarionLullabyRadius = 14.0;
    public double clarionLullabyLurch = 0.35;
    public double clarionLullabyHit = 14.0;
    public int clarionLulledTicks = 200;
    public int clarionLulledBossTicks = 40;
    public double clarionLulledBonus = 8.0;
    public int clarionFanfareGap = 40;
    public double clarionFanfareBonus = 5.0;

    // Spires and bell towers.
    public int spireBellTollTicks = 1200;
    public int spireGuardLeash = 40;
    public int spireGuardCheckTicks = 40;
    public double haloLiftSpeed = 0.45;
    public double haloLiftAccel = 0.025;
    public int haloLiftReach = 256;

    // Pilgrims and patrols.
    public double pilgrimHealth = 20.0;
    public int pilgrimHomeRadius = 8;
    public int pilgrimKeeperRange = 16;
    public int pilgrimWaryTicks = 2400;
    /**
     * The underscore is only Java literal syntax for 24000. The write-back stores plain 24000, and
     * a file needs that plain form, because Gson cannot read 24_000 as a number.
     */
    public int pilgrimRestockTicks = 24_000;
    public int pilgrimChoirRange = 16;
    public int pilgrimDiscRange = 12;
    public int pilgrimCallRange = 48;
    public int pilgrimVoicesPerTick = 4;
    public int pilgrimHumInterval = 130;
    public int pilgrimHymnTicks = 110;
    public int pilgrimHymnCooldown = 240;
    public int scoutSpawnChance = 40;
    public int patrolSpacing = 48;
    public int patrolMin = 1;
    public int patrolMax = 3;

    // The dynamic scout light.
    public int dynamicLightScoutLamp = 7;
    public int dynamicLightScoutCharging = 12;
    public int dynamicLightScoutRecovering = 10;

    // Blooms and animal nudges.
    public int bloomBlocksPerTick = 40;
    public double bloomParticleChance = 0.12;
    public int bloomChimeIntervalTicks = 8;
    public int animalNudgeIntervalTicks = 60;
    public double animalNudgeDistance = 12.0;
    public double animalNudgeSpeed = 1.2;

    // Vessels and grace.
    public int graceCellCapacity = 100;
    public int reinforcedGraceCellCapacity = 250;
    /**
     * With gracePerRawGrace at 25, the three capacities 100, 250 and 400 come to 4, 10 and 16
     * times it at the defaults.
     */
    public int fortifiedGraceCellCapacity = 400;
    public int gracePerRawGrace = 25;

    // Fading.
    public float haloSpeedDraining = 7.0f;
    public float haloSpeedIdle = 1.2f;
    public float fadingMaxExposure = 100.0f;
    /**
     * The stage defaults rise 25, 55, 85, all below fadingMaxExposure's 100. load() does not keep
     * that order or that bound, so a file may reorder them.
     */
    public float fadingStageLight = 25.0f;
    public float fadingStageDeeper = 55.0f;
    public float fadingStageDeep = 85.0f;
    public float fadingRateMild = 1.0f;
    public float fadingRateModerate = 1.6f;
    public float fadingRateSevere = 3.0f;
    public float fadingNearCoreMultiplier = 2.0f;
    public double fadingNearCoreDistance = 8.0;
    public float fadingHeldLightMultiplier = 0.5f;
    public float fadingDecayPerSecond = 0.5f;
    public float fadingVividFoodReduction = 30.0f;
    public float fadingHungerExhaustionPerTick = 0.004f;
    public float fadingDeepDetectionMultiplier = 1.5f;
    /**
     * The only boolean here. The file writes it as true or false, and other JSON forms may fail
     * the read, which keeps the previous object.
     */
    public boolean fadingInCreative = false;

    // Vesper's Plum.
    public float vesperPlumHeal = 4.0f;
    public int vesperPlumRegenTicks = 100;
    public int vesperPlumRegenLevel = 0;
    public int vesperPlumVividTicks = 900;
    public int vesperPlumNutrition = 4;
    public float vesperPlumSaturation = 0.3f;

    // Fading screen wash and volume multipliers per stage.
    public float fadingWashLight = 0.45f;
    /**
     * The wash defaults rise (0.45, 0.65, 0.8) while the volume defaults below fall (0.8, 0.65,
     * 0.5) across the same three stages.
     */
    public float fadingWashDeeper = 0.65f;
    public float fadingWashDeep = 0.8f;
    public float fadingVolumeLight = 0.8f;
    public float fadingVolumeDeeper = 0.65f;
    public float fadingVolumeDeep = 0.5f;

    /** Loads the config from disk into {@link #instance}, if present, then writes it back unless it couldn't be read. */
    public static void load() {
        // When the file is absent the read is skipped and the current object, defaults on a first
        // call, is written straight out, which creates the file. Files.newBufferedWriter does not
        // create missing directories, so a missing config directory ends in the logged write
        // error.
        if (Files.exists(FILE)) {
            // Files.newBufferedReader decodes UTF-8, so bytes that are not valid UTF-8 raise an
            // IOException caught below. try-with-resources closes the reader before the write-back
            // reopens the same path.
            try (Reader reader = Files.newBufferedReader(FILE)) {
                // Gson builds the object through the class's implicit no-arg constructor, so the
                // field initializers run first and only keys present in the file overwrite them.
                // Unknown keys are skipped. For example, a file holding just {"pylonPatrolMax": 6}
                // gives 6 there and defaults everywhere else, and the write-back then restores
                // every key.
                MelrovexConfig loaded = GSON.fromJson(reader, MelrovexConfig.class);
                // fromJson returns null for an empty file or a bare null. In that case the current
                // object stays, and the write below fills the file with its values.
                if (loaded != null) {
                    // Assigned only after a complete parse, so an error partway through never
                    // leaves a mix of old and new values in the shared object.
                    instance = loaded;
                }
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught too, because Gson reports syntax errors and type
                // mismatches unchecked. For example, "pylonPatrolMin": "three" fails the whole
                // read.
                Melrovex.LOGGER.error("Couldn't read {}; using defaults.", FILE, e);
                // Returning here skips the write-back, so an unreadable file is left exactly as it
                // was instead of being replaced. instance keeps its previous value, which is the
                // defaults only on the first call.
                return;
            }
        }
        // Files.newBufferedWriter truncates the existing file before writing. The output therefore
        // holds only the current object's fields, and any unknown keys that were read are gone.
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            // Serializes every non-static field of the current object, including fields the file
            // lacked, which is how an older file gains newly added keys.
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            // A write failure is only logged. instance already holds what was read, so the session
            // goes on with the loaded values even if the file was not updated.
            Melrovex.LOGGER.error("Couldn't write {}.", FILE, e);
        }
    }
}
