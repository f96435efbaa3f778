// Stand-in for Fabric Loader's EnvType (not served here): only what Melrovex names.
package net.fabricmc.api;

/** The physical side a class or member belongs to. */
public enum EnvType {
    CLIENT,
    SERVER
}
