/*
 * Shares one FileObserver per watched path among users, each identified by an int id and owning a
 * Handler. startWatching records the path and listener under the user, then creates and starts the
 * path's FileObserver if none exists. stopWatching removes the path from the user, drops a user
 * left with no paths, and stops the FileObserver once no user lists the path. A FileObserver event
 * goes to every user. Each user posts it to its Handler, where the listener it registered for that
 * watched path, if any, receives it.
 */
package com.lge.filemanager.contents.list;

import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;

import com.lge.filemanager.common.FMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The observer get the file changes on the path and notify to listener.
 */
public class ListFileObserver {
    private final static String TAG = ListFileObserver.class.getSimpleName();

    private static ListFileObserver sInstance = null;
    /**
     * Users are added and removed only under mUserListLock.
     */
    private ArrayList<User> mUserList = null;
    /**
     * One FileObserver per watched path, shared by every user watching it; puts and removes happen
     * under mObserverMapLock.
     */
    private HashMap<String/*path*/, FileObserver>
            mMapPathToObserver = null;

    private final Object mUserListLock = new Object();
    private final Object mObserverMapLock = new Object();

    private ListFileObserver() {
        if (mUserList == null) {
            mUserList = new ArrayList<>();
        }

        if (mMapPathToObserver == null) {
            mMapPathToObserver = new HashMap<>();
        }
    }

    public static ListFileObserver getInstance() {
        if (sInstance == null) {
            sInstance = new ListFileObserver();
        }

        return sInstance;
    }

    /**
     * onChange gets the raw FileObserver event mask and the path FileObserver reports, which is
     * relative to the watched directory.
     */
    public interface IListObserver {
        void onChange(int event, String path);
    }

    /**
     * A null path or listener does nothing. A new user id is added with this path, listener and
     * handler. For a known id, only the path and listener are added and the handler is ignored; a
     * path the user already has keeps its first listener. The path's FileObserver is then created
     * if it has none.
     */
    public void startWatching(int userId, String path, IListObserver listener, Handler handler) {
        if (path == null) {
            Log.w(TAG, "Can't start watching path is null.");
            return;
        }

        if (listener == null) {
            Log.w(TAG, "Can't start watching - observer is null.");
            return;
        }

        if (!isUserExist(userId)) {
            Log.d(TAG, "Add user : " + userId);
            synchronized (mUserListLock) {
                mUserList.add(new User(userId, path, listener, handler));
            }
        } else {
            FMLog.showFileInfo(TAG, "Add path(" + path + ") to user(" + userId + ")");
            registerPath(userId, path, listener);
        }
        FMLog.showFileInfo(TAG, "Start watching. [ User : " + userId + ", Path : " + path + " ]");

        registerObserver(path);
        dumpListFileObserver();
    }

    private boolean isUserExist(int key) {
        User user = findUser(key);
        return (user != null) ? true : false;
    }

    private void registerPath(int key, String path, IListObserver listener) {
        User user = findUser(key);

        if (user == null) {
            return;
        }

        user.addPath(path, listener);
    }

    private User findUser(int key) {
        User user = null;
        synchronized (mUserListLock) {
            for (User inList : mUserList) {
                if (inList.getId() == key) {
                    user = inList;
                    Log.d(TAG, "Find user " + inList.getId() + " with key " + key);
                    break;
                }
            }
        }
        if (user == null) {
            Log.d(TAG, "Can't find user with " + key);
        }

        return user;
    }

    /**
     * Creates, starts and stores an observer only for a path not yet in the map, so users watching
     * the same path share one observer.
     */
    private void registerObserver(String path) {
        if (!mMapPathToObserver.containsKey(path)) {
            Log.d(TAG, "registerObserver inside mMapPathToObserver");
            FileObserver observer = new FileObserver(path) {
                @Override
                public void onEvent(int event, String path) {
                    // Ignore directory access, close (no write) and open events.
                    if (event != 1073741825 && event != 1073741840 && event != 1073741856) {
                        // hashCode() here resolves to the anonymous FileObserver's own, which
                        // invokeObservers maps back to the watched path.
                        invokeObservers(hashCode(), event, path);
                    }
                }
            };
            observer.startWatching();

            synchronized (mObserverMapLock) {
                mMapPathToObserver.put(path, observer);
            }
        }
    }

    /**
     * Every user is notified, not only those watching the path; each User skips the event unless
     * it has a listener for that watched path.
     */
    private void invokeObservers(int hashCode, int event, String path) {
        String targetPath = findPathOfFileObserver(hashCode);

        synchronized (mUserListLock) {
            for (User user : mUserList) {
                Log.d(TAG, "FileObserver called. Find user : " + user.getId());
                user.notifyDataChanged(targetPath, event, path);
            }
        }
    }

    /**
     * Returns the key of the first stored observer whose hashCode equals the given one, or null if
     * none does.
     */
    private String findPathOfFileObserver(int hashCode) {
        String path = null;
        Set<Map.Entry<String, FileObserver>> entrys = mMapPathToObserver.entrySet();

        synchronized (mObserverMapLock) {
            for (Map.Entry<String, FileObserver> item : entrys) {
                FileObserver itemObserver = item.getValue();
                if (itemObserver.hashCode() == hashCode) {
                    path = item.getKey();
                    break;
                }
            }
        }

        return path;
    }

    /**
     * An unknown user or a null path does nothing. The user loses the path and is dropped once it
     * has none left. The FileObserver is stopped and removed only when no remaining user lists the
     * path. Example: users 1 and 2 both watch /a; stopping user 1 keeps the observer, and stopping
     * user 2 then stops it.
     */
    public void stopWatching(int userId, String path) {
        User user = findUser(userId);
        if (user == null || path == null) {
            FMLog.showFileInfo(TAG, "Can't stop watching. User : " + userId  + ", path : "  + path);
            return ;
        }

        user.removePath(path);

        if (user.isEmpty()) {
            synchronized (mUserListLock) {
                mUserList.remove(user);
            }
        }

        boolean existPath = isExistPath(path);
        boolean existObserverMap = mMapPathToObserver.containsKey(path);

        if (!existPath && existObserverMap) {
            synchronized (mObserverMapLock) {
                mMapPathToObserver.get(path).stopWatching();
                mMapPathToObserver.remove(path);
            }
        }

        FMLog.showFileInfo(TAG, "Stop watching. [ User : " + userId + ", Path : " + path + " ]");
        dumpListFileObserver();
    }

    private boolean isExistPath(String path) {
        boolean existPath = false;
        synchronized (mUserListLock) {
            for (User user : mUserList) {
                if (user.getPathList().contains(path)) {
                    existPath = true;
                    break;
                }
            }
        }

        return existPath;
    }

    /**
     * Logs each user's paths, then each watched path with its observer's hashCode, which is the
     * value invokeObservers matches on.
     */
    public void dumpListFileObserver() {
        Log.d(TAG, "####### DUMP LIST OBSERVER #######");
        for (User user : mUserList) {
            user.dump();
        }

        Log.d(TAG, "<<<<<<< DUMP OBSERVER >>>>>>>>");
        Set<Map.Entry<String, FileObserver>> entrys = mMapPathToObserver.entrySet();
        for (Map.Entry<String, FileObserver> item : entrys) {
            Log.d(TAG, item.getKey() + " :: " + item.getValue().hashCode());
        }
    }

    /**
     * A User holds the watched paths of one id and a listener per path.
     */
    private class User {
        /**
         * Keeps paths in insertion order without duplicates, matching the keys of the listener map
         * below; addPath and removePath change both together.
         */
        private ArrayList<String> mRegisteredPathList = new ArrayList<>();
        private HashMap<String/*path*/, IListObserver/*observer*/> mMapPathToObserver = new HashMap<>();
        private int mId = -1;
        /**
         * Handler on which this user's listeners are called; it is fixed when the user is created.
         */
        private Handler mHandler;

        public User(int id, String path, IListObserver observer, Handler handler) {
            this.mId = id;
            this.mHandler = handler;
            mRegisteredPathList.add(path);
            mMapPathToObserver.put(path, observer);
        }

        public int getId() {
            return mId;
        }

        public void addPath(String path, IListObserver listener) {
            if (mRegisteredPathList.contains(path)) {
                return;
            }

            mRegisteredPathList.add(path);
            mMapPathToObserver.put(path, listener);
        }

        public void removePath(String path) {
            if (!mRegisteredPathList.contains(path)) {
                return;
            }

            mRegisteredPathList.remove(path);
            mMapPathToObserver.remove(path);
        }

        public boolean isEmpty() {
            return mRegisteredPathList.isEmpty();
        }

        public ArrayList<String> getPathList() {
            // Returns a shallow copy, so callers iterate it apart from later additions or
            // removals.
            return (ArrayList<String>) mRegisteredPathList.clone();
        }

        public Handler getHandler() {
            return mHandler;
        }

        public void dump() {
            ArrayList<String> pathList = getPathList();
            for (String path : pathList) {
                FMLog.showFileInfo(TAG, mId + " : " + path);
            }
        }

        /**
         * Posts to the user's Handler, so onChange runs on that Handler's thread. The listener is
         * looked up only when the runnable runs, so a path removed in between, or one this user
         * never watched, gets no call.
         */
        public void notifyDataChanged(final String path, final int event,
                                      final String filePath) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IListObserver observer = mMapPathToObserver.get(path);
                    if (observer != null) {
                        observer.onChange(event, filePath);
                    }
                }
            });
        }
    }
}
