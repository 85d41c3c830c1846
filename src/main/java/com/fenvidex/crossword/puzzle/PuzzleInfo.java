/*
 * Holds one puzzle's id, number and title, all set once in the constructor; only number and title
 * have getters.
 */
package com.fenvidex.crossword.puzzle;

public class PuzzleInfo {
    private Integer id;
    private Integer number;
    private String title;

    public PuzzleInfo(Integer id, Integer number, String title){
        this.id = id;
        this.number = number;
        this.title = title;
    }

    public Integer getNumber() {
        return this.number;
    }

    public String getTitle() {
        return this.title;
    }
}
