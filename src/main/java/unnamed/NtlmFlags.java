package unnamed;

/**
 * The 32 negotiate flags of an NTLM message, kept as one int: setValue replaces the whole value,
 * setFlag sets the bits of the given mask, isFlagSet tests one bit by its index (0 is the lowest).
 */
public class NtlmFlags {

    private int value;

    public NtlmFlags() {
        this(0);
    }

    public NtlmFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setFlag(int mask) {
        // OR only adds bits and never clears one; use setValue to drop flags.
        this.value |= mask;
    }

    public boolean isFlagSet(int bit) {
        // The bit index should be 0 to 31; Java uses only the low five bits of a shift count, so
        // 32 tests bit 0.
        return (value & (1 << bit)) != 0;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(value);
    }

    /**
     * Replaces the whole value with the given mask.
     */
    public void setFlagMask(int mask) {
        setValue(mask);
    }
}
