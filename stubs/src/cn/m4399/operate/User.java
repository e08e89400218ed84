/*
 * Stand-in for the 4399 operating SDK's signed-in account (not rebuilt here): a local account.
 */
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String name;
    boolean phoneBound;
    int idCardState;

    User(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return name;
    }

    public boolean getPhoneBound() {
        return phoneBound;
    }

    /**
     * Fixed in this stub, like getVipState and isActivated; the SDK's User carries these from the
     * signed-in account.
     */
    public int getState() {
        return 1;
    }

    public int getVipState() {
        return 0;
    }

    public int getIdCardState() {
        return idCardState;
    }

    public boolean isIdChecked() {
        return idCardState != OperateCenter.ID_CARD_UNCHECKED;
    }

    public boolean isIdCheckedReal() {
        return idCardState == OperateCenter.ID_CARD_CHECKED;
    }

    public boolean isActivated() {
        return true;
    }
}
