/*
 * Throws IllegalArgumentException, with the message formatted from the arguments only when the
 * condition is false.
 */
package checks;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {}

    public static void checkArgument(boolean expression, String messageFormat, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(messageFormat, args));
        }
    }
}
