/*
 * Base for the transfer screens, holding a background flag that subclasses read to decide whether
 * to send notifications. It picks up an optional BaseFragmentListener from the host in onAttach
 * and logs each lifecycle call.
 */
package com.huawei.android.clone.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.log.Logger2;

public abstract class IOSBaseFragment extends Fragment {
    public BaseFragmentListener listener;

    /**
     * Read by subclasses to decide whether state changes also go out as notifications.
     */
    public boolean background;

    public IOSBaseFragment() {
        super();
        listener = null;
    }

    public void setBackground2(boolean isBackground) {
        Logger2.info("IOSBaseFragment", "setBackground()");
        background = isBackground;
    }

    /**
     * Subclasses clear and send their own notifications through these two methods.
     */
    public abstract void resetTransfer();

    public abstract void sendAppTransfer();

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger2.info("IOSBaseFragment", "onActivityResult()");
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.info("IOSBaseFragment", "onAttach()");
        // Stays null if the host does not implement BaseFragmentListener.
        if (context instanceof BaseFragmentListener) {
            listener = (BaseFragmentListener) context;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("IOSBaseFragment", "onCreate()");
    }

    public void onDetach() {
        super.onDetach();
        Logger2.info("IOSBaseFragment", "onDetach()");
    }

    public void onResume() {
        super.onResume();
        Logger2.info("IOSBaseFragment", "onResume()");
    }

    public interface BaseFragmentListener {
        void onActionDone();
    }
}
