package com.fenvidex.crossword;

/**
 * Receives each typed letter together with the key code that produced it.
 */
public interface KeyHandler {
    void onLetterEntered(char letter, int keyCode);
}
