// Stand-in for Brigadier's IntegerArgumentType: keeps integer(min, max), range-checked parsing and getInteger.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one word rather than reading from Brigadier's StringReader. checkEnd makes here the
 * trailing-data check that Brigadier's dispatcher makes after an argument, and errors carry no
 * input text.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        String number = numberPrefix(word, "integer");
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'", null, 0);
        }
        if (value < min) {
            throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value, null, 0);
        }
        if (value > max) {
            throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value, null, 0);
        }
        checkEnd(word, number);
        return value;
    }

    /** The leading run of digits, '.' and '-', as the game reads a number. */
    static String numberPrefix(String word, String kind) throws CommandSyntaxException {
        int end = 0;
        while (end < word.length() && "0123456789.-".indexOf(word.charAt(end)) >= 0) {
            end++;
        }
        if (end == 0) {
            throw new CommandSyntaxException("Expected " + kind, null, 0);
        }
        return word.substring(0, end);
    }

    static void checkEnd(String word, String number) throws CommandSyntaxException {
        if (number.length() < word.length()) {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", null, number.length());
        }
    }
}
