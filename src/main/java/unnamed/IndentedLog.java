/*
 * Prints messages to standard output, indented by four spaces for each level of a static nesting
 * counter. logEnter prints and then goes one level deeper, and logExit comes back one level and
 * then prints, so a matched pair appears at the same depth. A level at or below zero prints no
 * indent.
 */
package unnamed;

public final class IndentedLog {
    private static int indentLevel = 0;
    private static String indentString = "    ";

    public static void logEnter(final String message) {
        logLine(message);
        int level = indentLevel;
        ++level;
        indentLevel = level;
    }

    public static void logExit(final String message) {
        int level = indentLevel;
        --level;
        indentLevel = level;
        logLine(message);
    }

    public static void logLine(final String message) {
        for(int level = indentLevel; level > 0; --level) {
            System.out.print(indentString);
        }

        System.out.println(message);
    }
}
