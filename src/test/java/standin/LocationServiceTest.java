/*
 * Checks the location report end to end. The test sets up AppSettings, AppContext and
 * IMTCoreManager by hand, registers a fresh account and connects until logged in. It then plants a
 * GPS fix in the shadow LocationManager and sends a broadcast to LocationReceiver. Finally it
 * finds the StandInServer user record with the same mobile and, under the server's lock, polls
 * until that record holds the fix's coordinates and address.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.core.IMTCoreDataListener;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.mode.RegisterReqModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The location job: the alarm's broadcast reaches LocationReceiver, LocationService takes the device's GPS fix, has
 * it reverse-geocoded and, the user being logged in and far from the last place, reports it (IMT2) to the server.
 * In package standin to read what the stand-in server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    @Test
    public void loggedInUserReportsDeviceLocation() throws Exception {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        // The manager is launched only after the application context and an empty location result
        // are in place.
        AppSettings.mContext = app;
        AppContext.getInstance().setLocationResult(new LocationResultModel());
        IMTCoreManager manager = IMTCoreManager.shareManager();
        manager.launchApp(app);

        RegisterReqModel register = new RegisterReqModel();
        // Builds the mobile as 139 plus eight digits of nanoTime mod 10^8. For example, a nanoTime
        // ending in 12345678 gives 13912345678.
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
        register.setMobile(mobile);
        // The password is sent as its MD5 hash.
        register.setPassword(MD5.getInstance().getHash("123456"));
        register.setNickname("定位");
        register.setSex(1);
        register.setBirthday("1990-1-1");
        register.setLocationMode(AppContext.getInstance().getLocationResult());
        // The reply listener is a proxy whose every method returns null. Login is confirmed by
        // polling isUserLogined instead.
        IMTCmdCenter.registerRequest(register, (IMTCoreDataListener) Proxy.newProxyInstance(
                IMTCoreDataListener.class.getClassLoader(), new Class<?>[] {IMTCoreDataListener.class}, (p, m, a) -> null));
        manager.connectToServer();
        assertTrue(driver.waitFor(manager::isUserLogined, 10000));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Plants only a last-known GPS fix, which the location code can read without waiting for
        // updates.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        app.sendBroadcast(new Intent(app, LocationReceiver.class));
        StandInServer server = StandInServer.start();
        StandInServer.User user = null;
        // Reads the users under the server's monitor, the same lock the later checks take. The
        // loop keeps the last user whose mobile matches.
        synchronized (server) {
            for (StandInServer.User u : server.users.values()) {
                user = mobile.equals(u.mobile) ? u : user;
            }
        }
        final StandInServer.User registered = user;
        assertTrue(driver.waitFor(() -> {
            synchronized (server) {
                return registered.lat == 31.2304;
            }
        }, 10000));
        synchronized (server) {
            assertEquals(121.4737, registered.lng, 0);
            // The recorded address is the point written with six decimals.
            assertEquals("31.230400,121.473700", registered.addr);
        }
        // The client also keeps the reported latitude in AppContext.
        assertEquals(31.2304, AppContext.getInstance().getLocationResult().getLat(), 0);
    }
}
