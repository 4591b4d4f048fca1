/*
 * Runs a DFTP server through the alrario library and reports its lifecycle through the state and
 * notification helpers it inherits. startServer builds a client factory over the connectivity
 * channel singleton, creates the server and starts it at the external storage root with a
 * ServerCallback. The callback reports start, stop and running errors. After a start code of 0 it
 * registers StateListener with the TaskScheduler, which forwards event values to the server's rate
 * limit, and it removes that listener on a stop code of 10. stopServer stops the server and clears
 * both references.
 */
package dftp;

import app.clone2.FtpServerUtil;
import app.log.Logger2;
import app.sample.StopListener;
import app.sample.TaskScheduler;
import alrario.DftpServer;
import alrario.DftpServerListener;

public class DftpServerManager extends AbstractDftpServerManager {

    /**
     * Passes each event value to the server as its rate limit while a server exists, and always
     * returns false.
     */
    public final class StateListener implements StopListener {

        @Override
        public boolean onEvent(int restartVal) {
            if (server != null) {
                server.setRateLimit(restartVal);
            }
            return false;
        }
    }

    public final class ServerCallback implements DftpServerListener {
        public ServerCallback() {
        }

        // Start result: -1 and other non-zero codes are failures, 0 means started
        @Override
        public void onResponse(int errorCode, String s) {
            Logger2.infoParts(TAG, "DftpServer start code = ", errorCode, ", errMessage: ", s);
            if (errorCode != -1) {
                if (errorCode == 0) {
                    // Registers the listener5 instance; the stop callback removes that same
                    // instance, so registration and removal pair up.
                    TaskScheduler.getInstance().addListener(getListener(DftpServerManager.this));
                } else {
                    // Any non-zero code other than -1 reports status 0 with the code in the
                    // message; -1 reports status 0 with a plain message.
                    notifyServerStarted(0, "dftp server start fail! errCode:" + errorCode);
                }
            } else {
                Logger2.error(TAG, "DftpServer start fail");
                notifyServerStarted(0, "dftp server start fail!");
            }
        }

        // Stop result: 10 means stopped, 11 means stopping failed
        @Override
        public void onTimeout(int errorCode, String errMessage) {
            Logger2.infoParts(TAG, "DftpServer stopped code = ", errorCode, ", errMessage: ", errMessage);

            if (errorCode == 10) {
                TaskScheduler.getInstance().removeListener(getListener(DftpServerManager.this));
                notifyStatus(3, "dftp server stopped!");
            } else if (errorCode == 11) {
                notifyServerStarted(4, "dftp server stop failed!");
            }

        }

        @Override
        public void onError(int errorCode, String errMessage) {
            Logger2.infoParts(TAG, "DftpServer running code = ", errorCode, ", errMessage: ", errMessage);

            // Only running code 20 notifies listeners, passing whether the server still reports
            // itself running.
            if (errorCode == 20) {
                Logger2.error(TAG, "DftpServer running fail");
                notifyListenerResult(4, isRunning());
            }
        }

    }

    private static final String TAG = "DftpServerManager";
    public DftpClientFactory serverFactory;
    public DftpServer server;
    public StopListener listener5;


    public DftpServerManager() {
        // Qualified because the simple name DftpServerListener refers to the imported alrario
        // interface; this is the dftp package's own class.
        listener = new dftp.DftpServerListener();
        listener5 = new StateListener();
    }


    @Override
    public int getServerType() {
        return 1;
    }


    @Override
    public int getPort() {
        // Without a context the port is reported as 0.
        if (context != null) {
            return context.getPort();
        }
        return 0;
    }

    @Override
    public boolean isRunning() {
        return server != null && server.isRunning();
    }

    @Override
    public void startServer() {
        Logger2.info(TAG, "begin start DftpServer");
        serverFactory = new DftpClientFactory(DftpServerConnectivityChannel.getInstance());
        try {
            server = serverFactory.createServer();
            final String rootPath = FtpServerUtil.getInstance().getExternalPath(true);
            server.start2(rootPath, new ServerCallback());
            // During a restart the flag is cleared and the restart is reported through the data
            // cache instead of a started notification. Either report is sent as soon as start2
            // returns, before ServerCallback delivers its start code.
            if (restarting.get()) {
                restarting.set(false);
                dataCache.notifyRestarted("");
            } else {
                notifyServerStarted(1, "dftp server started!");
            }
            Logger2.infoParts(TAG, "DftpServer set rootDir:", rootPath);
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger2.error(TAG, "Dftp startServer fail, IllegalArgumentException");
        } catch (SecurityException securityException) {
            Logger2.error(TAG, "Dftp startServer fail, SecurityException");
        } catch (Exception exception) {
            Logger2.info(TAG, "Dftp startServer fail");
        } finally {
            // Runs whether the start succeeded or threw.
            FtpServerUtil.getInstance().stopServer();
        }

    }

    @Override
    public void stopServer() {
        Logger2.info(TAG, "begin stop DftpServer");
        try {
            if (server != null) {
                server.stop2();
            }
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "stop DftpServer error, IllegalArgumentException");
        } catch (Exception e1) {
            Logger2.error(TAG, "stop DftpServer error");
        } finally {
            // Cleared even when stop2 throws, so isRunning returns false afterwards and the next
            // startServer builds a fresh factory and server.
            server = null;
            serverFactory = null;
        }
    }

    public static DftpServer getServer(DftpServerManager manager) {
        return manager.server;
    }

    /**
     * Used by the inner callback so that adding and removing pass the same listener object.
     */
    public static StopListener getListener(DftpServerManager manager) {
        return manager.listener5;
    }

}
