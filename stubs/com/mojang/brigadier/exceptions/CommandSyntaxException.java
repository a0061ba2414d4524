// Stand-in for Brigadier's CommandSyntaxException: keeps a message plus the input and cursor it points at.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String message;
    private final String input;
    private final int cursor;

    /** Input may be null; then the cursor is an offset the caller adds to its own position. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }

    /** Up to 10 characters before the cursor, as the game shows them. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int c = Math.min(cursor, input.length());
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }
}
