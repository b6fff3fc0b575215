/*
 * Holds one options-menu entry and its child entries as public, mutable fields.
 */
package com.jalvedex.si;

import android.graphics.Bitmap;

import com.jalvedex.game.ObjNative;

import java.util.Vector;

/**
 * An options-menu item the script makes: its title, the script function it runs, an icon, and
 * the items of its sub menu.
 */
public class GameMenu {
    public final String name;
    public ObjNative action;
    public Bitmap icon;
    public final Vector<GameMenu> subMenus = new Vector<GameMenu>();

    public GameMenu(String name) {
        this.name = name;
    }

    public void setAction(ObjNative action) {
        this.action = action;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Children get only a title and an action, no icon, and keep the order in which they were
     * added.
     */
    public void addSubMenu(String name, ObjNative action) {
        GameMenu item = new GameMenu(name);
        item.action = action;
        subMenus.add(item);
    }
}
