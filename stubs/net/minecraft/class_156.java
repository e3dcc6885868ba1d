package net.minecraft;

/** Stand-in for the game's utilities: the monotonic clock. */
public final class class_156 {
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
