package wc.proxy;

/**
 * 
 * enumeration of protection levels
 */
public enum ProtectionLevel {
    /**
     * Ordinals 0 to 2 follow this declaration order, so reordering changes any value kept by
     * ordinal.
     */
    Off, 
    Moderate,
    Strict
}
