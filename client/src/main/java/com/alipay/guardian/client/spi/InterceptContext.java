/*
 * Per-call state passed to the engine's preProcess and on to actions. It holds the action's result
 * and an accepted flag that stays null until set. It also holds the rules that accepted the call,
 * starting as an empty list.
 */
package com.alipay.guardian.client.spi;

import com.alipay.guardian.client.rule.AbstractRule;

import java.util.ArrayList;
import java.util.List;

/**
 * engine.preProcess 上下文基类
 */
public class InterceptContext {

    private ActionResult actionResult;

    private Boolean accepted;

    private List<AbstractRule> acceptedRules = new ArrayList<AbstractRule>();

    public ActionResult getActionResult() {
        return actionResult;
    }

    public void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Returns the live list, so callers can add rules in place.
     */
    public List<AbstractRule> getAcceptedRules() {
        return acceptedRules;
    }

    public void setAcceptedRules(List<AbstractRule> acceptedRules) {
        this.acceptedRules = acceptedRules;
    }
}
