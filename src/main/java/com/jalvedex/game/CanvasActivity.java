/*
 * Hosts the script-driven game. onCreate builds a full-screen GameEngine with a ListView of chat
 * messages over it, gives the engine the cached script data and starts a TickThread. The lifecycle
 * callbacks pass the pause state to the engine. On stop, a notification the script scheduled is
 * placed in static fields for GameNotificationService. The script's menus, chat messages and
 * sign-in requests arrive through the public methods. Menu picks and sign-in answers go back to
 * the script as engine.callfunc calls on its ObjNative callbacks, which touchCallbacks keeps
 * reachable while this activity holds them.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalvedex.si.GameConfig;
import com.jalvedex.si.GameMenu;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.SdkContext;
import com.jalvedex.si.StringUtil;
import com.jalvedex.si.TickThread;
import com.jalvedex.si.ViewUtil;

import java.util.Map;
import java.util.Vector;

/**
 * The launcher: runs the game script in a GameEngine that fills the screen, with the chat list
 * over it and the script's options menu.
 */
public class CanvasActivity extends Activity {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this activity, so a newer
     * instance that has already replaced it is not cleared by the old one's teardown.
     */
    public static CanvasActivity instance;
    // The page Twitter's sign-in returns to; TwitterWebviewActivity hands its verifier back.
    public static String TWITTER_CALLBACK = "gameengine://twitter";
    // A notification the script scheduled, staged when the player leaves for GameNotificationService.
    public static Notification gameNotification;
    /**
     * The id and delay are written only when a notification is staged, so when there is none they
     * keep their previous values.
     */
    public static int gameNotificationId;
    public static long gameNotificationDelay;

    private static final int TWITTER_REQUEST = 1;

    public GameEngine engine;
    public Content content;
    public ListView chat;
    /**
     * Top-level menus in the order the script added them; onPrepareOptionsMenu rebuilds the
     * options menu from this list every time the menu is shown.
     */
    public final Vector<GameMenu> menuVector = new Vector<GameMenu>();
    public boolean menuvisible;
    private ArrayAdapter<String> chatLines;
    /**
     * A flat list rebuilt with the menu: an item's id is its index here, which is how
     * onOptionsItemSelected finds the GameMenu the item stands for.
     */
    private final Vector<GameMenu> menuItems = new Vector<GameMenu>();
    /**
     * Non-null only while a Twitter sign-in waits for its result; twitterCall holds the answer
     * array, preset to the refusal case.
     */
    private ObjNative twitterCallback;
    private Object[] twitterCall;

    /**
     * Holds the engine and the chat list. chatWidth is the list's width, chatMode 0 hides it,
     * chatLines is how many messages it keeps, and messages of a type in chatFilters are left out.
     */
    public class Content extends FrameLayout {
        public int chatWidth = LayoutParams.MATCH_PARENT;
        public int chatMode = 1;
        public int chatLines = 20;
        public final Vector<Integer> chatFilters = new Vector<Integer>();

        Content(Context context) {
            super(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            // If game.config fails to parse, the error is logged and start-up goes on with
            // whatever GameConfig holds.
            GameConfig.initialize(this);
        } catch (Exception e) {
            LogUtil.e(e, "Failed to parse game.config");
        }
        engine = new GameEngine(this);
        content = new Content(this);
        content.addView(engine);
        chat = new ListView(this);
        chatLines = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        chat.setAdapter(chatLines);
        // The chat list stays hidden until the first message arrives, when showMessage applies
        // chatMode.
        chat.setVisibility(View.GONE);
        // The width is read once here; later changes to content.chatWidth take effect with the
        // next message.
        content.addView(chat, new FrameLayout.LayoutParams(content.chatWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        engine.requestFocus();
        // The engine is in the view tree and has focus before it gets the script data, and the
        // TickThread starts only after that.
        engine.initialize(SdkContext.getGameCache().getScriptData());
        new TickThread(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.shouldPause = false;
        // Keys held when the player left are not held any more.
        engine.showNotify();
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.shouldPause = true;
    }

    // Leaving the game stages the notification the script scheduled and starts the service that posts it.
    @Override
    protected void onStop() {
        super.onStop();
        // A null notification is stored as well, so a notification staged at an earlier stop does
        // not survive a stop that has none.
        gameNotification = engine.getGameNotification();
        if (gameNotification != null) {
            gameNotificationId = engine.getNotificationId();
            gameNotificationDelay = engine.getNotificationDelay();
            startService(new Intent(this, GameNotificationService.class));
        }
    }

    @Override
    protected void onDestroy() {
        GameEngine e = engine;
        engine = null;
        e.cleanup();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * System messages bypass chatFilters, so they are shown whatever message types the script
     * filters out.
     */
    public void addSystemMessage(String text) {
        showMessage(text);
    }

    public void addMessage(Integer type, String text) {
        // Vector.contains compares with equals, so a null type is shown unless chatFilters holds
        // null.
        if (!content.chatFilters.contains(type)) {
            showMessage(text);
        }
    }

    private void showMessage(final String text) {
        // The adapter and list are changed only inside the posted runnable, so a caller on any
        // thread just queues the message.
        ViewUtil.runInHandlerThread(new Runnable() {
            public void run() {
                chatLines.add(text);
                // Trims from the front: with chatLines 20, the 21st message drops the oldest one.
                // A chatLines of 0 or less empties the list after every add.
                while (chatLines.getCount() > content.chatLines) {
                    chatLines.remove(chatLines.getItem(0));
                }
                chat.getLayoutParams().width = content.chatWidth;
                // chatMode and chatWidth are applied on every message, so a change to either shows
                // only when the next message arrives.
                chat.setVisibility(content.chatMode == 0 ? View.GONE : View.VISIBLE);
                chat.requestLayout();
            }
        });
    }

    public void addMenu(GameMenu menu) {
        menuVector.add(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menuItems.clear();
        for (GameMenu m : menuVector) {
            if (m.subMenus.isEmpty()) {
                // Each id is menuItems.size() before add() appends, so it equals the item's index.
                // Example: A with no submenus, then B with subs C and D, gives A 0, B 1, C 2, D 3.
                add(menu.add(0, menuItems.size(), 0, m.name), m);
            } else {
                SubMenu sub = menu.addSubMenu(0, menuItems.size(), 0, m.name);
                // The submenu's own header item is registered too, which keeps the ids of the sub
                // entries aligned with menuItems.
                add(sub.getItem(), m);
                for (GameMenu s : m.subMenus) {
                    add(sub.add(0, menuItems.size(), 0, s.name), s);
                }
            }
        }
        // Returning false when the script added no menus keeps the menu from opening.
        return !menuVector.isEmpty();
    }

    private void add(MenuItem item, GameMenu m) {
        if (m.icon != null) {
            item.setIcon(new BitmapDrawable(getResources(), m.icon));
        }
        menuItems.add(m);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        menuvisible = true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        menuvisible = false;
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids outside menuItems, and entries with no action such as a submenu header, are left to
        // the default handling.
        if (id < 0 || id >= menuItems.size() || menuItems.get(id).action == null) {
            return false;
        }
        // Menu actions are always called with no arguments.
        engine.callfunc(menuItems.get(id).action, new Object[0]);
        return true;
    }

    // Keeps the menu and sign-in callbacks alive in the interpreter.
    public void touchCallbacks() {
        for (GameMenu m : menuVector) {
            engine.touchobj(m.action);
            for (GameMenu s : m.subMenus) {
                engine.touchobj(s.action);
            }
        }
        if (twitterCallback != null) {
            engine.touchobj(twitterCallback);
            // Index 3 is the param given to twitterHandle, which goes back to the script in the
            // answer.
            engine.touchobj(twitterCall[3]);
        }
    }

    // Facebook sign-in is not offered here: the callback gets [action, 0 (refused), null, param].
    public void facebookHandle(Integer action, Map params, final ObjNative callback, final Object param, Vector permissions) {
        answer(callback, new Object[] { action, 0, null, param });
    }

    /**
     * Opens Twitter's authorise page (the "url" entry of params) in TwitterWebviewActivity. The
     * callback gets [action, 1, verifier, param] once the page returns, or [action, 0, null, param].
     */
    public void twitterHandle(Integer action, Map params, ObjNative callback, Object param) {
        // Each key passes through StringUtil.utf8_decode before the match; if several keys match
        // "url", the last one iterated wins.
        Object url = null;
        if (params != null) {
            for (Object k : params.keySet()) {
                if ("url".equals(StringUtil.utf8_decode(k))) {
                    url = params.get(k);
                }
            }
        }
        // Without a url, the refusal answer is sent at once and no state is kept.
        if (url == null) {
            answer(callback, new Object[] { action, 0, null, param });
            return;
        }
        twitterCallback = callback;
        // Preset to refused; onActivityResult changes it to success only if a verifier comes back.
        twitterCall = new Object[] { action, 0, null, param };
        Intent intent = new Intent(this, TwitterWebviewActivity.class);
        intent.putExtra("URL", StringUtil.utf8_decode(url));
        startActivityForResult(intent, TWITTER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and results after the answer was already sent, are
        // ignored.
        if (requestCode == TWITTER_REQUEST && twitterCallback != null) {
            String verifier = data == null ? null : data.getStringExtra("oauth_verifier");
            // A cancel, or a result without oauth_verifier, leaves the preset refusal, so the
            // script gets exactly one answer per request.
            if (resultCode == RESULT_OK && verifier != null) {
                twitterCall[1] = 1;
                // The script receives the verifier as bytes, not as a Java String.
                twitterCall[2] = StringUtil.utf8_encode(verifier);
            }
            ObjNative callback = twitterCallback;
            // Cleared before answering, so a repeated result is ignored and touchCallbacks stops
            // holding the callback.
            twitterCallback = null;
            answer(callback, twitterCall);
        }
    }

    private void answer(final ObjNative callback, final Object[] args) {
        // A null callback means no answer is posted.
        if (callback != null) {
            // The call is posted through ViewUtil.runInHandlerThread rather than made here, the
            // same way as chat updates.
            ViewUtil.runInHandlerThread(new Runnable() {
                public void run() {
                    engine.callfunc(callback, args);
                }
            });
        }
    }
}
