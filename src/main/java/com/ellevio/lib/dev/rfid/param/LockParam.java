/*
 * Collects one LockType setting for each of five tag memory targets: kill password, access
 * password, EPC, TID and User. It packs them into two 4-digit hex strings. getAction and getMask
 * both shift the five values by 8, 6, 4, 2 and 0 bits, kill password highest and User lowest, so
 * their two results line up bit for bit. The no-argument constructor sets every target to
 * NoChange.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.LockType;

public class LockParam {

    //region Variables
    private LockType killPassword;      // Kill Password 잠금 설정값
    private LockType accessPassword;    // Access Password 잠금 설정값
    private LockType epc;               // EPC 영역 잠금 설정값
    private LockType tid;               // TID 영역 잠금 설정값
    private LockType user;              // User 영역 잠금 설정값
    //endregion

    //region Constructors
    public LockParam() {
        this.killPassword = LockType.NoChange;
        this.accessPassword = LockType.NoChange;
        this.epc = LockType.NoChange;
        this.tid = LockType.NoChange;
        this.user = LockType.NoChange;
    }

    /**
     * Values are stored as given; a null here makes getAction, getMask and toString-based callers
     * fail later.
     */
    public LockParam(LockType killPassword, LockType accessPassword, LockType epc, LockType tid, LockType user) {
        this.killPassword = killPassword;
        this.accessPassword = accessPassword;
        this.epc = epc;
        this.tid = tid;
        this.user = user;
    }
    //endregion

    //region Properties
    public LockType getKillPassword() {
        return killPassword;
    }

    public void setKillPassword(LockType value) {
        this.killPassword = value;
    }

    public LockType getAccessPassword() {
        return accessPassword;
    }

    public void setAccessPassword(LockType value) {
        this.accessPassword = value;
    }

    public LockType getEPC() {
        return epc;
    }

    public void setEPC(LockType value) {
        this.epc = value;
    }

    public LockType getTID() {
        return tid;
    }

    public void setTID(LockType value) {
        this.tid = value;
    }

    public LockType getUser() {
        return user;
    }

    public void setUser(LockType value) {
        this.user = value;
    }
    //endregion

    public String getAction() {
        // The shifted values are added and printed as uppercase hex, zero-padded to 4 digits.
        // Example: if every target's getAction returned 1, the sum is 256 + 64 + 16 + 4 + 1 = 341
        // = 0x155, giving "0155".
        return String.format("%04X", (
                (killPassword.getAction() << 8) +
                        (accessPassword.getAction() << 6) +
                        (epc.getAction() << 4) +
                        (tid.getAction() << 2) +
                        user.getAction()));
    }

    /**
     * Uses the same layout as getAction, but with each target's getMask value, so both strings use
     * the same bit positions for each target.
     */
    public String getMask() {
        return String.format("%04X", (
                (killPassword.getMask() << 8) +
                        (accessPassword.getMask() << 6) +
                        (epc.getMask() << 4) +
                        (tid.getMask() << 2) +
                        user.getMask()));
    }

    @Override
    public String toString() {
        return "{" + killPassword + ", " + accessPassword + ", " + epc + ", " + tid + ", " + user + "}";
    }
}
