/*
 * Runs the app end to end under Robolectric. It creates MainActivity, saves and reloads a custom
 * keystore through KeyStorage, then connects to the app's own RemoteService and stores, lists,
 * loads and clears a preference file, printing each result. The service binder must be registered
 * with the shadow application before connecting, and the main looper must be idled after connect
 * so the queued connection work runs.
 */
package com.pelteto.appclong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.pelteto.appclong.ipc.RemoteServiceConnector;
import com.pelteto.appclong.keystore.KeyStorage;
import com.pelteto.appclong.keystore.KeyStoreInfo;
import com.pelteto.appclong.service.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The app's start, run with `mvn -q test -Dtest=Start`: launches MainActivity as Android would, then
 * keeps a custom keystore and talks to the app's own RemoteService as a clone's caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Running activity: " + MainActivity.getInstance());

        KeyStorage.save(activity, keyStore());
        System.out.println("Keystore loaded: " + KeyStorage.load(activity));

        String packageName = activity.getPackageName();
        // Must come before connect; otherwise the bind has no binder to hand over.
        bindRemoteService(packageName);
        new RemoteServiceConnector(activity, packageName, RemoteService.INTERFACE_VERSION) {
            @Override
            protected void onServiceReady() {
                try {
                    // Writes the XML a SharedPreferences file holds, so loadMap then gives
                    // greeting as the string hello and count as the integer 3.
                    service.store("clone", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>"
                            + "<map><string name=\"greeting\">hello</string><int name=\"count\" value=\"3\" /></map>", "UTF-8");
                    System.out.println("Stored clone; listNames: " + Arrays.toString(service.listNames()));
                    System.out.println("loadMap(clone): " + service.loadMap("clone"));
                    // After this the shared_prefs directory holds no .xml files, so the following
                    // listNames prints an empty array.
                    service.clearState();
                    System.out.println("After clearState; listNames: " + Arrays.toString(service.listNames()));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }.connect();
        // Runs the main-thread work queued by connect, such as the binding callbacks; without it
        // onServiceReady is never reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A keystore as the user would give it. */
    public static KeyStoreInfo keyStore() {
        KeyStoreInfo keyStoreInfo = new KeyStoreInfo();
        keyStoreInfo.setStoreType(KeyStoreInfo.StoreType.PKCS12);
        keyStoreInfo.setDataBase64("AQIDBA==");
        keyStoreInfo.setStorePassword("store-secret");
        keyStoreInfo.setAlias("release-alias");
        keyStoreInfo.setKeyPassword("key-secret");
        return keyStoreInfo;
    }

    /** Android's part of the bind, which Robolectric leaves out: it hands the bind RemoteService's binder. */
    public static void bindRemoteService(String packageName) {
        Intent intent = new Intent().setClassName(packageName, RemoteService.class.getName());
        // Robolectric.setupService creates a RemoteService, and its onBind result is registered so
        // that a bind to this intent's component receives that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), Robolectric.setupService(RemoteService.class).onBind(intent));
    }
}
