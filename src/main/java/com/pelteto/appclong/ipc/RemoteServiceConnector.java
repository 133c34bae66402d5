/*
 * Binds to the RemoteService in another package, checks its interface version and then hands
 * control to a subclass through onServiceReady. connect first requires a class-version meta-data
 * value of at least 20190306 in the target package, then binds with auto-create. When the
 * connection callback fires, it converts the binder and asks for the version. Below minVersion, it
 * reports a mismatch and unbinds. The service field is shared with subclasses and becomes null
 * when the system reports a disconnect.
 */
package com.pelteto.appclong.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.appclong.MainActivity;
import com.pelteto.appclong.R;
import com.pelteto.appclong.util.MessageUtils;

import util.PackageUtils;

public abstract class RemoteServiceConnector {
    private static final String TAG = "RemoteServiceConnector";

    private Context context;
    private ServiceConnection connection;
    /**
     * Set in onServiceConnected before the version check and cleared in onServiceDisconnected.
     * Subclasses should use it from onServiceReady on.
     */
    protected IRemoteService service;
    private String packageName;

    protected abstract void onServiceReady();

    /**
     * minVersion is compared against getInterfaceVersion. For example, with minVersion 3 and a
     * service that reports 2, the code calls onVersionMismatch and then disconnect.
     */
    public RemoteServiceConnector(Context context, String packageName, final int minVersion) {
        this.context = context;
        this.packageName = packageName;
        this.connection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "onServiceConnected; className: " + componentName);
                service = IRemoteService.Stub.asInterface(iBinder);
                try {
                    int interfaceVersion = service.getInterfaceVersion();
                    Log.i(TAG, "onServiceConnected; interfaceVersion: " + interfaceVersion);
                    if (interfaceVersion >= minVersion) {
                        onServiceReady();
                        return;
                    }
                    onVersionMismatch();
                    disconnect();
                } catch (RemoteException e) {
                    Log.w(TAG, e);
                    onConnectError();
                    disconnect();
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "onServiceDisconnected; className: " + componentName);
                service = null;
            }
        };
    }

    /**
     * Any exception from showing the message is swallowed, for example when MainActivity has no
     * instance, so error reporting never throws back into the binding code.
     */
    protected void onConnectError() {
        Log.e(TAG, "onConnectError; ");
        try {
            MessageUtils.showMessage(MainActivity.getInstance(), R.string.lib_error_ipc_connect, true);
        } catch (Exception e) {
        }
    }

    protected void onVersionMismatch() {
        Log.e(TAG, "onInterfaceVersionError; ");
        try {
            MessageUtils.showMessage(MainActivity.getInstance(), R.string.lib_error_ipc_version_mismatch, true);
        } catch (Exception e) {
        }
    }

    public final void connect() {
        Log.i(TAG, "connect; mPackageName: " + this.packageName);
        try {
            // If the meta-data key is absent, Bundle.getInt returns 0, so the code takes the
            // mismatch path. Exceptions from the lookup end in onConnectError.
            if (PackageUtils.getMetaData(this.context, this.packageName).getInt("com.pelteto.appclong.appClonerClassesVersionCode") >= 20190306) {
                Intent intent = new Intent(this.context, RemoteServiceConnector.class);
                // setClassName replaces the component set by the constructor, so the intent
                // targets the service class inside packageName.
                intent.setClassName(this.packageName, "com.pelteto.appclong.service.RemoteService");
                // BIND_AUTO_CREATE starts the service if it is not running.
                if (!this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                    // bindService returns false when the service cannot be found or bound, and no
                    // callback will follow.
                    onConnectError();
                    return;
                }
                return;
            }
            onVersionMismatch();
        } catch (Exception e) {
            Log.w(TAG, e);
            onConnectError();
        }
    }

    /**
     * unbindService throws when the connection is not bound. Swallowing that means a repeat call,
     * or a call before connect, only logs.
     */
    public final void disconnect() {
        Log.i(TAG, "disconnect; ");
        try {
            this.context.unbindService(this.connection);
        } catch (Exception e) {
        }
    }
}
