package com.huawei.android.util.wallet;

/**
 * 通用挪移信息
 *
 */
public class BaseDataCloneHmosMsg {
    /**
     * messageId
     */
    private String messageId;

    /**
     * msgType
     */
    private String msgType;

    /**
     * commonMessage
     */
    private String commonMessage;

    /**
     * estimatedMigrateTime
     */
    private int estimatedMigrateTime;

    /**
     * totalNum
     */
    private int totalNum;

    /**
     * hmosWalletVersion
     */
    private int hmosWalletVersion;

    /**
     * nextWalletVersion
     */
    private int nextWalletVersion;

    /**
     * hmosCloneVersion
     */
    private int hmosCloneVersion;

    /**
     * nextCloneVersion
     */
    private int nextCloneVersion;

    /**
     * ssid
     */
    private String ssid;

    /**
     * requestType
     */
    private String requestType;

    /**
     * Number of cards not selected
     */
    private int noSelectCardNum;

    /**
     * Number of cards selected
     */
    private int selectCardNum;

    /**
     * Number of cards that are not added
     */
    private int notAddCardNum;

    /**
     * total
     */
    private int total;

    /**
     * isChecked
     */
    private boolean isChecked;

    /**
     * Held as text, not as a boolean. setHasPriraFen stores the string it is given unchanged,
     * including null or an empty string.
     */
    private String hasPriraFen;

    /**
     * isOnlySelectWalletCard
     */
    private boolean isOnlySelectWalletCard;

    /**
     * needMigrateTransCard
     */
    private boolean needMigrateTransCard;
    /**
     * getMessageId
     * @return getter
     */
    public String getMessageId() {
        // Returns null until setMessageId is called. None of the setters in this class check their
        // input, so a null or empty string passed in is kept as is.
        return messageId;
    }

    /**
     * setMessageId
     * @param messageId messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** * getMsgType
     * @return getter
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * setMsgType
     * @param msgType msgType
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /** * getCommonMessage
     * @return getter
     */
    public String getCommonMessage() {
        return commonMessage;
    }

    /**
     * setCommonMessage
     * @param commonMessage commonMessage
     */
    public void setCommonMessage(String commonMessage) {
        this.commonMessage = commonMessage;
    }

    /** * getEstimatedMigrateTime
     * @return getter
     */
    public int getEstimatedMigrateTime() {
        // Zero on a new instance. The setter accepts any int, negative values included, and this
        // class does not fix a unit for it.
        return estimatedMigrateTime;
    }

    /**
     * setEstimatedMigrateTime
     * @param estimatedMigrateTime estimatedMigrateTime
     */
    public void setEstimatedMigrateTime(int estimatedMigrateTime) {
        this.estimatedMigrateTime = estimatedMigrateTime;
    }

    /** * getTotalNum
     * @return getter
     */
    public int getTotalNum() {
        return totalNum;
    }

    /**
     * setTotalNum
     * @param totalNum totalNum
     */
    public void setTotalNum(int totalNum) {
        // Stored as given. Nothing here keeps totalNum in step with total, so each must be set on
        // its own.
        this.totalNum = totalNum;
    }

    /** * getHmosWalletVersion
     * @return getter
     */
    public int getHmosWalletVersion() {
        return hmosWalletVersion;
    }

    /**
     * setHmosWalletVersion
     * @param hmosWalletVersion hmosWalletVersion
     */
    public void setHmosWalletVersion(int hmosWalletVersion) {
        // The four version fields are independent ints and are zero until set. No order between
        // the hmos and next values is enforced here.
        this.hmosWalletVersion = hmosWalletVersion;
    }

    /** * getNextWalletVersion
     * @return getter
     */
    public int getNextWalletVersion() {
        return nextWalletVersion;
    }

    /**
     * setNextWalletVersion
     * @param nextWalletVersion nextWalletVersion
     */
    public void setNextWalletVersion(int nextWalletVersion) {
        this.nextWalletVersion = nextWalletVersion;
    }

    /** * getHmosCloneVersion
     * @return getter
     */
    public int getHmosCloneVersion() {
        return hmosCloneVersion;
    }

    /**
     * setHmosCloneVersion
     * @param hmosCloneVersion hmosCloneVersion
     */
    public void setHmosCloneVersion(int hmosCloneVersion) {
        this.hmosCloneVersion = hmosCloneVersion;
    }

    /** * getNextCloneVersion
     * @return getter
     */
    public int getNextCloneVersion() {
        return nextCloneVersion;
    }

    /**
     * setNextCloneVersion
     * @param nextCloneVersion nextCloneVersion
     */
    public void setNextCloneVersion(int nextCloneVersion) {
        this.nextCloneVersion = nextCloneVersion;
    }

    /** * getSsid
     * @return getter
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * setSsid
     * @param ssid ssid
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /** * getRequestType
     * @return getter
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * setRequestType
     * @param requestType requestType
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /** * getNoSelectCardNum
     * @return getter
     */
    public int getNoSelectCardNum() {
        return noSelectCardNum;
    }

    /**
     * setNoSelectCardNum
     * @param noSelectCardNum noSelectCardNum
     */
    public void setNoSelectCardNum(int noSelectCardNum) {
        this.noSelectCardNum = noSelectCardNum;
    }

    /** * getSelectCardNum
     * @return getter
     */
    public int getSelectCardNum() {
        return selectCardNum;
    }

    /**
     * setSelectCardNum
     * @param selectCardNum selectCardNum
     */
    public void setSelectCardNum(int selectCardNum) {
        // The selected, not-selected and not-added card counts are each set separately. Their sum
        // is never checked against total or totalNum.
        this.selectCardNum = selectCardNum;
    }

    /** * getNotAddCardNum
     * @return getter
     */
    public int getNotAddCardNum() {
        return notAddCardNum;
    }

    /**
     * setNotAddCardNum
     * @param notAddCardNum notAddCardNum
     */
    public void setNotAddCardNum(int notAddCardNum) {
        this.notAddCardNum = notAddCardNum;
    }

    /** * getTotal
     * @return getter
     */
    public int getTotal() {
        return total;
    }

    /**
     * setTotal
     * @param total total
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /** * isChecked
     * @return if checked
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * setChecked
     * @param checked checked
     */
    public void setChecked(boolean checked) {
        // The parameter is named checked, so the field isChecked is assigned without a this
        // prefix. It stays false until this is called.
        isChecked = checked;
    }

    /**
     * setHasPriraFen
     * @param hasPriraFen hasPriraFen
     */
    public void setHasPriraFen(String hasPriraFen) {
        this.hasPriraFen = hasPriraFen;
    }

    /**
     * setOnlySelectWalletCard
     * @param onlySelectWalletCard onlySelectWalletCard
     */
    public void setOnlySelectWalletCard(boolean onlySelectWalletCard) {
        // The field keeps the is prefix while the parameter drops it. It stays false until set.
        isOnlySelectWalletCard = onlySelectWalletCard;
    }

    /**
     * isNeedMigrateTransCard
     * @return isNeedMigrateTransCard
     */
    public boolean isNeedMigrateTransCard() {
        // False on a new instance until setNeedMigrateTransCard(true) is called.
        return needMigrateTransCard;
    }

    /**
     * setNeedMigrateTransCard
     * @param needMigrateTransCard needMigrateTransCard
     */
    public void setNeedMigrateTransCard(boolean needMigrateTransCard) {
        this.needMigrateTransCard = needMigrateTransCard;
    }
}
