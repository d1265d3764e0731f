package unnamed;

/**
 * Raw codes of the soft keys; GameScreen sets them before any key event can arrive.
 */
public final class Keys {
    public static int softLeftKey;
    public static int softRightKey;
}
