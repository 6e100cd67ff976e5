// Stand-in for Brigadier's Message: a piece of text (suggestion tooltips, error messages).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
