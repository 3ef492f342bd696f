/*
 * Carries an action's outcome back to the intercept engine: whether the call may proceed and an
 * optional result object. Two more flags, both true by default, tell the engine whether to keep
 * running its pre- and post-processing.
 */
package com.alipay.guardian.client.spi;

import java.io.Serializable;

/**
 * action的执行后的结果，用于拦截引擎过程中，做下的一些决策判断用
 */
public class ActionResult implements Serializable {

    /**
     * Fixed serial version, which Java serialization checks when reading an instance back.
     */
    private static final long serialVersionUID = 6448369176641053197L;

    /**
     * 是否通过
     */
    private boolean           continueProcess;

    /**
     * 执行结果
     */
    private Object            result;

    /**
     * 是否继续engine前置处理
     */
    private boolean           isContinueEnginePreProcess  = true;

    /**
     * 是否继续engine后置处理
     */
    private boolean           isContinueEnginePostProcess = true;

    /**
     * False until set, so a new result does not let the call through by default.
     */
    public boolean isContinueProcess() {
        return continueProcess;
    }

    public void setContinueProcess(boolean continueProcess) {
        this.continueProcess = continueProcess;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isContinueEnginePreProcess() {
        return isContinueEnginePreProcess;
    }

    public void setContinueEnginePreProcess(boolean continueEnginePreProcess) {
        isContinueEnginePreProcess = continueEnginePreProcess;
    }

    public boolean isContinueEnginePostProcess() {
        return isContinueEnginePostProcess;
    }

    public void setContinueEnginePostProcess(boolean continueEnginePostProcess) {
        isContinueEnginePostProcess = continueEnginePostProcess;
    }
}
