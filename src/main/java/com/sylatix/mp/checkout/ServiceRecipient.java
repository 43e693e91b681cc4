package com.sylatix.mp.checkout;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Service side of the app-to-app channel (the other end of ServiceDispatcher): for each request a
 * bound app sends, it hands the caller's package to callerPackage and the bundle to execute, on
 * the main thread; sendResult answers the request being handled.
 */
abstract class ServiceRecipient extends Service {

    private static final String TAG = ServiceRecipient.class.getSimpleName();

    private Messenger replyTo;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            final Bundle envelope = message.getData();
            envelope.setClassLoader(getClassLoader());
            replyTo = message.replyTo;
            callerPackage(envelope.getString(ServiceDispatcher.KEY_CALLER_PACKAGE));
            execute(envelope.getBundle(ServiceDispatcher.KEY_DATA));
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Answers the caller of the request being handled with a result code (200 done, 404 refused)
     * and a bundle.
     */
    final void sendResult(int resultCode, Bundle data) {
        final Message reply = Message.obtain(null, resultCode);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w(TAG, e);
        }
    }

    abstract void execute(Bundle data);

    abstract void callerPackage(String packageName);
}
