package com.melrovex.device;

/**
 * Marks an item as a worn fold device.
 */
public interface WornDevice {
}
