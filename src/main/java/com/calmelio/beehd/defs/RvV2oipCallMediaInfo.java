/*
 * Holds per-stream statistics for a call in a fixed array of twelve slots. Access is bounded by
 * numOfInfoStreams, not by the array length. Both the getter and the private setter reject an
 * index at or beyond that count and log an error.
 */
package com.calmelio.beehd.defs;

import android.util.Log;

public class RvV2oipCallMediaInfo {
    private final String LOG_TAG = getClass().getName();
    public final int RV_V2OIP_MAX_STREAMS_PER_TYPE = 3;

    /**
     * Bounds every index check. At its default of 0, every lookup returns null and every store is
     * refused.
     */
    private int numOfInfoStreams;
    public RvV2oipMediaStreamInfo[] streamsStatsInfo = new RvV2oipMediaStreamInfo[12];

    public int getNumOfInfoStreams() {
        return numOfInfoStreams;
    }
    
    RvV2oipMediaStreamInfo getStreamsStatsInfo(int index) {
        
        // With numOfInfoStreams 2, index 3 fails here and returns null, even though the array has
        // slot 3.
        if(index < 0 || index >= getNumOfInfoStreams())
        {
            Log.e(LOG_TAG, "getStreamsStatsInfo wrong value index =" + index);
            return null;
        }
        else
        {
            return streamsStatsInfo[index];
        }
    }
    
    private void setStreamsStatsInfo(int index,
            RvV2oipMediaStreamInfo stat) {
        
        if(index < 0 || index >= getNumOfInfoStreams())
        {
            Log.e(LOG_TAG, "setStreamsStatsInfo wrong value index =" + index);
        }
        else
        {
            streamsStatsInfo[index] = stat;
        }
    }
}
