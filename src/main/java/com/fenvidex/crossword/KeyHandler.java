/*
 * Callback that receives each entered key as a character and a key code.
 */
package com.fenvidex.crossword;

public interface KeyHandler {
    void onKeyEntry(char letter, int keyCode);
}
