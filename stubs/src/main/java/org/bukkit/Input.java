// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

/** The movement keys a player holds at one moment. */
public interface Input {
    boolean isForward();

    boolean isBackward();

    boolean isLeft();

    boolean isRight();

    boolean isJump();

    boolean isSneak();

    boolean isSprint();
}
