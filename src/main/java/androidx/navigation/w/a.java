/*
 * Declares five static int arrays, filled in the static block, each followed by a run of int
 * constants. Each constant's value equals a position in the array declared just before it: b to j
 * run 0 to 8 over the nine entries of a, l to o run 0 to 3 over k, u is 0 for t, and w and x are 0
 * and 1 for v. The run for p starts at 1, so no constant names its position 0.
 */
package androidx.navigation.w;

public final class a {

    public static final int     a[];
    public static final int     b = 0;
    public static final int     c = 1;
    public static final int     d = 2;
    public static final int     e = 3;
    public static final int     f = 4;
    public static final int     g = 5;
    public static final int     h = 6;
    public static final int     i = 7;
    public static final int     j = 8;
    public static final int     k[];
    public static final int     l = 0;
    public static final int     m = 1;
    public static final int     n = 2;
    public static final int     o = 3;
    public static final int     p[];
    public static final int     q = 1;
    public static final int     r = 2;
    public static final int     s = 3;
    public static final int     t[];
    public static final int     u = 0;
    public static final int     v[];
    public static final int     w = 0;
    public static final int     x = 1;

    static
    {
        a = (new int[] {
            16842960, 2130903255, 2130903288, 2130903291, 2130903395, 2130903549, 2130903550, 2130903551,
            2130903552
        });
        k = (new int[] {
            16842755, 16843245, 2130903089, 2130903518
        });
        p = (new int[] {
            16844014, 2130903043, 2130903493, 2130903727
        });
        t = (new int[] {
            2130903606
        });
        v = (new int[] {
            16842753, 16842960
        });
    }
}
