/**
 * Plain stand-in for the platform's game center (not rebuilt here): no leaderboard keeps the
 * scores and no welcome page opens; each call is only logged.
 */
package com.jalvedex.si;

import android.content.Context;

public class GameCenter {
    private static final GameCenter instance = new GameCenter();

    public static GameCenter getInstance() {
        return instance;
    }

    public void setScore(int score, String leaderboard) {
        LogUtil.d("game center stand-in: score %d for %s not kept", score, leaderboard);
    }

    public void updateScore(int score, String leaderboard) {
        LogUtil.d("game center stand-in: score %d for %s not kept", score, leaderboard);
    }

    public void showWelcome(Context context) {
        LogUtil.d("game center stand-in: no welcome page");
    }
}
