// Stand-in for Brigadier's ArgumentType: keeps parsing of one space-free word into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Errors carry a null input and a cursor offset within the word. */
    T parse(String word) throws CommandSyntaxException;
}
