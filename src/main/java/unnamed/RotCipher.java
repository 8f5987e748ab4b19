/*
 * Provides two character rotations over byte values. rot13 and rot13Alt shift ASCII letters by 13
 * within their case, and rotatePrintable and rotatePrintableAlt shift each byte from 32 to 125 by
 * 47 within that 94-value range. Each rotation is its own inverse, so passing one method's output
 * to its partner restores the input. main prints that round trip and then the encoded form.
 */
package unnamed;

public class RotCipher {

    private static final String logCategory = "utilEncrypt";

    public static final int HALF_ALPHABET = 13;

    private static final int ROT_SHIFT = 13;

    private static final int UPPER_A = 65;
    private static final int UPPER_Z = 90;

    private static final int LOWER_A = 97;
    private static final int LOWER_Z = 122;

    public static final int PRINTABLE_SHIFT = 47;
    private static final int PRINTABLE_SHIFT_ALT = 47;

    private static final int PRINTABLE_MIN = 32;
    private static final int PRINTABLE_MAX = 125;

    public static void main(String[] args) {

        // With exactly one argument the letter rotation is shown; otherwise the second argument
        // goes through the printable rotation.
        if (args.length == 1) {
            System.out.print(rot13Alt(rot13(args[0])));
            System.out.print("->");
            System.out.println(rot13(args[0]));
        } else {
            DateFormatter2.parseInt(-1, (args[0]));

            System.out.print(rotatePrintableAlt(rotatePrintable(args[1])));
            System.out.print("->");
            System.out.println(rotatePrintable(args[1]));
        }
    }

    public static String rot13(String str) {

        byte[] inBytes = str.getBytes();
        StringBuffer outString = new StringBuffer();

        int outByte = 0;
        // Bytes outside both letter ranges, such as digits and punctuation, are copied unchanged.
        for (int i = 0; i < str.length(); i++) {

            outByte = (int) inBytes[i];

            if ((outByte >= UPPER_A) & (outByte <= UPPER_Z)) {
                outByte = rotateLetter(outByte);
            } else if ((outByte >= LOWER_A) & (outByte <= LOWER_Z)) {
                // Lowercase letters are rotated as their uppercase form and then lowered again, so
                // 'a' becomes 'n'.
                outByte = (int) Character.toLowerCase((char) rotateLetter(Character.toUpperCase((char) outByte)));
            }

            inBytes[i] = (byte) outByte;
        }

        outString.append(new String(inBytes));

        return outString.toString();
    }

    public static String rotatePrintable(String str) {

        byte[] inBytes = str.getBytes();
        StringBuffer outString = new StringBuffer();

        int outByte = 0;
        for (int i = 0; i < str.length(); i++) {

            outByte = (int) inBytes[i];

            // Bytes below 32 or above 125, including control characters, pass through unchanged.
            if ((outByte >= PRINTABLE_MIN) & (outByte <= PRINTABLE_MAX)) {
                outByte = rotatePrintableChar(outByte);
            }

            inBytes[i] = (byte) outByte;
        }

        outString.append(new String(inBytes));

        return outString.toString();
    }

    public static String rot13Alt(String str) {

        byte[] inBytes = str.getBytes();
        StringBuffer outString = new StringBuffer();

        int outByte = 0;
        for (int i = 0; i < str.length(); i++) {

            outByte = (int) inBytes[i];

            if ((outByte >= UPPER_A) & (outByte <= UPPER_Z)) {
                outByte = rotateLetter(outByte);
            } else if ((outByte >= LOWER_A) & (outByte <= LOWER_Z)) {
                outByte = (int) Character.toLowerCase((char) rotateLetter(Character.toUpperCase((char) outByte)));
            }

            inBytes[i] = (byte) outByte;
        }

        outString.append(new String(inBytes));

        return outString.toString();
    }

    public static String rotatePrintableAlt(String str) {

        byte[] inBytes = str.getBytes();
        StringBuffer outString = new StringBuffer();

        int outByte = 0;
        for (int i = 0; i < str.length(); i++) {

            outByte = (int) inBytes[i];

            if ((outByte >= PRINTABLE_MIN) & (outByte <= PRINTABLE_MAX)) {
                outByte = rotatePrintableChar(outByte);
            }

            inBytes[i] = (byte) outByte;
        }

        outString.append(new String(inBytes));

        return outString.toString();
    }

    private static int rotateLetter(int thisByte) {

        int rtnval = thisByte + ROT_SHIFT;

        if (rtnval > UPPER_Z) {
            // Wraps past 'Z': for 'N' (78), 78 + 13 = 91, and 65 + 91 % 90 - 1 = 65, which is 'A'.
            // In general, any sum from 91 to 103 drops by 26.
            rtnval = ((UPPER_A + (rtnval % UPPER_Z)) - 1);
        }

        return rtnval;
    }

    private static int rotatePrintableChar(int thisByte) {

        int rtnval = thisByte + PRINTABLE_SHIFT_ALT;

        if (rtnval > PRINTABLE_MAX) {
            // Wraps inside 32..125: for 100, 100 + 47 = 147, and 32 + 147 % 125 - 1 = 53. Any sum
            // from 126 to 172 drops by 94, and since 47 is half of 94, applying the rotation twice
            // returns the starting byte.
            rtnval = ((PRINTABLE_MIN + (rtnval % PRINTABLE_MAX)) - 1);
        }

        return rtnval;
    }

}
