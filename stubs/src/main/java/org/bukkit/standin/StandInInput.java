// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Input;

/** A fixed set of held keys, for {@code StandInPlayer.setInput} and {@code PlayerInputEvent}. */
public record StandInInput(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump,
                           boolean isSneak, boolean isSprint) implements Input {
    public static final StandInInput NONE = new StandInInput(false, false, false, false, false, false, false);
}
