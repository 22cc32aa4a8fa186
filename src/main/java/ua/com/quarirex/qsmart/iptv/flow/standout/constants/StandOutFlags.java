package ua.com.quarirex.qsmart.iptv.flow.standout.constants;

/**
 * Window flags a StandOutWindow subclass returns from getFlags.
 */
public class StandOutFlags {
    /** Dragging the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** The window takes key focus, so it gets key events and focus changes. */
    public static final int FLAG_WINDOW_FOCUSABLE = 1 << 1;
    /** Moves and resizes keep the window inside the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
}
