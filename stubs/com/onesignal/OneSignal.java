package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (com.onesignal.OneSignal, together with the device state,
 * the subscription observer and the subscription state change).
 *
 * A plain push stand-in: there is no network and no push server. Once it has a context and an app
 * id, startSession gives this install a player id and a push token (random UUIDs kept in the
 * stand-in's own SharedPreferences, so they are the same on the next start) and tells the
 * subscription observers that were added before.
 */
public final class OneSignal {

    /**
     * Name of the preferences file the ids are kept in.
     */
    public static final String PREFERENCES_NAME = "OneSignal";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PLAYER_ID = "player_id";
    public static final String KEY_PUSH_TOKEN = "push_token";

    /**
     * The callback handed to setCallback; the app's OneSignalHandler implements it. It has no
     * methods: the stand-in only keeps it.
     */
    public interface OneSignalCallback {
    }

    /**
     * Told when the subscription of this install changes (MainActivity implements it).
     */
    public interface SubscriptionObserver {
        void onOSSubscriptionChanged(SubscriptionStateChanges stateChanges);
    }

    /**
     * The push state of this install: the player id and the push token, both null until a session
     * has started.
     */
    public static final class DeviceState {
        public final String playerId;
        public final String pushToken;

        public DeviceState(String playerId, String pushToken) {
            this.playerId = playerId;
            this.pushToken = pushToken;
        }
    }

    /**
     * A change of the push state, handed to the subscription observers.
     */
    public static final class SubscriptionStateChanges {
        public final DeviceState from;
        public final DeviceState to;

        public SubscriptionStateChanges(DeviceState from, DeviceState to) {
            this.from = from;
            this.to = to;
        }
    }

    private static Context appContext;
    private static String appId;
    private static OneSignalCallback callback;
    private static boolean initDone = false;

    private static DeviceState deviceState = new DeviceState(null, null);

    private static final List<WeakReference<SubscriptionObserver>> observers = new ArrayList<>();

    private OneSignal() {
    }

    /**
     * Keeps the application context the ids are stored under. Another application (a new start of
     * the app) begins without a session: its ids come with its own startSession.
     */
    public static synchronized void initWithContext(Context context) {
        if (context == null) {
            return;
        }
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        if (application != appContext) {
            appContext = application;
            initDone = false;
            deviceState = new DeviceState(null, null);
        }
    }

    /**
     * Sets the app id; the initialisation is completed again for it.
     */
    public static synchronized void setAppId(String id) {
        appId = id;
        initDone = false;
    }

    public static synchronized void setCallback(OneSignalCallback oneSignalCallback) {
        callback = oneSignalCallback;
    }

    /**
     * Completes the initialisation; it holds only once both a context and a non-empty app id
     * were given.
     */
    public static synchronized void completeInit() {
        initDone = appContext != null && appId != null && appId.length() > 0;
    }

    /**
     * Gives this install its player id and push token, from the stored ones when they were made
     * for the same app id, else new ones which are stored, and tells the observers when the state
     * changed. Without a context and an app id nothing happens.
     */
    public static void startSession() {
        SubscriptionStateChanges changes;
        List<SubscriptionObserver> toTell;

        synchronized (OneSignal.class) {
            if (!initDone) {
                completeInit();
            }
            if (!initDone) {
                return;
            }

            SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String playerId = preferences.getString(KEY_PLAYER_ID, null);
            String pushToken = preferences.getString(KEY_PUSH_TOKEN, null);
            String storedAppId = preferences.getString(KEY_APP_ID, null);

            if (playerId == null || pushToken == null || !appId.equals(storedAppId)) {
                // A player belongs to one app id: a new app id makes a new player.
                playerId = UUID.randomUUID().toString();
                pushToken = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(KEY_APP_ID, appId);
                editor.putString(KEY_PLAYER_ID, playerId);
                editor.putString(KEY_PUSH_TOKEN, pushToken);
                editor.commit();
            }

            DeviceState from = deviceState;
            if (playerId.equals(from.playerId) && pushToken.equals(from.pushToken)) {
                return;
            }
            deviceState = new DeviceState(playerId, pushToken);
            changes = new SubscriptionStateChanges(from, deviceState);
            toTell = liveObservers();
        }

        // Told outside the lock, so an observer may read the state again.
        for (SubscriptionObserver observer : toTell) {
            observer.onOSSubscriptionChanged(changes);
        }
    }

    /**
     * The current push state; never null (before a session its ids are null).
     */
    public static synchronized DeviceState getDeviceState() {
        return deviceState;
    }

    /**
     * Adds an observer that is told of the next subscription changes. The observer is held weakly,
     * so an activity that registers itself is not kept alive by it; adding it twice has no effect.
     */
    public static synchronized void addSubscriptionObserver(SubscriptionObserver observer) {
        if (observer == null) {
            return;
        }
        if (!liveObservers().contains(observer)) {
            observers.add(new WeakReference<>(observer));
        }
    }

    // Drops the observers that are gone and returns the others.
    private static List<SubscriptionObserver> liveObservers() {
        List<SubscriptionObserver> live = new ArrayList<>();
        Iterator<WeakReference<SubscriptionObserver>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            SubscriptionObserver observer = iterator.next().get();
            if (observer == null) {
                iterator.remove();
            } else {
                live.add(observer);
            }
        }
        return live;
    }
}
