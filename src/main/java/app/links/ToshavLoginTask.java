package app.links;

import android.content.SharedPreferences;

import com.dalritro.telmond.ToshavCenterActivity;
import com.onesignal.OneSignal;

/**
 * This class opens the Toshav Center login with the stored user credentials and the OneSignal token
 */
public final class ToshavLoginTask implements Runnable {
    public final ToshavCenterActivity activity;

    public ToshavLoginTask(ToshavCenterActivity a) {
        this.activity = a;
    }

    /**
     * If a token is available, opens the Toshav Center login with the stored credentials and the token,
     * then finishes the activity
     */
    @Override
    public void run() {
        String oneSignalToken = null;
        // When no status or token is available, nothing happens and the activity stays open.
        OneSignal.DeviceState status = OneSignal.getDeviceState();

        if (status != null)
            oneSignalToken = status.playerId;

        // if the onesignal token exists, log in
        if (oneSignalToken != null) {
            ToshavCenterActivity a = this.activity;
            SharedPreferences appPreferences = LinkHandler.getAppPreferences(a.activityContext);
            // The stored values are put in the body without URL encoding; missing credentials are
            // sent as empty strings.
            LinkHandler.handleUrl(a.activityContext, "https://forms.municipality.example/toshav-center/?app=1", "login=1&mobilePhone=" + appPreferences.getString("userarea_cellphone", "") + "&hash=" + appPreferences.getString("userarea_hash", "") + "&appToken=" + oneSignalToken);
            a.finish();
        }
    }

}
