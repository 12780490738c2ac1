/*
 * Reads the Google Play Services advertising ID and limit-tracking flag by binding to its
 * identifier service and making two raw Binder calls. getAdvertisingInfo binds with an
 * AdIdServiceConnection and blocks in awaitBinder until a connection callback hands over the
 * IBinder or a 3 s wait ends. It then wraps the binder in AdIdServiceProxy, makes both calls and
 * unbinds. It must run off the main thread, and it returns null when no binder arrives.
 */
package com.galnotra.sdk.logalihelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;

public class AdvertisingIdFetcher {
    public static AdIdInfo getAdvertisingInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so waiting on that thread would
        // block the very callback awaitBinder waits for until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Google Play Services info can't be accessed from the main thread");
        }
        // If the com.android.vending package is not installed, this throws NameNotFoundException
        // to the caller and no bind is attempted.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        final AdIdServiceConnection connection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = connection.awaitBinder();
                // Null means the wait timed out or the service disconnected before a binder came;
                // the finally block still unbinds.
                if (binder == null) return null;
                final AdIdServiceProxy proxy = new AdIdServiceProxy(binder);
                // The flag is negated twice: a reply int of 1 makes queryAdTrackingEnabled return
                // false, so limitTracking is true; a reply of 0 gives limitTracking false.
                return new AdIdInfo(proxy.requestAdvertisingId(), !proxy.queryAdTrackingEnabled(true));
            } finally {
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    public static final class AdIdInfo {
        private final String advertisingId;
        private final Boolean limitTracking;

        public AdIdInfo(String advertisingId, Boolean limitTracking) {
            this.advertisingId = advertisingId;
            this.limitTracking = limitTracking;
        }

        public String getAdvertisingId() { return advertisingId; }
        public Boolean getLimitTracking() { return limitTracking; }
    }

    public static final class AdIdServiceConnection implements ServiceConnection {
        /**
         * Both callbacks set connected to true, so a disconnect also wakes the waiter, with binder
         * left null.
         */
        private volatile boolean connected;
        private IBinder binder;
        private AdIdServiceConnection() {
            this.connected = false;
            this.binder = null;
        }
        public IBinder awaitBinder() throws InterruptedException {
            synchronized (this) {
                // Checking under the lock covers a callback that arrived before the wait;
                // otherwise wait(3000) blocks at most 3 seconds and binder stays null on timeout.
                if (!connected) wait(3000);
            }
            return binder;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (this) {
                connected = true;
                binder = service;
                notify();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                connected = true;
                binder = null;
                notify();
            }
        }
    }

    public static final class AdIdServiceProxy implements IInterface {
        private IBinder remoteBinder;
        public AdIdServiceProxy(IBinder remote) { this.remoteBinder = remote; }
        @Override
        public IBinder asBinder() { return remoteBinder; }

        public String requestAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match the descriptor the remote service checks before
                // it handles the transaction.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remoteBinder.transact(0x00000001, data, reply, 0);
                // Rethrows any exception the remote side wrote, before the reply value is read.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool on every path, including when transact throws.
                reply.recycle();
                data.recycle();
            }
        }

        // The service reports whether ad tracking is limited; the result is negated
        public Boolean queryAdTrackingEnabled(boolean track) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean argument goes over the wire as an int, 1 for true and 0 for false.
                data.writeInt(track ? 1 : 0);
                remoteBinder.transact(0x00000002, data, reply, 0);
                reply.readException();
                return reply.readInt() == 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
