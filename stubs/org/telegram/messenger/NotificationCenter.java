// Stand-in for the host messenger app: delivers events to the delegates observing their ids.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCenter {

    public static final int updateInterfaces = 1;
    public static final int dialogsNeedReload = 2;
    public static final int mainUserInfoChanged = 3;
    public static final int contactsDidLoaded = 4;
    public static final int didReceivedNewMessages = 5;
    public static final int chatDidCreated = 6;
    public static final int chatDidFailCreate = 7;
    public static final int chatInfoDidLoaded = 8;
    public static final int didUpdatedConnectionState = 9;
    public static final int appDidLogout = 10;
    public static final int stickersDidLoaded = 11;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter sInstance = new NotificationCenter();

    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> mObservers = new HashMap<>();

    public static NotificationCenter getInstance() {
        return sInstance;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> observers = mObservers.get(id);
        if (observers == null) {
            mObservers.put(id, observers = new ArrayList<>());
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> observers = mObservers.get(id);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Posts are delivered at once, even while an animation runs, where the app's version can hold
     * them back until its animation ends.
     */
    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> observers;
        synchronized (this) {
            // A copy, so that delegates may add or remove observers while being called.
            observers = mObservers.containsKey(id) ? new ArrayList<>(mObservers.get(id)) : new ArrayList<NotificationCenterDelegate>();
        }
        for (NotificationCenterDelegate observer : observers) {
            observer.didReceivedNotification(id, args);
        }
    }
}
