// Stand-in for Brigadier's FloatArgumentType: keeps floatArg(min, max), range-checked parsing and getFloat.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one word rather than reading from Brigadier's StringReader, so its errors carry no input
 * text and give a cursor within the word, not within the command.
 */
public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        String number = IntegerArgumentType.numberPrefix(word, "float");
        float value;
        try {
            value = Float.parseFloat(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid float '" + number + "'", null, 0);
        }
        if (value < min) {
            throw new CommandSyntaxException("Float must not be less than " + min + ", found " + value, null, 0);
        }
        if (value > max) {
            throw new CommandSyntaxException("Float must not be more than " + max + ", found " + value, null, 0);
        }
        IntegerArgumentType.checkEnd(word, number);
        return value;
    }
}
