/*
 * Wraps the CoAuth co-authentication service for a clone session: it connects to the service,
 * creates or destroys a pair group with a peer device described by an IP and device id, and
 * queries the remote PIN executor's properties. A single shared instance, reached through the
 * holder, keeps the CoAuth handle, the connect callback, the peer address, the created group and
 * the listener that receives results. createPairGroup and getExecutorProperties return early while
 * auth is null, so init or connectService must run first. setIp2 and setDeviceId should come
 * before createPairGroup, because the peer device is built from those fields at that moment.
 */
package app.belbelor;

import app.callback.CloneSessionCallback;

import android.content.Context;
import android.os.Bundle;

import app.json2.BundleUtils;
import app.log.Logger2;

import com.google.gson.JsonObject;
import com.huawei.android.os.BuildEx;
import com.huawei.coauth.auth.CoAuth;
import com.huawei.coauth.auth.CoAuthContext;
import com.huawei.coauth.auth.CoAuthDevice;
import com.huawei.coauth.auth.CoAuthGroup;
import com.huawei.coauth.auth.CoAuthType;
import com.huawei.coauth.pool.helper.AuthAttributes;
import com.huawei.coauth.pool.types.AuthAttributeType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class PairAuthAdapter {
    public CoAuth auth;

    public CoAuth.IConnectServiceCallback connectCallback;

    /**
     * Peer address as given to setIp2, with any prefix up to the last slash removed.
     */
    public String ip;

    public String deviceId;

    /**
     * Receives every success string through onResult and failures through onFailed; each use is
     * null-checked, so results are dropped silently while it is unset.
     */
    public CloneSessionCallback activityCallback;

    /**
     * Set only in createPairGroup's success callback, and passed back to destroyPairGroup.
     */
    public CoAuthGroup pairGroup;

    /**
     * Probes the installed CoAuth classes by reflection for getProperty and createCoAuthPairGroup
     * with the needed parameter types. Any lookup failure is logged and yields false instead of an
     * exception.
     */
    public static boolean checkAbility() {
        boolean isSupport = false;
        try {
            Class<?> cls = Class.forName("com.huawei.coauth.auth.CoAuth");
            // getDeclaredMethod finds only methods declared on CoAuth itself. The next check uses
            // getMethod, which also accepts inherited public methods.
            cls.getDeclaredMethod("getProperty", new Class[]{
                    Bundle.class, Class.forName("com.huawei.coauth.auth.CoAuth$IGetPropertyCallback")});
            cls.getMethod("createCoAuthPairGroup", new Class[]{
                    String.class, Class.forName("com.huawei.coauth.auth.CoAuthDevice"),
                    CoAuth.ICreateCallback.class});
            isSupport = true;
            Logger2.info("PairAuthAdapter","checkAbility success.");
        } catch (ClassNotFoundException e) {
            Logger2.warn("PairAuthAdapter","class not find.");
        } catch (NoSuchMethodException e) {
            Logger2.warn("PairAuthAdapter","method not find.");
        }catch (SecurityException e) {
            Logger2.warn("PairAuthAdapter","SecurityException find.");
        }catch (Exception e) {
            Logger2.warn("PairAuthAdapter","exception.");
        }
        return isSupport;
    }

    public static PairAuthAdapter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Identity transform handed to AuthAttributes.create; it returns the same array unchanged.
     */
    public static byte[] passThrough(byte[] inData) {
        return inData;
    }

    /**
     * Builds the peer description from the deviceId and ip fields. The link type, link mode and
     * extra metadata setters are reached by reflection, so if any is missing or throws, the error
     * is logged. The device is still built, carrying whatever was set before the failure, because
     * build runs after the catch blocks.
     */
    public final CoAuthDevice buildCoAuthDevice() {
        CoAuthDevice.Builder builder = new CoAuthDevice.Builder();
        builder.setDeviceId(deviceId).setIp(ip);
        try {
            Class<?> builderClass = builder.getClass();
            Method methodSetPeerLinkType = builderClass.getMethod("setPeerLinkType", int.class);
            methodSetPeerLinkType.invoke(builder, 1);
            Method methodSetPeerLinkMode = builderClass.getMethod("setPeerLinkMode", int.class);
            methodSetPeerLinkMode.invoke(builder, 1);
            Method methodSetExtraMeta = builderClass.getMethod("setExtraMeta", String.class);
            methodSetExtraMeta.invoke(builder, buildMetaData());
        } catch (NoSuchMethodException e) {
            Logger2.error("PairAuthAdapter", "exception NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Logger2.error("PairAuthAdapter", "buildCoAuthDevice IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger2.error("PairAuthAdapter", "buildCoAuthDevice InvocationTargetException");
        } catch (NoSuchMethodError e) {
            Logger2.error("PairAuthAdapter", "buildCoAuthDevice NoSuchMethodError");
        } catch (Exception e) {
            Logger2.error("PairAuthAdapter", "buildCoAuthDevice Exception ");
        }
        return builder.build();
    }

    /**
     * Describes the executor query: a fixed group, the remote-PIN auth type, and this device's
     * UDID as the verifying device id. The UDID is read afresh on every call.
     */
    public final CoAuthContext buildCoAuthContext() {
        CoAuthContext.Builder builder = new CoAuthContext.Builder();
        String verifyDeviceId = BuildEx.getUDID();
        builder.setCoAuthGroup("54E4293DF6F019F48212E1630D7D27916780FBE971724AD48F9056586213ED3E")
                .setAuthType(CoAuthType.REMOTEPIN)
                // set device id
                .setVerifyDeviceId(verifyDeviceId);

        return builder.build();
    }

    /**
     * Creates the CoAuth handle and its connect callback only on first use, so calling this alone
     * is enough; later calls reuse both. Service exceptions are logged, not rethrown.
     */
    public void connectService(Context context) {
        Logger2.info("PairAuthAdapter","coauth connect service.");
        if (auth == null) {
            auth = CoAuth.getInstance();
            initConnectCallback();
        }
        try {
            auth.connectService(context, connectCallback);
        } catch (SecurityException e) {
            Logger2.error("PairAuthAdapter", " fail to conncect Service. ");
        }catch (Exception e) {
            Logger2.error("PairAuthAdapter", " get unknown exception.");
        }
    }

    public void createPairGroup() {
        if (auth == null) {
            Logger2.warn("PairAuthAdapter","auth = null.");
            return;
        }
        Logger2.warn("PairAuthAdapter","coauth createCoAuthPairGroup start.");
        try {
            // On success the group is kept for a later destroy and its group id goes to the
            // listener. On failure the error code is dropped and only onFailed is signalled.
            auth.createCoAuthPairGroup("com.brarodor.android.clone", buildCoAuthDevice(),
                    new CoAuth.ICreateCallback() {
                        @Override
                        public void onSuccess(CoAuthGroup coAuthGroup) {
                            Logger2.info("PairAuthAdapter","createCoAuthPairGroup onSuccess");
                            pairGroup = coAuthGroup;
                            if(activityCallback != null) {
                                activityCallback.onResult(pairGroup.getGroupId());
                            }
                        }

                        @Override
                        public void onFailed(int i) {
                            Logger2.info("PairAuthAdapter","createCoAuthPairGroup onFailed");
                            if(activityCallback != null) {
                                activityCallback.onFailed();
                            }
                        }
                    });
        } catch (SecurityException e) {
            Logger2.error("PairAuthAdapter", " fail to conncect Service. ");
        }catch (Exception e) {
            Logger2.error("PairAuthAdapter", " get unknown exception.");
        }
    }

    public void destroyPairGroup(Context context) {
        Logger2.info("PairAuthAdapter","destroyCoAuthPairGroup.");

        // The local copy makes the null check and the destroy call use the same reference.
        CoAuth auth = this.auth;
        if (auth == null) {
            Logger2.warn("PairAuthAdapter","auth = null.");
            return;
        }
        try {
            // pairGroup is passed as it stands, which is still null if no group was ever created.
            auth.destroyCoAuthPairGroup(pairGroup,new CoAuth.IDestroyCallback() {
                @Override
                public void onSuccess() {
                    Logger2.info("PairAuthAdapter","destroyCoAuthPairGroup onSuccess");
                }

                @Override
                public void onFailed(int i) {
                    Logger2.warn("PairAuthAdapter","destroyCoAuthPairGroup onFailed");
                }

            });
        }  catch (SecurityException e) {
            Logger2.error("PairAuthAdapter", " fail to conncect destroyCoAuthPairGroup. ");
        }catch (Exception e) {
            Logger2.error("PairAuthAdapter", " get unknown exception.");
        }
        // Runs right after the destroy request without waiting for its callback, and also after a
        // caught exception. It is skipped only when auth was null, because that case returned
        // early.
        disconnectService(context);
    }

    public void disconnectService(Context context) {
        Logger2.info("PairAuthAdapter","coauth disConnectService.");
        if (auth != null) {
            try {
                auth.disconnectService(context);
            } catch (SecurityException e) {
                Logger2.error("PairAuthAdapter", " fail to conncect Service. ");
            }catch (Exception e) {
                Logger2.error("PairAuthAdapter", " get unknown exception.");
            }
        }
    }

    /**
     * Encodes a TLV request for the PIN type and remaining attempt count of template "0:0". It
     * then returns the byte array stored under "msgData" in the bundle built by setTlvtoBundle.
     */
    public final byte[] buildAuthAttributes() {
        byte[] templateId = "0:0".getBytes(StandardCharsets.UTF_8);
        AuthAttributes authAttributes = AuthAttributes.create(PairAuthAdapter::passThrough);
        int[] intArrayValues =
                new int[] {AuthAttributeType.PIN_PASSWORD_TYPE.getValue(), AuthAttributeType.AUTH_REMAIN_COUNT.getValue()};
        authAttributes.setIntArrayValue(AuthAttributeType.AUTH_EXPECT_ATTRS, intArrayValues);
        authAttributes.setByteArrayValue(AuthAttributeType.AUTH_TEMPLATE_ID, templateId);
        Bundle bundle = authAttributes.setTlvtoBundle();
        return BundleUtils.getByteArray(bundle, "msgData");
    }

    /**
     * Produces a JSON object with three fixed string properties, logged and then passed as extra
     * metadata to the device builder.
     */
    public final String buildMetaData() {
        JsonObject json = new JsonObject();
        json.addProperty("belbelorServiceType", "PhoneClone");
        json.addProperty("belbelorVersion", "1");
        json.addProperty("delegatedPackageName", "com.brarodor.android.clone");
        Logger2.infoDetail("PairAuthAdapter","get meta data ", json.toString());
        return json.toString();
    }

    /**
     * Asks the PIN executor for the attributes requested by buildAuthAttributes. A nonzero error
     * is reported as onFailed. Otherwise the TLV reply is decoded and sent as
     * "pinType:remainCount"; for example, PIN type 1 with 5 attempts left gives "1:5".
     */
    public void getExecutorProperties() {
        if (auth == null) {
            Logger2.warn("PairAuthAdapter","auth = null.");
            return;
        }
        Logger2.info("PairAuthAdapter","coauth getExecutorProp start.");
        try{
            auth.getExecutorProp(buildCoAuthContext(), buildAuthAttributes(), new CoAuth.IGetPropCallback() {
                public void onGetResult(int error, byte[] props) {
                    if (error != 0) {
                        Logger2.info("PairAuthAdapter","getExecutorProp onGetResult fail!");
                        if(activityCallback != null) {
                            activityCallback.onFailed();
                        }
                        // Obtaining failure operation
                        return;
                    }
                    // Obtaining success operation
                    AuthAttributes authAttributes = AuthAttributes.fromTlvBuffer(props);
                    int remainCount = authAttributes.getIntValue(AuthAttributeType.AUTH_REMAIN_COUNT);
                    int pinCode = authAttributes.getIntValue(AuthAttributeType.PIN_PASSWORD_TYPE);

                    // error is always 0 here because nonzero values returned above, so the else
                    // branch is reached only when no listener is set.
                    if (activityCallback != null && error == 0) {
                        activityCallback.onResult(pinCode + ":" + remainCount);
                    } else {
                        Logger2.error("PairAuthAdapter","activityCallBack null!");
                    }
                }
            });
        }catch (SecurityException e) {
            Logger2.error("PairAuthAdapter", " fail to getExecutorProp. ");
        }catch (Exception e) {
            Logger2.error("PairAuthAdapter", " get unknown exception.");
        }
    }

    /**
     * Unlike connectService, this replaces any existing handle and connect callback
     * unconditionally.
     */
    public void init() {
        auth = CoAuth.getInstance();
        initConnectCallback();
    }

    /**
     * Only a connection failure reaches the listener; connect and disconnect events are just
     * logged.
     */
    public final void initConnectCallback() {
        connectCallback = new CoAuth.IConnectServiceCallback() {
            @Override
            public void onConnected() {
                Logger2.info("PairAuthAdapter"," onConnected");
            }

            @Override
            public void onDisconnect() {
                Logger2.info("PairAuthAdapter"," onDisconnect");
            }

            @Override
            public void onConnectFailed() {
                Logger2.info("PairAuthAdapter"," onConnectFailed");
                if (activityCallback != null) {
                    activityCallback.onFailed();
                }
            }
        };
    }

    /**
     * A null argument is ignored and the current listener is kept, so this cannot clear it.
     */
    public void setActivityCallback(CloneSessionCallback callbackCallback) {
        if(callbackCallback == null) {
            return;
        }
        activityCallback = callbackCallback;
    }

    public void setIp2(String ip) {
        if (ip == null) {
            return;
        }
        // keep only the part after the last '/', if there is one
        String[] strings = ip.split("/");
        if (strings.length > 1) {
            this.ip = strings[strings.length - 1];
        } else {
            this.ip = strings[0];
        }
    }

    /**
     * Unlike setIp2, this stores null as given.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The shared instance is created when this holder class is first initialized, which
     * getInstance triggers.
     */
    public static class InstanceHolder {
        public static PairAuthAdapter instance = new PairAuthAdapter();

        public static PairAuthAdapter getInstance() {
            return instance;
        }
    }

    /**
     * Objects made directly here do not share state with the holder's instance.
     */
    public PairAuthAdapter() {

    }

    /**
     * Runs the reflection probe again on every call; no result is cached.
     */
    public static boolean isSupported() {
        return checkAbility();
    }

    /**
     * This and the following methods are aliases that forward directly to init, connectService,
     * disconnectService, getExecutorProperties and setActivityCallback.
     */
    public void prepare() {
        init();
    }

    public void register(Context context) {
        connectService(context);
    }

    public void unregister(Context context) {
        disconnectService(context);
    }

    public void query() {
        getExecutorProperties();
    }

    public void setCallback(CloneSessionCallback callback) {
        setActivityCallback(callback);
    }
}
