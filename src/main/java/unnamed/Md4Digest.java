package unnamed;

/**
 * The MD4 message digest (RFC 1320), which NTLM uses for the hash of the password.
 */
public class Md4Digest extends DigestBase {

    private int[] state;
    /**
     * Scratch space for the 16 words of the current block. Every processBlock refills it, so clone
     * does not copy it.
     */
    private final int[] x = new int[16];

    public Md4Digest() {
        super("MD4", 16, 64);
    }

    @Override
    public void init() {
        state = new int[] { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
    }

    @Override
    public Object clone() {
        Md4Digest copy = new Md4Digest();
        copy.state = state.clone();
        copy.byteCount = byteCount;
        copy.buffer = buffer.clone();
        return copy;
    }

    /**
     * A 1 bit, zeros up to 56 bytes of the last block, then the message length in bits, low byte
     * first.
     */
    @Override
    public byte[] padding() {
        int used = (int) (byteCount % 64);
        // Pads to 56 mod 64 so the 8 length bytes end a block. For example, used 60 gives 60 pad
        // bytes, 68 in all, ending at byte 128.
        int padLength = (used < 56) ? (56 - used) : (120 - used);
        byte[] pad = new byte[padLength + 8];
        pad[0] = (byte) 0x80;
        long bits = byteCount << 3;
        for (int i = 0; i < 8; i++) {
            pad[padLength + i] = (byte) (bits >>> (8 * i));
        }
        return pad;
    }

    @Override
    public void processBlock(byte[] in, int idx) {
        for (int i = 0; i < 16; i++) {
            int p = idx + 4 * i;
            // Words are read low byte first, as MD4 requires.
            x[i] = (in[p] & 0xff) | ((in[p + 1] & 0xff) << 8) | ((in[p + 2] & 0xff) << 16) | ((in[p + 3] & 0xff) << 24);
        }
        int a = state[0], b = state[1], c = state[2], d = state[3];

        final int[] s1 = { 3, 7, 11, 19 };
        for (int i = 0; i < 16; i++) {
            int t = a + ((b & c) | (~b & d)) + x[i];
            // The registers shift by one each step, so after 16 steps every value is back in its
            // own variable.
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s1[i % 4]);
        }
        final int[] s2 = { 3, 5, 9, 13 };
        for (int i = 0; i < 16; i++) {
            // Reads x in column order: 0, 4, 8, 12, 1, 5, 9, 13 and so on.
            int k = (i % 4) * 4 + i / 4;
            int t = a + ((b & c) | (b & d) | (c & d)) + x[k] + 0x5a827999;
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s2[i % 4]);
        }
        final int[] s3 = { 3, 9, 11, 15 };
        final int[] order = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
        for (int i = 0; i < 16; i++) {
            int t = a + (b ^ c ^ d) + x[order[i]] + 0x6ed9eba1;
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s3[i % 4]);
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    @Override
    public byte[] finish() {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
        }
        return out;
    }

    @Override
    public boolean isFixedOutput() {
        return true;
    }
}
