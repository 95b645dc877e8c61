/*
 * Holds one resource id; the test expects it to resolve to the string "0".
 */
package D;

public final class a_2 {
    public static final int b = 0x7f020000;
}
