/*
 * Robolectric tests for the location.internal classes that carry Google Play services location
 * calls. roundTrip writes a Parcelable and reads it back through its CREATOR, so the parcel format
 * and equals are checked together. Further tests check that result callbacks complete a task or
 * notify listeners on the main looper, and that a flush ends a registration. Others check that the
 * service proxy sends each call as a binder transaction with its own code, and that the client
 * records the host's features and empties its listener maps when the connection is suspended.
 */
package location.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.*;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.*;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.common.internal.zzj;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.*;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading; otherwise the creator would start reading
        // after the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelsListsAndText() {
        // The second element is null; the one-item sub-list builds valid objects, and the full
        // list is used to trigger the null check.
        List<Feature> features = Arrays.asList(new Feature("f", 3), null);
        var fallback = new ClientAttributionInfo(1, 10, "com.b", null, null, 0, features.subList(0, 1), null);
        var info = new ClientAttributionInfo(1, 10, "com.a", "com.a.x", "t", 2, features.subList(0, 1), fallback);
        assertEquals(info, roundTrip(info, ClientAttributionInfo.CREATOR));
        // toString joins the first constructor argument, the package, the second name's extra
        // suffix in brackets, and the hex hashCode of the third string instead of the string
        // itself.
        assertEquals("1/com.a[.x]/" + Integer.toHexString("t".hashCode()), info.toString());
        try {
            new ClientAttributionInfo(1, 10, "com.a", null, null, 0, features, null);
            fail();
        } catch (NullPointerException e) {
            // The null feature is rejected with a NullPointerException whose message gives its
            // position, index 1 here.
            assertEquals("at index 1", e.getMessage());
        }
        Status busy = new Status(8, "busy");
        assertEquals(busy, roundTrip(new StatusResult(busy), StatusResult.CREATOR).getStatus());
        // The list is sized 2 over a three-element array, so only "a" and "b" are inside it.
        var two = new RegularImmutableList(2, new Object[]{"a", "b", "c"});
        assertEquals(Arrays.asList("a", "b"), two);
        assertFalse(two.contains("c"));
    }

    @Test
    public void callbacksAndNotifiersDeliver() throws Exception {
        var task = new TaskCompletionSource<Boolean>();
        var stub = new BooleanResultCallback(true, task);
        // A success status passed through the proxy completes the task with the value the stub was
        // given, true here.
        new FusedLocationProviderCallbackProxy(stub).onResult(new StatusResult(Status.RESULT_SUCCESS));
        assertTrue(task.getTask().getResult());
        Parcel unknown = Parcel.obtain();
        unknown.writeInterfaceToken(stub.getInterfaceDescriptor());
        // Even with the right interface token written, transact returns false for code 3.
        assertFalse(stub.transact(3, unknown, null, 0));

        List<Object> got = new ArrayList<>();
        Looper main = Looper.getMainLooper();
        Location fix = new Location("fused");
        var result = LocationResult.create(Arrays.asList(fix));
        var callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult r) {
                got.add(r);
            }
        };
        var registry = new LocationCallbackRegistry();
        registry.setListenerHolder(ListenerHolders.createListenerHolder(callback, main, "c"));
        registry.getListenerHolder().notifyListener(new LocationResultNotifier(result));
        ListenerHolders.createListenerHolder((LocationListener) got::add, main, "l")
                .notifyListener(new LocationChangedNotifier(fix));
        // The notifications are posted to the main looper and reach got only when it idles, the
        // callback's result first and then the listener's location.
        shadowOf(main).idle();
        assertEquals(Arrays.asList(result, fix), got);
        // a flush (code 2) ends the registration: its holder drops the callback
        new FusedLocationProviderCallbackProxy(new PendingResultCallback(null, new LocationCallbackHelper(registry))).onFlushComplete();
        shadowOf(main).idle();
        assertFalse(registry.getListenerHolder().hasListener());
    }

    @Test
    public void serviceProxySendsEachCallUnderItsCode() throws Exception {
        List<Integer> codes = new ArrayList<>();
        var proxy = new GoogleLocationManagerServiceProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Each code is recorded; add returns true, so every transaction reports itself as
                // handled.
                return codes.add(code);
            }
        });
        proxy.flushLocations(new LocationUpdateData());
        proxy.getLastLocation();
        proxy.removeLocationUpdates(new LocationReceiver(), null);
        proxy.requestLocationSettings(new LocationSettingsRequest.Builder().build(), null);
        proxy.requestLocationUpdates(new LocationReceiver(), new LocationRequest.Builder(1000).build(), null);
        // The codes come in call order: 59 for flush, 7 for last location, 89 for remove, 82 for
        // settings and 88 for request.
        assertEquals(Arrays.asList(59, 7, 89, 82, 88), codes);
    }

    @Test
    public void clientFeaturesServiceAndSuspension() {
        Context context = RuntimeEnvironment.getApplication();
        var client = new GoogleLocationManagerClient(context, Looper.getMainLooper(),
                ClientSettings.createDefault(context), new ConnectionCallbacks() {
                    public void onConnected(Bundle b) {}
                    public void onConnectionSuspended(int cause) {}
                }, r -> {});
        // the connection info the host sends: the features its service has
        Parcel info = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(info);
        SafeParcelWriter.writeTypedArray(info, 2, new Feature[]{new Feature("a", 2)}, 0, false);
        SafeParcelWriter.finishObjectHeader(info, header);
        info.setDataPosition(0);
        // The parcel is read back as a zzj and passed to zzc of a zzd built on this client, after
        // which the client holds the feature list written above.
        new zzd(client, 0).zzc(0, null, zzj.CREATOR.createFromParcel(info));
        // A feature counts only when the name matches and the requested version is no higher than
        // the host's: "a" 2 passes, "a" 3 fails, and "b" is absent.
        assertTrue(client.isFeatureAvailable(new Feature("a", 2)));
        assertFalse(client.isFeatureAvailable(new Feature("a", 3)));
        assertFalse(client.isFeatureAvailable(new Feature("b", 1)));
        Binder binder = new Binder();
        // A binder with no local interface is wrapped in a new proxy; once attachInterface
        // registers one under its descriptor, that same object is returned.
        assertTrue(client.createServiceInterface(binder) instanceof GoogleLocationManagerServiceProxy);
        var local = new GoogleLocationManagerServiceProxy(binder);
        binder.attachInterface(local, local.descriptor);
        assertSame(local, client.createServiceInterface(binder));
        client.clientRequests.put("a", 1);
        client.updateListeners.put("b", 2);
        client.flushListeners.put("c", 3);
        // Suspension empties all three maps, whatever they held before.
        client.onConnectionSuspended(1);
        assertTrue(client.clientRequests.isEmpty() && client.updateListeners.isEmpty() && client.flushListeners.isEmpty());
    }
}
