/*
 * Callbacks through which the event manager reports reader state, detected tags, results and RSSI.
 */
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

public interface RfidReaderEventListener {

    void onReaderStateChanged(ReaderState state);

    void onReaderDetectTag(String epc);

    void onReaderResult(ResultCode code);

    void onReaderRssiChanged(int rssi);
}
