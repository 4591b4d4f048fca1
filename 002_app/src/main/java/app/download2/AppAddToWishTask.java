/*
 * Runnable that asks the remote app processor to add each listed app to the wishlist, one call per
 * app, and reports every returned status to the handler in one message. The results map is keyed
 * by package name, while the value passed to addWish is the app name, so apps sharing a package
 * name keep only the last status. A RemoteException ends the loop, and then no message is sent.
 */
package app.download2;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.appmarket.service.appprocess.IAppProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util3.EmptyChecks;
import app.log.Logger2;

/**
 * add to wishlist task
 */
public class AppAddToWishTask implements Runnable {
    /**
     * list of app
     */
    public List<AppDetails> appInfos;

    /**
     * Use of processor
     */
    public IAppProcessor processor;

    /**
     * Use of handler
     */
    public Handler handler;

    /**
     * flag passed to addWish
     */
    public boolean addWishFlag;

    /**
     * AppAddToWishTask it's the construct function
     *
     * @param appInfos appinfos
     * @param handler handler
     * @param processor processor
     * @param addWishFlag addWishFlag
     */
    public AppAddToWishTask(List<AppDetails> appInfos, Handler handler, IAppProcessor processor, boolean addWishFlag) {
        this.appInfos = appInfos;
        this.handler = handler;
        this.processor = processor;
        this.addWishFlag = addWishFlag;
    }

    @Override
    public void run() {
        try {
            // Any missing input makes the task return silently, without sending a message to the
            // handler.
            if (processor == null || EmptyChecks.isCollectionEmpty(appInfos) || handler == null) {
                return;
            }

            Map<String, Integer> appPkgnameWish = new HashMap<String, Integer>(appInfos.size());
            for (AppDetails app : appInfos) {
                int status = processor.addWish(app.getAppName(), addWishFlag);
                appPkgnameWish.put(app.getPkgName(), status);
            }
            // Message code 13 carries a fresh copy of the status map as its obj.
            Message msg = handler.obtainMessage(13, new HashMap<String, Integer>(appPkgnameWish));
            handler.sendMessage(msg);
        } catch (RemoteException e) {
            Logger2.error("AppAddToWishTask", "add wish err.");
        }
    }
}
