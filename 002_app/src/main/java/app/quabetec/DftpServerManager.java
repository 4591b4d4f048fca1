/*
 * Runs a DFTP server on top of AbstractDftpServerManager. startServer builds a client factory from
 * the connectivity channel, initialises DftpRuntime, creates the server and starts it. The server
 * later reports its start, stop and error states through ServerStateListener, which registers or
 * unregisters the stop listener with TaskScheduler and passes results on through the inherited
 * notify methods. The server and factory fields are set in startServer and cleared in stopServer,
 * so stopServer and applyCpuAffinity do nothing until a start has created a server.
 */
package app.quabetec;

import app.resources.BackupAppManager;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import dftp.AbstractDftpServerManager;
import dftp.DftpServerConnectivityChannel;
import dftp.client.DftpClientListener;
import dftp.client.DftpClientFactory;
import dftp.DftpServerListener;
import dftpruntime.DftpRuntime;
import dftp.client.DftpServer;
import app.log.Logger2;
import app.sample.StopListener;
import app.sample.TaskScheduler;
import device.wifi.ConnectDataCache;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Description : DftpServerManager
 */
public class DftpServerManager extends AbstractDftpServerManager {
    /**
     * Null before startServer and after stopServer; isRunning and applyCpuAffinity check for null
     * before using it.
     */
    private DftpServer server;
    private DftpClientFactory factory;
    /**
     * Created once, so the same instance that is registered on a successful start is the one
     * unregistered on a normal stop.
     */
    private final StopListener stopListener;

    public DftpServerManager() {
        super();
        // Assigns the listener field inherited from the base class.
        listener = new DftpServerListener();
        stopListener = new ServerCallback();
    }

    @Override
    public int getServerType() {
        return 2;
    }

    @Override
    public int getPort() {
        // Returns 0 while no context has been set.
        return context != null ? context.getPort() : 0;
    }

    @Override
    public boolean isRunning() {
        return server != null && server.isRunning();
    }

    @Override
    public void startServer() {
        Logger2.info("DftpV2ServerManager", "startDftpServer begin");
        // Each start builds a new factory, replacing any earlier one.
        factory = new DftpClientFactory(DftpServerConnectivityChannel.getInstance());
        DftpRuntime.init(BackupAppManager.getInstance().getApplication());
        try {
            server = factory.createServer();
            // 启动需要指定的文件路径列表
            String sdPath = FtpServerUtil.getInstance().getExternalPath(true);
            String rootPath = FtpServerUtil.getInstance().getInternalBasePath();
            // The list holds the external path first, then the internal base path.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(sdPath);
            paths.add(rootPath);
            server.startServerWithStreams(paths, new ServerStateListener(), DataCache.getInstance().getCapacityVersion());

            // This is reported as soon as the start call returns; the server's own result arrives
            // later in onStarted and may still be a failure. Clearing the flag makes the next
            // start report a normal start.
            if (restarting.get()) {
                restarting.set(false);
                dataCache.notifyRestarted("");
            } else {
                notifyServerStarted(1, "dftp server started!");
            }
        } catch (InvalidParameterException ex) {
            Logger2.info("DftpV2ServerManager", "Dftp startServer fail, InvalidParameterException");
            notifyServerStarted(0, "dftp server start fail!");
        } catch (Exception ex) {
            Logger2.info("DftpV2ServerManager", "Dftp startServer fail");
            notifyServerStarted(0, "dftp server start fail!");
        } finally {
            // Runs whether startup succeeded or threw, so FtpServerUtil's server is always stopped
            // after a start attempt.
            FtpServerUtil.getInstance().stopServer();
        }
    }

    @Override
    public void stopServer() {
        Logger2.info("DftpV2ServerManager", "begin stop DftpServer");
        try {
            if (server != null) {
                // The stop is asynchronous; its outcome arrives later through onStopped.
                server.stopServerAsync();
            }
        } catch (InvalidParameterException e) {
            Logger2.error("DftpV2ServerManager", "stop DftpServer error, InvalidParameterException");
        } catch (Exception e) {
            Logger2.error("DftpV2ServerManager", "stop DftpServer error");
        } finally {
            // Cleared even if the stop call threw, so isRunning returns false straight after this
            // method.
            server = null;
            factory = null;
        }
    }

    public void applyCpuAffinity() {
        // Acts only when a server exists and the connectivity cache reports isUseWifi160; it then
        // calls cancelServer. It is also called from onStarted after a successful start.
        if (server != null && ConnectDataCache.getInstance().isUseWifi160()) {
            Logger2.info("DftpV2ServerManager", "setCpuAffinity");
            server.cancelServer();
        }
    }

    private final class ServerCallback implements StopListener {
        @Override
        public boolean shouldStop(int reason) {
            // never asks the scheduler to stop the server
            return false;
        }
    }

    private final class ServerStateListener implements DftpClientListener {
        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onResult(String message) {
        }

        @Override
        public void onError(int errType, int errCode) {
            Logger2.infoArgs("DftpV2ServerManager", "DftpServer running code = ", errCode);
            // Only code 20 counts as a failure here; it reports 4 together with the current
            // isRunning value, and other codes are only logged.
            if (errCode == 20) {
                Logger2.error("DftpV2ServerManager", "DftpServer running fail");
                notifyListenerResult(4, isRunning());
            }
        }

        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onStarted(int errCode, String errMessage) {
            Logger2.infoArgs("DftpV2ServerManager", "[DftpState] DftpServer start code = ", errCode, ", errMessage: ", errMessage);
            // Code 0 registers the stop listener and then calls applyCpuAffinity. Other codes
            // report 0; for example, code 5 gives the message "dftp server start fail! errCode:5".
            switch (errCode) {
                case 0: {
                    Logger2.info("DftpV2ServerManager", "DftpServer start success");
                    TaskScheduler.getInstance().register(stopListener);
                    applyCpuAffinity();
                    break;
                }
                case -1: {
                    Logger2.error("DftpV2ServerManager", "DftpServer start fail");
                    notifyServerStarted(0, "dftp server start fail!");
                    break;
                }
                default:
                    notifyServerStarted(0, "dftp server start fail! errCode:" + errCode);
            }
        }

        @Override
        public void onStopped(int errCode, String errMessage) {
            Logger2.infoArgs("DftpV2ServerManager", "[DftpState] DftpServer stopped code = ", errCode, ", errMessage: ", errMessage);
            // Every stop callback releases the runtime, pairing with DftpRuntime.init in
            // startServer, before looking at the code.
            DftpRuntime.release();
            // Code 10 is a normal stop: it unregisters the listener and reports status 3. Code 11
            // reports a failed stop with 4, and any other code is ignored.
            switch (errCode) {
                case 11:
                    notifyServerStarted(4, "dftp server stop failed!");
                    break;
                case 10:
                    TaskScheduler.getInstance().unregister(stopListener);
                    notifyStatus(3, "dftp server stopped!");
                    break;
                default:
                    break;
            }
        }
    }
}
