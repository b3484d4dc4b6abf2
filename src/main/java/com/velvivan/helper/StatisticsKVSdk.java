/*
 * A statistics component that keeps the same method signatures as the other ComponentStatistics
 * subclass. Only initChannel changes anything: it stores the channel. The other methods leave both
 * the object's state and the params they receive untouched.
 */
package com.velvivan.helper;

import android.app.Activity;

import com.components.ComponentStatistics;

import org.json.JSONObject;

public class StatisticsKVSdk extends ComponentStatistics {

    /**
     * Null until initChannel sets it.
     */
    private String channel = null;

    public void initChannel( Activity context,String channel )  {
        this.channel = channel;
    }

    public void logToBI(Activity context, JSONObject params){
    }

    public void payBeginToBi(Activity context, JSONObject params){
    }

    public void paySuccessToBi(Activity context, JSONObject params){
    }

    public void onCoinChangedToBi(Activity context, JSONObject params){
    }

    public void onUserLevelChangeToBi(Activity context, JSONObject params){
    }

    public void onEventToBi(Activity context, JSONObject params){
    }

}
