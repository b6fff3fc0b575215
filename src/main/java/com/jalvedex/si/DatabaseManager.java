/*
 * A lazily created singleton that caches KeyValueDatabase objects by file name, so repeated opens
 * share one object. Every method locks the manager.
 */
package com.jalvedex.si;

import java.util.HashMap;

/**
 * Opens the script's key-value databases and closes them when the engine is cleaned up. A
 * database is named, and numbered within its name; the default name is "game".
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    // The open databases by file name.
    private final HashMap<String, KeyValueDatabase> open = new HashMap<String, KeyValueDatabase>();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public KeyValueDatabase openDatabase(int number) {
        return openDatabase("game", number);
    }

    // Database number of name, kept in the file "<name>_<number>.db"; opened once.
    public synchronized KeyValueDatabase openDatabase(String name, int number) {
        // Example: openDatabase(3) uses "game_3.db". The same name and number return the cached
        // object until it is dropped or cleared.
        String file = name + "_" + number + ".db";
        KeyValueDatabase db = open.get(file);
        if (db == null) {
            db = new KeyValueDatabase(SdkContext.getApplicationContext(), file);
            open.put(file, db);
        }
        return db;
    }

    // The script released the database: it is closed; its data stays.
    public synchronized void dropDB(KeyValueDatabase db) {
        // Removes the entry whose value is db, so a later open of the same file builds a new
        // KeyValueDatabase.
        open.values().remove(db);
        db.close();
    }

    // Closes every open database.
    public synchronized void clear() {
        for (KeyValueDatabase db : open.values()) {
            db.close();
        }
        open.clear();
    }
}
