/*
 * Creates the two default ActionResult outcomes: one lets processing continue, the other stops
 * both processing and engine pre-processing.
 */
package com.alipay.guardian.client.util;

import com.alipay.guardian.client.spi.ActionResult;

public class ActionResultUtil {

    public static ActionResult getDefaultSuccessResult(){
        ActionResult result = new ActionResult();
        // Only continueProcess is set here, so continueEnginePreProcess keeps whatever
        // ActionResult defaults to.
        result.setContinueProcess(true);
        return result;
    }

    public static ActionResult getDefaultFailResult(){
        ActionResult result = new ActionResult();
        result.setContinueEnginePreProcess(false);
        result.setContinueProcess(false);
        return result;
    }
}
