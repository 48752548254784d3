/*
 * Persisted settings: colour-blind and sound flags, and the difficulty completed per board name,
 * where BoardSelect treats null as not completed.
 */
package com.dorronor.dominate.Interfaces;

import com.dorronor.dominate.Screens.MainGame;

public interface ISaveData {
    boolean isColorBlindMode();
    void setColorBlindMode(boolean colorBlind);
    boolean isSoundOn();
    void setSound(boolean on);
    MainGame.Difficulty getBoardComplete(String board);
    void saveBoardComplete(String board, MainGame.Difficulty diff);
}
