/*
 * Holds a tag selection mask: a start offset, the mask text and an action, defaulting to offset
 * 16, an empty mask and Match. Only setMask limits the mask's length; the full constructor stores
 * its mask as given.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.MaskActionType;

public class BaseSelectionMask {

    //region Variables
    protected int offset;                           // 마스크 시작 위치
    protected String mask;                          // 마스크 데이터
    protected MaskActionType action;                // 마스크 액션
    //endregion

    //region Constants
    private final static int DEFAULT_OFFSET = 16;   //  Default Offset
    /**
     * 7 * 4 = 28 characters. For example, setMask keeps the first 28 characters of a 30-character
     * mask and drops the last 2.
     */
    private final static int MAX_MASK_LENGTH = 7 * 4;
    //endregion

    //region Constructors
    public BaseSelectionMask() {
        offset = DEFAULT_OFFSET;
        mask = "";
        action = MaskActionType.Match;
    }

    public BaseSelectionMask(int offset, String mask, MaskActionType action) {
        this.offset = offset;
        this.mask = mask;
        this.action = action;
    }
    //endregion

    //region Properties
    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        // The mask must not be null, because length() is called on it before anything else.
        if (mask.length() > MAX_MASK_LENGTH) {
            this.mask = mask.substring(0, MAX_MASK_LENGTH);
        } else {
            this.mask = mask;
        }
    }

    public MaskActionType getAction() {
        return action;
    }

    public void setAction(MaskActionType action) {
        this.action = action;
    }
    //endregion

    @Override
    public String toString() {
        return "{" + offset + ", " + mask + ", " + action + "}";
    }
}
