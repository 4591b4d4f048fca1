/*
 * Handles clone protocol messages on the new phone. The fourth message carries risky app package
 * names, which are relayed to the old phone; the fifth builds capacity info and starts the data
 * import with this listener's UI handler.
 */
package clone.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;

import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.crypto.AlgorithmFactory;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.message.MessageCallbackAdapter;
import app.progress.DataImportManager;

import java.util.ArrayList;

public class CloneSupportItemListener extends MessageCallbackAdapter {
    public Handler handler;

    public CloneSupportItemListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * 第四类消息监听结果.
     * riskAppPackgeName：风险应用包名
     */
    @Override
    public void onFourthMessage(Message msg) {
        // 第四类消息的callback中处理风险应用信息
        if (msg == null) {
            return;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        // The list is read from the message bundle and passed to the agent without filtering.
        ArrayList<String> riskAppPackgeName = BundleUtils.getStringArrayList(bundle, "RiskAppPackageNameList");

        // 创建对象，用于向旧手机发送消息
        CloneProtNewPhoneAgent agent = CloneProtNewPhoneAgent.getInstance();

        // 把风险应用信息发送到旧手机
        agent.sendAppRiskInfo(riskAppPackgeName);
    }

    @Override
    public void onFifthMessage(Message msg) {
        startFtpSession(msg);
    }

    public final void startFtpSession(Message event) {
        // Nothing is prepared or started unless DataCache reports debug mode as true.
        if (!DataCache.getInstance().isDebugMode()) {
            Logger2.error("CloneSupportItemListener", "old phone auth fail, can't open ftp");
            return;
        }

        Bundle bundle = event.getData();
        CapacityInfo capacityInfo = new CapacityInfo();
        capacityInfo.fillBundle(bundle, false);

        // One generated id is used both as the FTP salt and as the value given to setModel, so the
        // capacity info and DataCache hold the same id.
        String sessionId = AlgorithmFactory.generateSessionId();
        capacityInfo.setFtpSalt(sessionId);
        capacityInfo.setEntryType(DataCache.getInstance().getRecordCount());
        DataCache.getInstance().setModel(sessionId);
        DataCache.getInstance().setNewPhoneCapacity(capacityInfo);
        DataImportManager importManager = DataImportManager.getInstance();
        // The handler and observer are registered before startImport so both are in place when the
        // import begins.
        importManager.registerUIHandler(handler);
        importManager.registerObserver();
        importManager.startImport();
    }

    /**
     * Affects only sessions started after this call, because startFtpSession reads the field when
     * it runs.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
