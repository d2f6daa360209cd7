// Part of the CloudHub replacement (no vendor counterpart; written for this project): a
// persistent map from keys (account folder names, or paths relative to an account folder) to
// stable ids 1, 2, 3, ... The file holds one key a line; line n is id n; an empty line is a
// retired id. Without a file (state folder not writable) the ids live in memory only.
package com.lge.cloudhub.stub;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IdMap {
    private static final String TAG = "CloudHubIdMap";

    private final File file;
    private final List<String> keys = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final List<String> pending = new ArrayList<>();

    IdMap(File file) {
        this.file = file;
        if (file != null && file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    keys.add(line.isEmpty() ? null : line);
                    if (!line.isEmpty()) {
                        ids.put(line, keys.size());
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + file + ": " + e);
            }
        }
    }

    /** The id of key, given a new one (kept until flush) if it has none yet. */
    synchronized long idOf(String key) {
        Integer id = ids.get(key);
        if (id == null) {
            keys.add(key);
            id = keys.size();
            ids.put(key, id);
            pending.add(key);
        }
        return id;
    }

    /** The key of id, or null. */
    synchronized String keyOf(long id) {
        return id < 1 || id > keys.size() ? null : keys.get((int) (id - 1));
    }

    /**
     * Moves key "from" and every key under "from/" to "to", keeping their ids. Ids that were
     * at "to" before (an item deleted earlier) are retired.
     */
    synchronized void rename(String from, String to) {
        flush();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k != null && (k.equals(to) || k.startsWith(to + "/"))) {
                keys.set(i, null);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k != null && (k.equals(from) || k.startsWith(from + "/"))) {
                keys.set(i, to + k.substring(from.length()));
            }
        }
        ids.clear();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) != null) {
                ids.put(keys.get(i), i + 1);
            }
        }
        rewrite();
    }

    /** Writes the ids given since the last flush. */
    synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        if (file != null) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                for (String k : pending) {
                    w.write(k);
                    w.write('\n');
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + file + ": " + e);
            }
        }
        pending.clear();
    }

    private void rewrite() {
        if (file == null) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (String k : keys) {
                w.write(k == null ? "" : k);
                w.write('\n');
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + tmp + ": " + e);
            return;
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(TAG, "cannot replace " + file + ": " + e);
        }
    }
}
