/*
 * Tracks which links to the old phone are up, as a bitmask of USB and WLAN bits, and which link
 * currently carries data. Each CloneProtOldPhone is registered under the link type derived from
 * its server IP, so lookups by IP, by type or by the current type all go through one map.
 * updateLinkStatus is the only place that changes the bitmask, and it also moves the current link
 * when links come and go.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import d2.h_2;

import java.util.HashMap;
import java.util.Map;

import q7.c_2;

import sd.a_2;

import w4.d_2;

/**
 * 数据链路管理
 */

public class LinkManager {
    private static final LinkManager INSTANCE = new LinkManager();

    private static final String TAG = "LinkManager";

    /**
     * Entries are only added or replaced, never removed, so a protocol stays reachable after its
     * link drops.
     */
    private final Map<LinkType, CloneProtOldPhone> linkType2CloneProt = new HashMap<>();

    /**
     * Holds the OR of the active LinkType bits, so its values coincide with DualPathState: USB
     * plus WLAN gives 0x03, which is DUAL_PATH.
     */
    private int curLinkState = DualPathState.DISCONNECT.state;

    /**
     * 当前选择链路用于传输数据
     */
    private LinkType curUseType;

    private LinkManager() {
        h_2.i(TAG, "LinkManager new instance");
    }

    /**
     * 根据链路类型返回支持该链路的 CloneProtOldPhone
     *
     * @param linkType 链路类型
     * @return CloneProtOldPhone 旧机中控制通讯中心
     */

    public CloneProtOldPhone getCloneProtByLinkType(LinkType linkType) {
        return linkType2CloneProt.get(linkType);
    }

    /**
     * 根据 ip 返回支持该 ip 的 CloneProtOldPhone
     *
     * @param ip 与该 ip 通信的 控制通讯中心
     * @return CloneProtOldPhone 旧机中控制通讯中心
     */

    public CloneProtOldPhone getCloneProtByServerIp(String ip) {
        LinkType linkType = getLinkTypeByIp(ip);
        return linkType2CloneProt.get(linkType);
    }

    /**
     * 当前使用 CloneProtOldPhone
     *
     * @return CloneProtOldPhone 旧机中控制通讯中心
     */

    public CloneProtOldPhone getCurUseProt() {
        return linkType2CloneProt.get(curUseType);
    }

    /**
     * 根据 ip 返回在使用链路类型
     *
     * @param ip 与该 ip 通讯使用的链路类型
     * @return LinkType 链路类型
     */
    public LinkType getLinkTypeByIp(String ip) {
        // When this check fails the type is UNKNOWN, so lookups by such an IP use the UNKNOWN key.
        if (!a_2.b(ip)) {
            return LinkType.UNKNOWN;
        }
        // Only this exact address maps to USB; any other IP that passes the check counts as WLAN.
        return "192.168.47.11".equals(ip) ? LinkType.USB : LinkType.WLAN;
    }

    /**
     * 当前链路
     *
     * @param linkType 当前链路
     * @return boolean true：支持   false：不支持
     */
    public boolean hasLinkType(LinkType linkType) {
        // The test masks the bit against the state and compares with zero. With state 0x03, WLAN
        // gives 0x02 & 0x03 = 2, so true. UNKNOWN has bit 0, so it is never reported as present.
        return (linkType.getLinkType() & curLinkState) != LinkType.UNKNOWN.getLinkType();
    }

    /**
     * 双链路初始化状态
     *
     * @return boolean true：双路初始化状态   false：非双路初始化状态
     */
    public boolean isDualPathInitState() {
        h_2.i(TAG, "support: ", d_2.D().g2(),
                " single:", d_2.D().K1(),
                " wlanLink:", hasLinkType(LinkType.WLAN),
                " usbConnect:", c_2.b().e(),
                " usbLink:", hasLinkType(LinkType.USB),
                " wifiConnect:", q7.a_2.f().b(),
                " needWifi160:", q7.a_2.f().M());
        // Three preconditions must all hold. Then either the WLAN link is up together with c_2's
        // e() check, or the USB link is up together with one of the two q7.a_2 checks.
        return c_2.b().h()
                && d_2.D().g2()
                && d_2.D().K1()
                && (hasLinkType(LinkType.WLAN) && c_2.b().e()
                || hasLinkType(LinkType.USB) && (q7.a_2.f().b() || q7.a_2.f().M()));
    }

    public boolean isDualPathState() {
        return curLinkState == DualPathState.DUAL_PATH.state;
    }

    public boolean isRunning() {
        // Before any ADD, curUseType is still null, but the state is DISCONNECT, so this is false.
        return curLinkState != DualPathState.DISCONNECT.state && curUseType != LinkType.UNKNOWN;
    }

    public void updateLinkRelationship(String ip, CloneProtOldPhone cloneProt) {
        // A second IP of the same type replaces the earlier protocol.
        linkType2CloneProt.put(getLinkTypeByIp(ip), cloneProt);
    }

    /**
     * 更新链路状态
     *
     * @param dualPathOpt 操作
     * @param changeType  改变的链路类型
     */
    public void updateLinkStatus(DualPathOperation dualPathOpt, LinkType changeType) {
        h_2.i(TAG, dualPathOpt, ", updateLinkStatus - before:", curLinkState, ", curUseType:", curUseType,
                ", linkType:", changeType);

        if (dualPathOpt == DualPathOperation.ADD) {
            // Only the first link added from DISCONNECT becomes current. With ADD USB and then ADD
            // WLAN, the state goes 0x01 then 0x03, and USB stays current.
            if (curLinkState == DualPathState.DISCONNECT.state) {
                curUseType = changeType;
            }
            curLinkState |= changeType.getLinkType();
        }

        // The hasLinkType guard matters because XOR on an absent bit would set it rather than
        // clear it.
        if (dualPathOpt == DualPathOperation.REMOVE && hasLinkType(changeType)) {
            curLinkState ^= changeType.getLinkType();
            if (curLinkState == DualPathState.DISCONNECT.state) {
                curUseType = LinkType.UNKNOWN;
            } else if (curLinkState == DualPathState.SINGLE_PATH_USB.state) {
                curUseType = LinkType.USB;
            } else if (curLinkState == DualPathState.SINGLE_PATH_WLAN.state) {
                curUseType = LinkType.WLAN;
            }
        }
        h_2.i(TAG, "updateLinkStatus - after:", curLinkState, ", curUseType:", curUseType);
    }

    /**
     * 链路
     */
    public enum LinkType {
        /**
         * Bit values are combined into curLinkState. UNKNOWN is 0, so adding it leaves the state
         * unchanged.
         */
        UNKNOWN(0), USB(0x01), WLAN(0x02);

        private final int linkType;

        LinkType(int linkType) {
            this.linkType = linkType;
        }

        public int getLinkType() {
            return linkType;
        }
    }

    /**
     * 双链路状态
     */
    public enum DualPathState {
        DISCONNECT(0), SINGLE_PATH_USB(0x01), SINGLE_PATH_WLAN(0x02), DUAL_PATH(0x03);

        private final int state;

        DualPathState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * 双链路操作
     */
    public enum DualPathOperation {
        ADD, REMOVE
    }

    /**
     * 单例
     *
     * @return LinkManager
     */
    public static LinkManager getInstance() {
        return INSTANCE;
    }

    public int getCurLinkState() {
        return curLinkState;
    }

    public LinkType getCurUseType() {
        return curUseType;
    }

    /**
     * 设置当前使用的链路
     *
     * @param curUseType 当前使用的链路
     */
    public void setCurUseType(LinkType curUseType) {
        // Nothing checks that the given type is present in curLinkState.
        this.curUseType = curUseType;
    }
}
