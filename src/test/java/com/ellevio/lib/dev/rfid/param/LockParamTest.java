package com.ellevio.lib.dev.rfid.param;

import static org.junit.Assert.assertEquals;

import com.ellevio.lib.dev.rfid.type.LockType;
import org.junit.Test;

public class LockParamTest {

    @Test
    public void packsEachAreaIntoItsTwoBitSlot() {
        LockParam param = new LockParam(LockType.PermaLock, LockType.Lock, LockType.Unlock,
                LockType.NoChange, LockType.Lock);
        // action: kill 3<<8 (lock and permalock bits), access 2<<6, EPC 0, TID 0, user 2
        assertEquals("0382", param.getAction());
        // mask: kill 3<<8, access 2<<6, EPC 2<<4, TID 0, user 2
        assertEquals("03A2", param.getMask());
        assertEquals("0000", new LockParam().getAction());
    }
}
