/*
 * Tests RemoteServiceConnector against the app's own RemoteService and against packages that fail.
 * The connect helper builds a connector whose onServiceReady stores the service in readyService,
 * then idles the main looper so binding completes. assertError checks that a failure showed the
 * given message as a long toast and never reached onServiceReady. MainActivity is started before
 * each test, since errors are shown on the running activity.
 */
package com.pelteto.appclong.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Toast;

import com.pelteto.appclong.MainActivity;
import com.pelteto.appclong.R;
import com.pelteto.appclong.Start;
import com.pelteto.appclong.service.RemoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceConnectorTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final String packageName = application.getPackageName();
    private IRemoteService readyService;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void connect(String packageName, int minVersion) {
        new RemoteServiceConnector(application, packageName, minVersion) {
            @Override
            protected void onServiceReady() {
                readyService = service;
            }
        }.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertError(int messageId) {
        assertEquals(application.getString(messageId), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // JUnit makes a new test instance per test, so a null here means onServiceReady was never
        // called.
        assertNull(readyService);
    }

    @Test
    public void ownPackageServesItsPreferenceFiles() throws Exception {
        Start.bindRemoteService(packageName);
        connect(packageName, RemoteService.INTERFACE_VERSION);

        String header = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";
        // The é checks that non-ASCII text survives the UTF-8 encoding in store and the later XML
        // parse.
        readyService.store("first", header + "<map><string name=\"greeting\">h\u00e9llo</string>"
                + "<int name=\"count\" value=\"3\" /><boolean name=\"on\" value=\"true\" /></map>", "UTF-8");
        readyService.store("second", header + "<map />", "UTF-8");
        String[] names = readyService.listNames();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"first", "second"}, names);
        Map map = readyService.loadMap("first");
        // Typed XML entries come back as String, Integer and Boolean, so Map.of with 3 and true
        // compares equal.
        assertEquals(Map.of("greeting", "h\u00e9llo", "count", 3, "on", true), map);
        // Storing under the same name replaces the file, and because store drops the cache,
        // loadMap sees the new empty map.
        readyService.store("first", header + "<map />", "UTF-8");
        assertEquals(Map.of(), readyService.loadMap("first"));

        readyService.clearState();
        assertEquals(0, readyService.listNames().length);
    }

    @Test
    public void packageNotInstalledGivesConnectError() {
        // No package with this name is installed, so the test expects a connect error rather than
        // a version mismatch.
        connect("com.example.missing", 1);
        assertError(R.string.lib_error_ipc_connect);
    }

    @Test
    public void packageWithoutMetaDataGivesVersionMismatch() {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.plain";
        // The package is installed but declares no meta-data, and the test expects a version
        // mismatch rather than a connect error.
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        connect("com.example.plain", 1);
        assertError(R.string.lib_error_ipc_version_mismatch);
    }

    @Test
    public void serviceBelowMinVersionGivesVersionMismatchAndUnbinds() {
        Start.bindRemoteService(packageName);
        // RemoteService reports INTERFACE_VERSION, one below the minimum asked for. The connection
        // is refused after binding, and exactly one service connection must then be unbound.
        connect(packageName, RemoteService.INTERFACE_VERSION + 1);
        assertError(R.string.lib_error_ipc_version_mismatch);
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
    }
}
