/*
 * Robolectric tests that start a small JSON script through Scripts and check the Android views the
 * engine builds from it.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The script's options menu runs its actions; the chat list shows what its filters let through. */
@RunWith(RobolectricTestRunner.class)
public class MenuChatTest {

    @Test
    public void menuItemRunsItsAction() throws Exception {
        CanvasActivity game = Scripts.start("""
                {"start": [[370, "Save", "@save"], [370, "More", "@more", null, "Help", "@help"], [371, "%0", "%1"]],
                 "save": [[12, "saved"]], "help": [[12, "helped"]]}""");
        RoboMenu menu = new RoboMenu(game);
        assertTrue(game.onPrepareOptionsMenu(menu));
        assertEquals("Save", menu.getItem(0).getTitle().toString());
        // Clicks the first item and then index 2; each action's result is checked below, so both
        // clicks must have run their functions.
        assertTrue(shadowOf(game).clickMenuItem(0));
        assertTrue(shadowOf(game).clickMenuItem(2));
        assertEquals("saved", ShadowGameEngine.text(Scripts.last("save")));
        assertEquals("helped", ShadowGameEngine.text(Scripts.last("help")));
    }

    @Test
    public void chatShowsMessagesUnlessFiltered() throws Exception {
        Scripts.start("""
                {"start": [[209, 100, 1, 2, 3], [172, "%0", "welcome"], [172, "%0", "hidden", 3],
                  [172, "%0", "hi", 2], [172, "%0", "hello", 2]]}""");
        // Lets the engine's queued work run before the chat view is read.
        Scripts.idle(50);
        ListView chat = CanvasActivity.instance.chat;
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals(100, chat.getLayoutParams().width);
        // Of the four messages, only hi and hello, in that order, get past the filters set up by
        // the first entry.
        assertEquals(2, chat.getAdapter().getCount());
        assertEquals("hi", chat.getAdapter().getItem(0));
        assertEquals("hello", chat.getAdapter().getItem(1));
    }
}
