/*
 * Holds fixed pixel positions for ten icons and their shadows, indexed alike; each shadow sits 10
 * pixels left and 2 above its icon.
 */
package cn.valnevel.app;

public interface ButtonLayout {

    public static final int[] iconX = {42, 81, 120, 23, 62, 101, 140, 42, 81, 120};
    public static final int[] iconY = {95, 95, 95, 133, 133, 133, 133, 171, 171, 171};
    public static final int[] shadowX = {32, 71, 110, 13, 52, 91, 130, 32, 71, 110};
    public static final int[] shadowY = {93, 93, 93, 131, 131, 131, 131, 169, 169, 169};
}
