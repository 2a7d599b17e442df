/*
 * Adds to the base selection mask the memory bank that the mask applies to, defaulting to EPC. The
 * base defaults still apply: offset 16, an empty mask and Match. The full constructor hands the
 * mask to the base unchanged, so it is not trimmed to 28 characters.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;

public class SimpleSelectionMask extends BaseSelectionMask {

    //region Variables
    private BankType bank;                  // 마스크 적용 메모리 위치
    //endregion

    //region Constructors
    public SimpleSelectionMask() {
        super();
        bank = BankType.EPC;
    }

    public SimpleSelectionMask(BankType bank, int offset, String mask, MaskActionType action) {
        super(offset, mask, action);
        this.bank = bank;
    }
    //endregion

    //region Properties
    public BankType getBank() {
        return bank;
    }

    public void setBank(BankType value) {
        this.bank = value;
    }
    //endregion

    @Override
    public String toString() {
        return "{" + bank + ", " + offset + ", " + mask + ", " + action + "}";
    }
}
