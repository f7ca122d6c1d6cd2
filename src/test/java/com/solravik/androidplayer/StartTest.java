package com.solravik.androidplayer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The start: the app as Android starts it, every log line (Unity's too) on standard output.
     */
    @Test
    public void launcherOpensTheGame() {
        ShadowLog.stream = System.out;
        Game.start();
        assertTrue(Game.logged("NewColorfulApi", "init"));
    }
}
