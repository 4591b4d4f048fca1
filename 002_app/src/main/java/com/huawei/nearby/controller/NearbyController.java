/*
 * Acts as the central dispatcher of a nearby-device service. Binder callers register publish,
 * subscribe, socket and connection listeners keyed by a business id, and every call first checks
 * the caller's package against a configured package-to-id table. Registrations live in maps
 * guarded by one lock and are linked to the client's binder, so a dead client is cleaned up. They
 * are handed to a PublishScheduler, a TokenManager or a BusinessHandler chosen by business type.
 * Publish callbacks and the ten-minute publish timeout all run on one HandlerThread. A socket or
 * connection listener for an id must exist before subscribe, and a connection listener before
 * open, write or close, succeed for that id.
 */
package com.huawei.nearby.controller;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.google.common.eventbus.Subscribe;
import com.huawei.nearby.ConnectRequest;
import com.huawei.nearby.NearbySocket;
import com.huawei.nearby.NearbySocketRequest;
import com.huawei.nearby.PublishCallback;
import com.huawei.nearby.R;
import com.huawei.nearby.SocketListener;
import com.huawei.nearby.SubscribeCallback;
import com.huawei.nearby.discovery.AbilityEvent;
import com.huawei.nearby.discovery.PublishScheduler;
import com.huawei.nearby.channel.manager.ChannelManager;
import com.huawei.nearby.util.AarRuntimeHelper;
import com.huawei.nearby.util.Logger;
import com.huawei.nearby.transfertype.BusinessHandler;
import com.huawei.nearby.transfertype.BusinessHandlerFactory;
import com.huawei.nearby.transfertype.token.TokenManager;
import com.huawei.nearbysdk.ICreateSocketListener;
import com.huawei.nearbysdk.IInternalConnectionListener;
import com.huawei.nearbysdk.IInternalSocketListener;
import com.huawei.nearbysdk.IPublishListener;
import com.huawei.nearbysdk.ISubscribeListener;
import com.huawei.nearbysdk.NearbyConfiguration;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Control Center
 */

public class NearbyController {
    /**
     * Publish lifetime: 10 * 60 * 1000 = 600000 ms, so a publish that is not withdrawn within ten
     * minutes is ended by EVENT_PUBLISH_TIMEOUT.
     */
    private static final long DELAY_MILLIS = 10 * 60 * 1000;
    private static final int EVENT_PUBLISH_TIMEOUT = 101;
    private static final String TAG = "NearbyController";
    /**
     * Lazily created by getInstance; the constructor starts a thread and may read resources, so
     * one controller serves the whole process.
     */
    private static NearbyController sInstance;

    /**
     * Looper owner shared by EventHandler and by each PublishReceiver's own Handler, so timeouts
     * and publish callbacks run on one thread in the order they were posted.
     */
    private final HandlerThread thread;
    private final EventHandler handler;
    /**
     * Maps keyed by business id (publishers, subscribers, connectionReceivers) allow one entry per
     * id; maps keyed by IBinder allow one entry per client listener. All of them are read and
     * changed under lock.
     */
    private final SparseArray<PublishReceiver> publishers = new SparseArray<>();
    private final SparseArray<SubscribeReceiver> subscribers = new SparseArray<>();
    private final HashMap<IBinder, CreateSocketReceiver> socketCreateListeners = new HashMap<>();
    private final HashMap<IBinder, SocketListenerReceiver> socketListeners = new HashMap<>();
    private final SparseArray<ConnectionReceiver> connectionReceivers = new SparseArray<>();
    /**
     * Maps a package name to its business id and is filled from resources by loadBusinessConfig.
     * In the Aar runtime it stays empty, so only the built-in callers pass checkCallerPermission.
     */
    private final HashMap<String, Integer> businessIdByPackage = new HashMap<>();
    private final Object lock = new Object();
    private final ChannelManager channelManager;
    private final TokenManager tokenManager;
    /**
     * Null in the Aar runtime. There, publish and subscribe still store their receiver but then
     * return false.
     */
    private PublishScheduler publishScheduler;
    private AbilityMonitor abilityMonitor;

    /**
     * HandlerThread must be started before getLooper can give the looper the handlers need.
     * loadBusinessConfig throws on a mismatched configuration, which makes getInstance throw and
     * leaves sInstance null.
     */
    private NearbyController() {
        Logger.debug(TAG, "init");
        AarRuntimeHelper.getEventBus().register(this);
        this.thread = new HandlerThread("NearbyControllerThread");
        this.thread.start();
        this.handler = new EventHandler(this.thread.getLooper());
        channelManager = ChannelManager.getInstance();
        if (!AarRuntimeHelper.isAarRuntime()) {
            this.publishScheduler = new PublishScheduler(this.thread);
        }
        tokenManager = new TokenManager(ChannelManager.getInstance());

        DeviceCache.init();

        if (!AarRuntimeHelper.isAarRuntime()) {
            loadBusinessConfig();

            abilityMonitor = new AbilityMonitor(this);
            abilityMonitor.start();
        }
    }

    /**
     * Picks the local-device status sent to publishers: TokenManager answers for Token, and a
     * BusinessHandler from the factory answers for other types. If the factory yields none, the
     * default 5000 stays. That equals PublishReceiver's starting lastStatus, so as a first value
     * it is not forwarded.
     */
    private int getTimeout(SecurityUtil.BusinessType type, int bId) {
        int timeout = 5000;
        if (type == SecurityUtil.BusinessType.Token) {
            timeout = tokenManager.getPublishTimeout(bId);
        } else {
            BusinessHandler handler = BusinessHandlerFactory.create(type, channelManager);
            if (handler != null) {
                timeout = handler.getTimeout(bId);
            } else {
                Logger.error(TAG, "unknown business type");
            }
        }
        return timeout;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single controller.
     */
    public static synchronized NearbyController getInstance() {
        if (sInstance == null) {
            sInstance = new NearbyController();
        }
        return sInstance;
    }

    /**
     * A device without a summary is rebuilt from its own fields. A device with a summary must
     * already be in DeviceCache; otherwise the result is null and write, close and openConnection
     * report failure.
     */
    private ControlChannel findDeviceSummary(NearbyDevice device) {
        if (device.getSummary() == null) {
            return ControlChannel.fromDevice(device);
        } else {
            return DeviceCache.get(device.getSummary());
        }
    }

    /**
     * Builds the device passed to publish listeners. Only Token sets the completeness flag, taken
     * from TokenManager; other types tell their handler about the device and leave the flag false.
     */
    private NearbyDevice createNearbyDevice(PublishReceiver receiver, ControlChannel device, int bId) {
        boolean isCompletely = false;
        if (receiver.getBusinessType() == SecurityUtil.BusinessType.Token) {
            isCompletely = tokenManager.isDeviceAvailable(device, bId);
        } else {
            BusinessHandler handler = BusinessHandlerFactory.create(receiver.getBusinessType(), channelManager);
            if (handler != null) {
                handler.notifyDevice(device, bId);
            }
        }
        return new NearbyDevice(device.getSummary(),
                device.getName(), device.getModel(), device.getAddress(),
                receiver.getId(), receiver.getBusinessType(), isCompletely,
                device.getStatus(), device.getTimestamp(),
                device.getCapabilities().getCapability0(), device.getCapabilities().getCapability1(),
                device.getCapabilities().getCapability2(), device.getCapabilities().getCapability3(),
                device.getCapabilities().getCapability4(), device.getCapabilities().getCapability5(),
                device.getCapabilities().getCapability6());
    }

    /**
     * Variant for connection callbacks: the completeness flag is always true, and the business id
     * and type come from the ConnectionReceiver instead of a publish registration.
     */
    private NearbyDevice createDevice(SecurityUtil.BusinessType type, int bId,
                                                      ControlChannel device) {
        return new NearbyDevice(device.getSummary(),
                device.getName(), device.getModel(), device.getAddress(),
                bId, type, true,
                device.getStatus(), device.getTimestamp(),
                device.getCapabilities().getCapability0(), device.getCapabilities().getCapability1(),
                device.getCapabilities().getCapability2(), device.getCapabilities().getCapability3(),
                device.getCapabilities().getCapability4(), device.getCapabilities().getCapability5(),
                device.getCapabilities().getCapability6());
    }

    /**
     * The receiver is the message object, so cancelTimeout can remove exactly this publish's
     * timeout through removeMessages(what, object).
     */
    private void scheduleTimeout(PublishReceiver receiver) {
        Message msg = Message.obtain(this.handler, EVENT_PUBLISH_TIMEOUT, receiver);
        this.handler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * The two resource arrays are parallel: index i of the id list belongs to index i of the
     * package list. For example, ids {10, 20} and packages {"a", "b"} give a→10 and b→20. A
     * package listed twice keeps the id of its last position.
     */
    private void loadBusinessConfig() {
        int[] businessIdList =
                AarRuntimeHelper.getContext().getResources().getIntArray(R.array.nearby_business_id_list);
        String[] packageWhiteList =
                AarRuntimeHelper.getContext().getResources().getStringArray(R.array.nearby_package_white_list);
        // Differing lengths would pair ids with the wrong packages, so construction fails instead.
        if (businessIdList.length != packageWhiteList.length) {
            Logger.error(TAG, "config error");
            throw new IllegalArgumentException("config error");
        }
        for (int i = 0;i < businessIdList.length;i++) {
            this.businessIdByPackage.put(packageWhiteList[i], businessIdList[i]);
        }
    }

    private void cancelTimeout(PublishReceiver receiver) {
        this.handler.removeMessages(EVENT_PUBLISH_TIMEOUT, receiver);
    }

    /**
     * Returns the business id that the configuration gives the caller, or null for the nearby
     * service itself, its test, the clone app and the system, which may use any.
     */
    private Integer checkCallerPermission() {
        // The name comes from the binder calling uid; for a shared uid Android returns a
        // shared-user name with the uid appended, which is what shellName is compared against.
        String appName = AarRuntimeHelper.getContext().getPackageManager().getNameForUid(Binder.getCallingUid());
        if (appName == null) {
            Logger.error(TAG, "Fail to get app name");
            throw new SecurityException("NO appName ACCESS NEARBY");
        }
        Logger.debug(TAG, "checkPermission " + appName);
        String shellName = "android.uid.system:1000";
        boolean builtIn = "com.huawei.nearby".equals(appName)
                || "com.huawei.nearby.test".equals(appName)
                || "com.brarodor.android.clone".equals(appName)
                || shellName.equals(appName);
        // Unknown packages are rejected with SecurityException before any registration map is
        // touched.
        if (!builtIn && this.businessIdByPackage.get(appName) == null) {
            Logger.error(TAG, "checkPermission, unknown application");
            throw new SecurityException("NO PERMISSION ACCESS NEARBY");
        }
        // Null tells the overload below that any business id is allowed.
        return builtIn ? null : this.businessIdByPackage.get(appName);
    }

    /**
     * A package that only the configuration lets in acts on its own business id alone.
     */
    private void checkCallerPermission(int bId) {
        // Example: a package configured with id 20 may pass bId 20, but bId 30 throws. A built-in
        // caller gets null and passes for both. callerId is unboxed, so the ids are compared by
        // value.
        Integer callerId = checkCallerPermission();
        if (callerId != null && callerId != bId) {
            Logger.error(TAG, "checkPermission, business id of another application " + bId);
            throw new SecurityException("NO PERMISSION ACCESS NEARBY BUSINESS " + bId);
        }
    }

    /**
     * write
     *
     * @param businessType business type
     * @param bId business id
     * @param device nearby device
     * @param data byte[]
     * @return write result
     */
    public int write(SecurityUtil.BusinessType businessType,
            final int bId, final NearbyDevice device, final byte[] data) {
        // Only Token writes are supported; other types return -1 without reaching the token layer.
        checkCallerPermission(bId);
        if (!SecurityUtil.BusinessType.Token.equals(businessType)) {
            Logger.error(TAG, "write with businessType error " + businessType);
            return -1;
        }

        // Holding lock keeps the connection registration from being removed between this check and
        // the write.
        synchronized(this.lock) {
            // check open connection before operation
            ConnectionReceiver connectionReceiver = this.connectionReceivers.get(bId);
            if (connectionReceiver == null) {
                Logger.error(TAG, "write error");
                return -1;
            }
            Logger.info(TAG, "write: businessType:"
                    + businessType + " id:" + bId);
            ControlChannel controller = findDeviceSummary(device);
            if (controller == null) {
                Logger.error(TAG, "unknown nearby device");
                return -1;
            }
            // Returns whatever code TokenManager reports for the write.
            return tokenManager.writeData(bId, controller, data);
        }
    }

    /**
     * close
     *
     * @param businessType business type
     * @param bId business id
     * @param device nearby device
     */
    public void close(SecurityUtil.BusinessType businessType,
            final int bId, final NearbyDevice device) {
        // Uses the same gate as write: Token type, a registered connection for bId and a
        // resolvable device. Each failing case only logs and returns.
        checkCallerPermission(bId);
        if (!SecurityUtil.BusinessType.Token.equals(businessType)) {
            Logger.error(TAG, "close with businessType error " + businessType);
            return;
        }

        synchronized(this.lock) {
            // check open connection before operation
            ConnectionReceiver connectionReceiver = this.connectionReceivers.get(bId);
            if (connectionReceiver == null) {
                Logger.error(TAG, "close error");
                return;
            }
            Logger.info(TAG, "close: businessType:"
                    + businessType + " id:" + bId + " device:" + device);
            ControlChannel controller = findDeviceSummary(device);
            if (controller == null) {
                Logger.error(TAG, "unknown nearby device");
                return;
            }
            // The ConnectionReceiver stays registered after close; only
            // unRegisterConnectionListener or the listener's death removes it.
            tokenManager.closeDevice(bId, controller);
        }
    }

    /**
     * openNearbySocket
     *
     * @param businessType business type
     * @param request socket request
     */
    public void openNearbySocket(SecurityUtil.BusinessType businessType, NearbySocketRequest request) {
        // Does no permission check of its own; createSocket checks first and calls this while
        // holding lock. For an unknown type the call only logs, and the request gets no callback
        // from here.
        Logger.debug(TAG, "openNearbySocketImpl entered");
        BusinessHandler handler = BusinessHandlerFactory.create(businessType , channelManager);
        if (handler != null) {
            handler.openSocket(request);
        } else {
            Logger.error(TAG, "openNearbySocket unknown type");
        }
    }

    /**
     * publish
     *
     * @param businessType business type
     * @param id business id
     * @param channel optional trans channel
     * @param listener public listener
     * @return published result
     */
    public boolean publish(final int id,
            SecurityUtil.BusinessType businessType, int channel, IPublishListener listener) {
        // Keeps one publish per id: a second publish for the same id returns false and leaves the
        // first in place.
        this.checkCallerPermission(id);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (lock) {
            if (this.publishers.get(id) != null) {
                Logger.debug(TAG, "already publish");
                return false;
            }
            Logger.info(TAG, "publish: Id:" + AarRuntimeHelper.formatId(id)
                    + " type" + businessType.name()
                    + " channel:" + channel
                    + " listener:" + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            PublishReceiver receiver = new PublishReceiver(id, businessType, channel, listener);
            try {
                // The link is made before storing, so a failed link leaves nothing registered.
                // Once linked, a client's death reaches unPublish through binderDied.
                listener.asBinder().linkToDeath(receiver, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, "linkToDeath failed");
                return false;
            }
            this.publishers.put(id, receiver);
            // Starts the ten-minute countdown, which unPublish cancels.
            this.scheduleTimeout(receiver);

            // Posts the current local-device status right away, so the new listener hears it
            // unless it equals the starting 5000.
            receiver.sendLocalDeviceChange(this.getTimeout(businessType, channel));

            // Without a scheduler the publish stays registered and will still time out, but the
            // caller gets false.
            if (this.publishScheduler == null) {
                return false;
            } else {
                return this.publishScheduler.schedule(receiver);
            }
        }
    }

    /**
     * unRegisterConnectionListener
     *
     * @param listener token listener
     * @return done result
     */
    public boolean unRegisterConnectionListener(IInternalConnectionListener listener) {
        // Only checks that the caller is known, because the listener is matched by binder and not
        // by id.
        checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized(lock) {
            Logger.info(TAG, "unRegisterConnectionListener: listener:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));

            ConnectionReceiver receiver = null;
            // Scans linearly because connectionReceivers is keyed by business id; binder equality
            // identifies the caller's listener.
            for (int i= 0; i < this.connectionReceivers.size(); i++) {
                ConnectionReceiver connectionReceiver = this.connectionReceivers.valueAt(i);
                if (connectionReceiver != null
                        && connectionReceiver.getListener() != null
                        && connectionReceiver.getListener().asBinder().equals(listener.asBinder())) {
                    receiver = connectionReceiver;
                    break;
                }
            }
            if (receiver == null) {
                Logger.error(TAG, "unRegisterConnectionListener listener not match or already done");
                return false;
            }
            // Keeps the subscriber's business-type list in step, so SubscribeNotifier hears about
            // the removal.
            SubscribeReceiver subscribeReceiver = this.subscribers.get(receiver.getBusinessId());
            if (subscribeReceiver != null) {
                subscribeReceiver.removeBusinessType(receiver.getBusinessType());
            }
            // Only Token registrations are removed and handed back to TokenManager; any other type
            // falls through to return false.
            if (receiver.getBusinessType().equals(SecurityUtil.BusinessType.Token)) {
                this.connectionReceivers.remove(receiver.getBusinessId());
                tokenManager.unregisterConnectionListener(receiver);
                return true;
            }
        }
        return false;
    }

    /**
     * unRegisterSocketListener
     *
     * @param listener socket listener
     * @return done result
     */
    public boolean unRegisterSocketListener(IInternalSocketListener listener) {
        // Socket listeners are keyed by binder, so the lookup is direct with no scan.
        checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized(lock) {
            Logger.info(TAG, "unRegisterSocketListener: listener:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            SocketListenerReceiver receiver = this.socketListeners.get(listener.asBinder());
            if (receiver == null) {
                Logger.error(TAG, "unRegisterSocketListener unregister listener");
                return false;
            }
            SubscribeReceiver subscribeReceiver = this.subscribers.get(receiver.getBusinessId());
            if (subscribeReceiver != null) {
                subscribeReceiver.removeBusinessType(receiver.getBusinessType());
            }
            // The handler is told first and then the map entry goes; both happen under lock, so no
            // other call sees half the state.
            removeSocketListener(receiver.getBusinessType(), receiver);
            this.socketListeners.remove(listener.asBinder());
        }
        return true;
    }

    /**
     * unPublish
     *
     * @param listener public listener
     * @return publish result
     */
    public boolean unPublish(IPublishListener listener) {
        // Finds the publish by listener binder. Explicit calls, binderDied, ending statuses and
        // the timeout all end up here.
        this.checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (lock) {
            Logger.info(TAG, "unPublish binder:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            // Returning right after removeAt keeps the loop from skipping entries that the removal
            // shifts.
            for (int i = 0; i < this.publishers.size(); i++) {
                PublishReceiver receiver = this.publishers.valueAt(i);
                if (receiver != null &&  listener.asBinder().equals(receiver.getListener().asBinder())) {
                    if (this.publishScheduler != null) {
                        this.publishScheduler.unschedule(receiver);
                    }
                    // The timeout handler looks the receiver up by id, so a stale timeout message
                    // could otherwise end a later publish made under the same id.
                    this.cancelTimeout(receiver);
                    this.publishers.removeAt(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * unSubscribe
     *
     * @param listener subscribe listener
     * @return published result
     */
    public boolean unSubscribe(ISubscribeListener listener) {
        // Mirrors unPublish for subscriptions; subscriptions have no timeout to cancel.
        this.checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (lock) {
            Logger.info(TAG, "unSubscribe: listener:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            for (int i = 0; i < this.subscribers.size(); i++) {
                SubscribeReceiver receiver = this.subscribers.valueAt(i);
                if (receiver != null &&  listener.asBinder().equals(receiver.getListener().asBinder())) {
                    if (this.publishScheduler != null) {
                        this.publishScheduler.unschedule(receiver);
                    }
                    this.subscribers.removeAt(i);
                    return true;
                }
            }
        }
        Logger.debug(TAG, "unSubscribe unregister listener");
        return false;
    }

    /**
     * openConnection
     *
     * @param businessType business type
     * @param channel optional trans channel
     * @param bId business id
     * @param device nearby device
     * @param timeout connect timeout
     * @return connect begin
     */
    public boolean openConnection(SecurityUtil.BusinessType businessType, int channel,
            final int bId, final NearbyDevice device, int timeout) {
        // Token only, and the connection listener for bId must be registered first; otherwise it
        // returns false.
        checkCallerPermission(bId);
        if (!SecurityUtil.BusinessType.Token.equals(businessType)) {
            Logger.error(TAG, "open BusinessType not match");
            return false;
        }
        synchronized (lock) {
            ConnectionReceiver connectionReceiver = this.connectionReceivers.get(bId);
            if (connectionReceiver == null) {
                Logger.error(TAG, "Err: open before registerConnectionListener");
                return false;
            }
            // This KPI line marks the start of a connect attempt;
            // ConnectionReceiver.notifyConnection logs its end or failure.
            Logger.kpi(TAG, String.format("#### KPI of Token connect begin: bType=%s bId=%d device=%s timeoutMs=%d ####",
                    businessType, bId, device, timeout));

            ControlChannel controller = findDeviceSummary(device);
            if (controller == null) {
                Logger.error(TAG, "unknown nearby device");
                return false;
            }
            // The device is remembered so notifyConnection can log it and binderDied can close the
            // connection.
            connectionReceiver.setDevice(device);
            return tokenManager.openDevice(bId, channel, controller, timeout);
        }
    }

    /**
     * createSocket
     *
     * @param businessType business type
     * @param channel optional trans channel
     * @param bId business id
     * @param tag business tag
     * @param device nearby device
     * @param timeout timeout value
     * @param listener socket listener
     * @return result of setting listener
     */
    public boolean createSocket(SecurityUtil.BusinessType businessType, final int channel,
            final int bId, final String tag, final NearbyDevice device,
            final int timeout, ICreateSocketListener listener) {
        // Allows one pending creation per listener binder. The entry is removed by whichever comes
        // first of onCreateFail, onCreateSuccess, onHwShareRemote or binderDied.
        checkCallerPermission(bId);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (lock) {
            if (this.socketCreateListeners.get(listener.asBinder()) != null) {
                Logger.error(TAG, "openNearbySocket listener already register");
                return false;
            }
            Logger.info(TAG, "openNearbySocket: businessType:"
                    + businessType + " channel:" + channel
                    +" id:" + bId
                    + " listener:" + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            // The receiver resolves the device's ControlChannel in its constructor and doubles as
            // the NearbySocketRequest handed to the business handler. The timeout argument lands
            // in its timestamp field.
            CreateSocketReceiver receiver = new CreateSocketReceiver(businessType, channel, bId, tag, device, timeout, listener);
            try {
                listener.asBinder().linkToDeath(receiver, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, "linkToDeath failed");
                return false;
            }
            this.socketCreateListeners.put(listener.asBinder(), receiver);
            // True means only that the request was dispatched, not that a socket exists; the
            // result arrives later through the receiver's callbacks.
            this.openNearbySocket(businessType, receiver);
            return true;
        }
    }

    /**
     * addSocketListener
     *
     * @param businessType business type
     * @param bId business id
     * @param listener socket listener
     * @return result of setting listener
     */
    public boolean addSocketListener(SecurityUtil.BusinessType businessType, final int bId, SocketListener listener) {
        // Does no permission check and always returns true, even when the business type has no
        // handler.
        BusinessHandler businessHandler = BusinessHandlerFactory.create(businessType,channelManager);
        if (businessHandler != null) {
            businessHandler.addSocketListener(bId, listener);
        } else {
            Logger.error(TAG, "registerSocketListener unknown type");
        }
        return true;
    }

    /**
     * registerSocketListener
     *
     * @param businessType business type
     * @param bId business Id
     * @param listener socket listener
     * @return result of setting listener
     */
    public boolean registerSocketListener(SecurityUtil.BusinessType businessType, int bId,
            IInternalSocketListener listener) {
        // A binder that is already registered only logs and falls through to return false.
        checkCallerPermission(bId);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized(lock) {
            if (this.socketListeners.get(listener.asBinder()) != null) {
                Logger.error(TAG, "registerSocketListener listener already register");
            } else {
                Logger.info(TAG, "registerSocketListener: businessType:"
                        + businessType
                        + " id:" + bId
                        + " listener:"+ Integer.toHexString(System.identityHashCode(listener.asBinder())));
                SocketListenerReceiver receiver = new SocketListenerReceiver(businessType, bId, listener);
                this.socketListeners.put(listener.asBinder(), receiver);
                try {
                    // Once linked, the client's death removes this entry and the handler's
                    // registration.
                    receiver.getListener().asBinder().linkToDeath(receiver, 0);
                } catch (RemoteException e) {
                    Logger.error(TAG, "linkToDeath failed");
                    return false;
                }
                // An existing subscription for this id learns the new business type.
                SubscribeReceiver subscribeReceiver = this.subscribers.get(bId);
                if(subscribeReceiver != null) {
                    subscribeReceiver.addBusinessType(businessType);
                }
                addSocketListener(receiver.getBusinessType(), bId, receiver);
                return true;
            }
            return false;
        }
    }

    /**
     * registerConnectionListener
     *
     * @param businessType business type
     * @param bId business Id
     * @param configuration NearbyConfiguration
     * @param listener token listener
     * @return result of setting listener
     */
    public boolean registerConnectionListener(SecurityUtil.BusinessType businessType,
            final int bId, final NearbyConfiguration configuration,
            IInternalConnectionListener listener) {
        // Token only, with one connection listener per id; a second registration fails until the
        // first is unregistered.
        checkCallerPermission(bId);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!SecurityUtil.BusinessType.Token.equals(businessType)) {
            Logger.error(TAG, "registerConnectionListener BusinessType not match");
            return false;
        }

        synchronized(lock) {
            ConnectionReceiver connectionReceiver = this.connectionReceivers.get(bId);
            if (connectionReceiver != null) {
                Logger.error(TAG, "registerConnectionListener already done, must unRegisterConnectionListener first");
                return false;
            }
            Logger.info(TAG, "registerConnectionListener: businessType:"
                    + businessType
                    + " id:" + bId
                    + " listener:"+ Integer.toHexString(System.identityHashCode(listener.asBinder())));
            ConnectionReceiver receiver = new ConnectionReceiver(businessType, bId, configuration, listener);
            this.connectionReceivers.put(bId, receiver);
            try {
                listener.asBinder().linkToDeath(receiver, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, "linkToDeath failed");
                return false;
            }
            SubscribeReceiver subscribeReceiver = this.subscribers.get(bId);
            if (subscribeReceiver != null) {
                subscribeReceiver.addBusinessType(businessType);
            }
            // TokenManager keeps the receiver and calls its notify methods for status, connection
            // changes and received data.
            tokenManager.registerConnectionListener(bId, receiver);
            return true;
        }
    }

    /**
     * removeSocketListener
     *
     * @param businessType business type
     * @param listener socket listener
     * @return connect status
     */
    public boolean removeSocketListener(SecurityUtil.BusinessType businessType, SocketListener listener) {
        // Mirrors addSocketListener: always returns true, and unknown types only log.
        BusinessHandler businessHandler = BusinessHandlerFactory.create(businessType,channelManager);
        if (businessHandler != null) {
            businessHandler.removeSocketListener(listener);
        } else {
            Logger.error(TAG, "unRegisterSocketListener unknown type");
        }
        return true;
    }

    /**
     * isWhitelisted
     *
     * @param packageName package name
     * @return result
     */
    public boolean isWhitelisted(final String packageName) {
        // True only for packages from the configuration; built-in callers accepted by
        // checkCallerPermission are not in this table.
        return this.businessIdByPackage.containsKey(packageName);
    }

    /**
     * subscribe
     *
     * @param allowWakeup is allow start application
     * @param bId business id
     * @param listener subscribe listener
     * @return subscribe result
     */
    public boolean subscribe(boolean allowWakeup, final int bId, ISubscribeListener listener) {
        // A subscribe needs a socket listener or a connection listener for bId first; otherwise
        // UnsupportedOperationException is thrown from inside the lock.
        this.checkCallerPermission(bId);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized(lock) {
            if (this.subscribers.get(bId) != null) {
                Logger.error(TAG, "subscribe: already subscribe");
                return false;
            }
            boolean isAllowed = false;
            // Scans socketListeners for the id, since that map is keyed by binder.
            for (IBinder binder : this.socketListeners.keySet()) {
                if (this.socketListeners.get(binder).getBusinessId() == bId) {
                    isAllowed = true;
                    break;
                }
            }
            ConnectionReceiver connectionReceiver = this.connectionReceivers.get(bId);
            if (isAllowed || connectionReceiver != null) {
                Logger.info(TAG, "subscribe: allowWakeupById:" + allowWakeup
                        + " id:" + bId
                        + " listener:" + Integer.toHexString(System.identityHashCode(listener.asBinder())));
                SubscribeReceiver receiver = new SubscribeReceiver(allowWakeup, bId, listener);
                try {
                    listener.asBinder().linkToDeath(receiver, 0);
                } catch (RemoteException e) {
                    Logger.error(TAG, "linkToDeath failed");
                    return false;
                }
                // Seeds the subscriber with the type of each existing registration for bId.
                // addBusinessType drops duplicates, so two socket listeners of one type add it
                // once.
                for (IBinder binder : this.socketListeners.keySet()) {
                    SocketListenerReceiver socketListenerReceiver = this.socketListeners.get(binder);
                    if(socketListenerReceiver != null && socketListenerReceiver.getBusinessId() == bId) {
                        receiver.addBusinessType(socketListenerReceiver.getBusinessType());
                    }
                }
                for (int i = 0; i < this.connectionReceivers.size(); i++) {
                    connectionReceiver = this.connectionReceivers.valueAt(i);
                    if(connectionReceiver != null && connectionReceiver.getBusinessId() == bId) {
                        receiver.addBusinessType(connectionReceiver.getBusinessType());
                    }
                }
                this.subscribers.put(bId, receiver);
                // The subscription is stored either way; without a scheduler the caller still gets
                // false.
                if (this.publishScheduler == null) {
                    return false;
                } else {
                    return this.publishScheduler.schedule(receiver);
                }
            } else {
                throw new UnsupportedOperationException("must register listener before subscribe");
            }
        }
    }

    /**
     * Invoked through the event bus the constructor registered with. Every publisher gets a fresh
     * status, and its handler forwards that status only if it changed.
     */
    @Subscribe
    public void onAbilityEvent(final AbilityEvent event) {
        for (int i = 0; i < this.publishers.size(); i++) {
            PublishReceiver receiver = this.publishers.valueAt(i);
            receiver.sendLocalDeviceChange(this.getTimeout(receiver.getBusinessType(), receiver.getChannel()));
        }
    }

    /**
     * Subscription record. The scheduler reads its id, wakeup flag and business-type list; types
     * are added and removed as socket and connection listeners for the same id come and go.
     */
    private class SubscribeReceiver implements IBinder.DeathRecipient, SubscribeCallback {
        private final ISubscribeListener listener;
        private final int id;
        private final boolean allowWakeup;
        private final List<SecurityUtil.BusinessType> businessTypes;

        SubscribeReceiver(boolean allowWakeup, final int bId, ISubscribeListener listener) {
            this.allowWakeup = allowWakeup;
            this.id = bId;
            this.listener = listener;
            this.businessTypes = new ArrayList<>();
        }

        @Override
        public List<SecurityUtil.BusinessType> getBusinessTypes() {
            return businessTypes;
        }

        @Override
        public void onStatusChanged(int what) {
            try {
                // The listed status codes end the subscription before the status is forwarded, and
                // the client is still told afterwards. This runs on the caller's thread and is not
                // posted to a handler.
                switch (what) {
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1005:
                    case 1006:
                    case 1007:
                        NearbyController.this.unSubscribe(this.listener);
                        break;
                    default:
                        break;
                }
                this.listener.onStatusChanged(what);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onStatusChanged");
            }
        }

        /**
         * Adding is idempotent; SubscribeNotifier is told with code 1 only for a type not already
         * present.
         */
        void addBusinessType(final SecurityUtil.BusinessType type) {
            if (!businessTypes.contains(type)) {
                businessTypes.add(type);
                SubscribeNotifier.update(1, this.id, type);
            }
        }

        /**
         * Removal notifies with code 2 whether or not the type was present.
         */
        void removeBusinessType(final SecurityUtil.BusinessType type) {
            businessTypes.remove(type);
            SubscribeNotifier.update(2, this.id, type);
        }

        @Override
        public boolean isAllowWakeup() {
            return this.allowWakeup;
        }

        @Override
        public void binderDied() {
            Logger.debug(TAG, "binderDied:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            // A dead client takes the same path as an explicit unSubscribe.
            NearbyController.this.unSubscribe(listener);
        }

        @Override
        public int getId() {
            return this.id;
        }

        public ISubscribeListener getListener() {
            return this.listener;
        }
    }

    /**
     * Publish record and callback target. Each send method wraps its argument in a Message for
     * this receiver's own Handler on the controller thread, so client calls are made there in post
     * order. lastStatus starts at 5000 and suppresses repeated local-device values.
     */
    private class PublishReceiver implements IBinder.DeathRecipient, PublishCallback {
        private final SecurityUtil.BusinessType businessType;
        private final IPublishListener listener;
        private final int id;
        private final int channel;
        /**
         * Refers to this receiver from inside the anonymous Handler, where this means the handler.
         */
        private final PublishReceiver self;
        private int lastStatus = 5000;

        PublishReceiver(int id, SecurityUtil.BusinessType businessType, int channel, IPublishListener listener ) {
            this.id = id;
            this.businessType = businessType;
            this.channel = channel;
            this.listener = listener;
            this.self = this;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void sendStatus(int status) {
            Message msg = Message.obtain();
            // Code 1101 carries a publish status; the handler below may end the publish with it.
            msg.what = 1101;
            Bundle data = new Bundle();
            data.putInt("status", status);
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

        @Override
        public void sendDeviceFound(ControlChannel device) {
            Message msg = Message.obtain();
            msg.what = 1102;
            Bundle data = new Bundle();
            // Only the summary string travels; the device is looked up again in DeviceCache when
            // the message is handled.
            data.putString("summary", device.getSummary());
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

        @Override
        public SecurityUtil.BusinessType getBusinessType() {
            return businessType;
        }

        public void sendLocalDeviceChange(int status) {
            Message msg = Message.obtain();
            // Code 1104 is forwarded by the handler only when it differs from the last value sent.
            msg.what = 1104;
            Bundle data = new Bundle();
            data.putInt("status", status);
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

        @Override
        public void sendDeviceLost(ControlChannel device) {
            Message msg = Message.obtain();
            msg.what = 1103;
            Bundle data = new Bundle();
            data.putString("summary", device.getSummary());
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

        @Override
        public void binderDied() {
            Logger.debug(TAG, "binderDied:" + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            NearbyController.this.unPublish(listener);
        }

        public IPublishListener getListener() {
            return this.listener;
        }

        public int getChannel() {
            return this.channel;
        }

        /**
         * Set by the instance initializer below, which runs before the constructor body, so the
         * handler exists before any send method can be called. It needs the controller's thread,
         * which the outer constructor has already started.
         */
        private final Handler handler;
        {
            this.handler = new Handler(NearbyController.this.thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1101:
                            Bundle bundle = msg.getData();
                            // A message without a bundle is treated as status 0.
                            int status = 0;
                            if (bundle != null) {
                                status = bundle.getInt("status");
                            }
                            // Uses the same ending codes as SubscribeReceiver: the publish is
                            // withdrawn first, and the status still reaches the client.
                            switch (status) {
                                case 1001:
                                case 1002:
                                case 1003:
                                case 1005:
                                case 1006:
                                case 1007:
                                    NearbyController.this.unPublish(PublishReceiver.this.listener);
                                    break;
                                default:
                                    break;
                            }
                            try {
                                Logger.debug(TAG, "publish: ON_STATUS_CHANGED" + status);
                                PublishReceiver.this.listener.onStatusChanged(status);
                            } catch (RemoteException e) {
                                Logger.error(TAG, "RemoteException onStatusChanged");
                            }
                            break;
                        case 1103:
                        case 1102:
                            bundle = msg.getData();
                            String summary = null;
                            if (bundle != null) {
                                summary = bundle.getString("summary");
                            }
                            // Nothing is delivered if the summary is missing, the device has since
                            // left DeviceCache, or this publish was made with channel -1.
                            if (summary != null) {
                                try {
                                    ControlChannel controller = DeviceCache.get(summary);
                                    if (controller != null && PublishReceiver.this.channel != -1) {
                                        if (msg.what == 1102) {
                                            PublishReceiver.this.listener.onDeviceFound(
                                                    NearbyController.this.createNearbyDevice(PublishReceiver.this.self, controller, channel));
                                        } else {
                                            PublishReceiver.this.listener.onDeviceLost(
                                                    NearbyController.this.createNearbyDevice(PublishReceiver.this.self, controller, channel));
                                        }
                                    }
                                } catch (RemoteException e) {
                                    Logger.error(TAG, "RemoteException");
                                }
                            }
                            break;
                        case 1104:
                            bundle = msg.getData();
                            int ret = 0;
                            if (bundle != null) {
                                ret = bundle.getInt("status");
                            }
                            try {
                                // Example: a first value of 5000 is dropped because lastStatus
                                // starts at 5000; a later 5002 is sent and stored, and a second
                                // 5002 is dropped. lastStatus changes only after a successful
                                // call, so a RemoteException leaves it as it was.
                                if (PublishReceiver.this.lastStatus != ret) {
                                    Logger.debug(TAG, "publish: ON_LOCAL_DEVICE_CHANGE:" + ret);
                                    PublishReceiver.this.listener.onLocalDeviceChange(ret);
                                    PublishReceiver.this.lastStatus = ret;
                                }
                            } catch (RemoteException e) {
                                Logger.error(TAG, "RemoteException onLocalDeviceChange");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Bridges a business handler's SocketListener to a client's binder listener. Each incoming
     * request is wrapped before being passed on, and the latest wrapper of each kind is kept in a
     * field.
     */
    public class SocketListenerReceiver implements IBinder.DeathRecipient, SocketListener {
        private final IInternalSocketListener listener;
        private final SecurityUtil.BusinessType businessType;
        private final int businessId;
        private SocketWrapper hwShareConnection;
        private ConnectRequestWrapper socketConnection;

        public SocketListenerReceiver(SecurityUtil.BusinessType businessType, int bId, IInternalSocketListener listener) {
            this.businessType = businessType;
            this.businessId = bId;
            this.listener = listener;
        }

        public IInternalSocketListener getListener() {
            return this.listener;
        }

        @Override
        public void onConnectRequest(ConnectRequest receive) {
            Logger.debug(TAG, "onConnectRequest. ");
            try {
                // The wrapper is created and stored before the call, so it stays referenced by
                // this receiver even if delivery fails.
                socketConnection = new ConnectRequestWrapper(receive);
                this.listener.onConnectRequest(socketConnection);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onConnectRequest");
            }
        }

        @Override
        public void onHwShareConnectRequest(NearbySocket receive, String cloneData) {
            // Created outside the try, so the field is set even when the client call then throws.
            hwShareConnection = new SocketWrapper(receive);
            try {
                this.listener.onHwShareIConnectRequest(hwShareConnection, cloneData);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onHwShareIConnectRequest");
            }
        }

        public int getBusinessId() {
            return this.businessId;
        }

        @Override
        public void binderDied() {
            Logger.debug(TAG, "binderDied " + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            // The map entry and the handler registration are removed together under the controller
            // lock, so a concurrent register or unregister sees both or neither.
            synchronized (NearbyController.this.lock) {
                NearbyController.this.socketListeners.remove(this.listener.asBinder());
                BusinessHandler businessHandler = BusinessHandlerFactory.create(this.businessType,channelManager);
                if (businessHandler != null) {
                    businessHandler.removeSocketListener(this);
                } else {
                    Logger.error(TAG, "unRegisterSocketListener unknown type");
                }
            }
        }

        public SecurityUtil.BusinessType getBusinessType() {
            return this.businessType;
        }
    }

    /**
    * ConnectionReceiver
    */
    public class ConnectionReceiver implements IBinder.DeathRecipient {
        /**
         * Token connection registration for one business id. TokenManager calls its notify
         * methods, and each one forwards to the client and logs a RemoteException instead of
         * throwing it.
         */
        private final SecurityUtil.BusinessType businessType;
        private final int businessId;
        private final NearbyConfiguration configuration;
        private final IInternalConnectionListener listener;
        private NearbyDevice nearbyDevice;

        ConnectionReceiver(SecurityUtil.BusinessType businessType, final int bId,
                           final NearbyConfiguration configuration, IInternalConnectionListener listener) {
            this.businessType = businessType;
            this.businessId = bId;
            this.configuration = configuration;
            this.listener = listener;
        }

        public NearbyConfiguration getConfiguration() {
            return this.configuration;
        }

        public void  notifyStatus(int status) {
            try {
                // Passes the status through unchanged; no registration state changes here.
                this.listener.onStatusChange(status);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onStatusChange");
            }
        }

        public void notifyConnection(ControlChannel summary, int status) {
            // Status 2 is logged as the end of a successful connect and any other value as a
            // failure; both are forwarded unchanged.
            if (status == 2) {
                Logger.kpi(TAG, String.format("#### KPI of Token connect end: bType=%s bId=%d device=%s ####",
                        businessType, businessId, nearbyDevice));
            } else {
                Logger.kpi(TAG, String.format("#### KPI of Token connect failure: bType=%s bId=%d device=%s ####",
                        businessType, businessId, nearbyDevice));
            }
            try {
                this.listener.onConnectionChange(NearbyController.this.createDevice(businessType, businessId, summary), status);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onConnectionChange");
            }
        }

        public void  notifyReceive(ControlChannel summary, int len, byte[] data) {
            // len is not used; the whole array goes to the client.
            try {
                this.listener.onReceive(NearbyController.this.createDevice(businessType, businessId, summary), data);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onReceive");
            }
        }

        void setDevice(final NearbyDevice device) {
            nearbyDevice = device;
        }

        public IInternalConnectionListener getListener() {
            return this.listener;
        }

        @Override
        public void binderDied() {
            Logger.error(TAG, "binderDied " + Integer.toHexString(System.identityHashCode(listener.asBinder()))
                    + " of Token: bId=" + businessId + " device=" + nearbyDevice);
            // close runs first because it needs this receiver still in connectionReceivers. After
            // unRegisterConnectionListener removes it, close would return early.
            if (nearbyDevice != null) {
                close(this.businessType, this.businessId, nearbyDevice);
            }
            unRegisterConnectionListener(listener);
        }

        public int getBusinessId() {
            return this.businessId;
        }

        public SecurityUtil.BusinessType getBusinessType() {
            return this.businessType;
           }
    }

    /**
     * One socket-creation request. It answers the business handler's queries (type, channel, id,
     * tag, controller and timestamp) and relays an outcome to the client, removing its map entry
     * so the same listener can create again.
     */
    private class CreateSocketReceiver implements IBinder.DeathRecipient, NearbySocketRequest {
        private final ICreateSocketListener listener;
        private final SecurityUtil.BusinessType businessType;
        private final int businessId;
        private final String tag;
        private final NearbyDevice device;
        private final int channel;
        private final int timestamp;
        private final ControlChannel controller;
        private SocketWrapper socket;

        CreateSocketReceiver(SecurityUtil.BusinessType businessType, final int channel, final int bId,
                             final String tag, final NearbyDevice device, final int timestamp,
                             ICreateSocketListener listener) {
            this.businessType = businessType;
            this.channel = channel;
            this.businessId = bId;
            this.tag = tag;
            this.device = device;
            this.timestamp = timestamp;
            this.listener = listener;
            // Resolved once at construction. It may be null for a summary missing from
            // DeviceCache, and the handler then gets that null through getController.
            this.controller = findDeviceSummary(device);
        }

        @Override
        public void onCreateFail(int status) {
            // KPI lines are written only for InstantMessage; other types just forward the result.
            if (businessType == SecurityUtil.BusinessType.InstantMessage) {
                Logger.kpi(TAG, String.format("#### KPI of Message connect failure: bType=%s bId=%d bTag=%s ch=%d device=%s ####",
                        businessType, businessId, tag, channel, device));
            }
            try {
                this.listener.onCreateFail(status);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onCreateFail");
            }
            // Removed after the client call, so the listener binder may issue a new createSocket.
            NearbyController.this.socketCreateListeners.remove(this.listener.asBinder());
        }

        @Override
        public void onCreateSuccess(NearbySocket instance) {
            if (businessType == SecurityUtil.BusinessType.InstantMessage) {
                Logger.kpi(TAG, String.format("#### KPI of Message connect end: bType=%s bId=%d bTag=%s ch=%d device=%s ####",
                        businessType, businessId, tag, channel, device));
            }
            // The wrapper is kept in the socket field as well as passed to the client.
            this.socket = new SocketWrapper(instance);
            try {
                this.listener.onCreateSuccess(this.socket);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onCreateSuccess");
            }
            NearbyController.this.socketCreateListeners.remove(this.listener.asBinder());
        }

        @Override
        public SecurityUtil.BusinessType getBusinessType() {
            return this.businessType;
        }

        @Override
        public int getChannel() {
            return this.channel;
        }

        @Override
        public int getBusinessId() {
            return this.businessId;
        }

        @Override
        public void onHwShareRemote(NearbySocket instance) {
            // A remote-side socket for the share case is wrapped and handed over the same way as a
            // success, and it also ends the pending request.
            this.socket = new SocketWrapper(instance);
            try {
                this.listener.onHwShareIRemote(this.socket);
            } catch (RemoteException e) {
                Logger.error(TAG, "RemoteException onHwShareIRemote");
            }
            NearbyController.this.socketCreateListeners.remove(this.listener.asBinder());
        }

        @Override
        public String getTag() {
            return this.tag;
        }

        @Override
        public ControlChannel getController() {
            return this.controller;
        }

        @Override
        public long getTimestamp() {
            // Holds the timeout passed to createSocket, widened to long.
            return this.timestamp;
        }

        @Override
        public void binderDied() {
            Logger.debug(TAG, "binderDied " + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            // A dead client only drops the pending entry; the business handler is not told, so any
            // later outcome callback removes nothing.
            NearbyController.this.socketCreateListeners.remove(this.listener.asBinder());
        }
    }

    /**
     * Runs on the controller thread and handles only EVENT_PUBLISH_TIMEOUT.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NearbyController.EVENT_PUBLISH_TIMEOUT:
                    synchronized (NearbyController.this.lock) {
                        Logger.debug(TAG, "EVENT_PUBLISH_TIMEOUT");
                        PublishReceiver publish = (PublishReceiver) msg.obj;
                        // Looks the receiver up again by id under lock; if the publish was already
                        // withdrawn, nothing happens.
                        PublishReceiver receiver = NearbyController.this.publishers.get(publish.getId());
                        if (receiver != null) {
                            // Clients get 5002 before removal. The message is queued to the
                            // receiver's handler on this same thread, so it is delivered after
                            // this method returns and the unPublish has already run.
                            receiver.sendLocalDeviceChange(5002);
                            NearbyController.this.unPublish(receiver.getListener());
                        }
                    }
                    break;
                default:
                    Logger.error(TAG, "unknown msg");
            }
        }
    }
}
