package com.sylatix.mp.checkout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client side of the app-to-app channel: binds the named service of another app, sends it one
 * bundle through a Messenger and hands the service's reply (result code, bundle) to result.
 * The message carries the bundle under "data" and the sender's package under "callerPackage";
 * ServiceRecipient is the other end.
 */
abstract class ServiceDispatcher {

    private static final String TAG = ServiceDispatcher.class.getSimpleName();

    static final String KEY_CALLER_PACKAGE = "callerPackage";
    static final String KEY_DATA = "data";

    private final Context context;
    private final ComponentName component;

    ServiceDispatcher(Context context, String packageName, String serviceClassName) {
        this.context = context;
        this.component = new ComponentName(packageName, serviceClassName);
    }

    /**
     * Binds the service and sends data once connected. The reply arrives on the main thread.
     *
     * @throws MasterpassException code 110 when the service cannot be bound
     */
    final void execute(final Bundle data) throws MasterpassException {
        final Intent intent = new Intent();
        intent.setComponent(component);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection self = this;
                final Bundle envelope = new Bundle();
                envelope.putString(KEY_CALLER_PACKAGE, context.getPackageName());
                envelope.putBundle(KEY_DATA, data);
                final Message message = Message.obtain();
                message.setData(envelope);
                // One reply per request: the connection is released before the result is handed on.
                message.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message reply) {
                        context.unbindService(self);
                        result(reply.what, reply.getData());
                    }
                });
                try {
                    new Messenger(service).send(message);
                } catch (RemoteException e) {
                    // The service went away before it took the request.
                    Log.w(TAG, e);
                    context.unbindService(self);
                    result(404, new Bundle());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new MasterpassException(110);
        }
    }

    /**
     * Receives the service's answer: its result code and bundle.
     */
    abstract void result(int resultCode, Bundle data);
}
