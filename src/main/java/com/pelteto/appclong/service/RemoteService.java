/*
 * Exposes, through a binder, the interface version and read, write, list and delete access to this
 * package's SharedPreferences XML files. store writes raw XML straight into the shared_prefs
 * directory after dropping the cached preferences, so a later loadMap parses the new file.
 * listNames derives names from the .xml file names, and clearState deletes each listed name.
 */
package com.pelteto.appclong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelteto.appclong.ipc.IRemoteService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service that RemoteServiceConnector binds to. It reads and writes this package's
 * SharedPreferences files.
 */
public class RemoteService extends Service {
    /**
     * Returned by getInterfaceVersion, so a caller can refuse a service older than the interface
     * it needs.
     */
    public static final int INTERFACE_VERSION = 1;

    private File getSharedPreferencesDir() {
        return new File(getDataDir(), "shared_prefs");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IRemoteService.Stub() {
            @Override
            public int getInterfaceVersion() {
                return INTERFACE_VERSION;
            }

            @Override
            public Map loadMap(String name) {
                // Copies getAll into a HashMap, so the binder sends a plain map; a name with no
                // file gives an empty map.
                return new HashMap<>(getSharedPreferences(name, MODE_PRIVATE).getAll());
            }

            @Override
            public void store(String name, String value, String encoding) throws RemoteException {
                // Drops the cached copy, so that loadMap reads the file written here.
                deleteSharedPreferences(name);
                File dir = getSharedPreferencesDir();
                dir.mkdirs();
                // The file is the name plus .xml and replaces any existing one. An unknown
                // encoding name throws UnsupportedEncodingException, which is an IOException and
                // so reaches the caller as RemoteException.
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".xml"))) {
                    out.write(value.getBytes(encoding));
                } catch (IOException e) {
                    throw new RemoteException(e.toString());
                }
            }

            @Override
            public void clearState() {
                for (String name : listNames()) {
                    deleteSharedPreferences(name);
                }
            }

            @Override
            public String[] listNames() {
                List<String> names = new ArrayList<>();
                String[] files = getSharedPreferencesDir().list();
                if (files != null) {
                    for (String file : files) {
                        if (file.endsWith(".xml")) {
                            // For example, first.xml gives first. Files without the .xml suffix
                            // are skipped, and a missing directory, where list returns null, gives
                            // an empty array.
                            names.add(file.substring(0, file.length() - ".xml".length()));
                        }
                    }
                }
                return names.toArray(new String[0]);
            }
        };
    }
}
