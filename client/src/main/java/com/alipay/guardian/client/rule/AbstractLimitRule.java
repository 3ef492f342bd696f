/*
 * Limit rule holding a list of Limit objects. invoke first runs the inherited acceptance checks,
 * with the parameter check chosen by resource kind. Only for an accepted call does it ask the
 * limits whether the call is over a threshold. releaseLimit lets each limit's calculator release
 * its hold for this rule; the limit engine calls it after the call for each rule that accepted.
 */
package com.alipay.guardian.client.rule;

import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.calculate.CategoryRateCalculator;
import com.alipay.guardian.client.calculate.RateCalculator;
import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.config.ResourceConfig;
import com.alipay.guardian.client.resource.MethodResource;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.spi.Limit;
import com.alipay.guardian.client.type.CalculationType;
import com.alipay.guardian.client.util.CompareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 限流规则的抽象实现
 *
 */
public abstract class AbstractLimitRule extends AbstractRule {
    /**
     * Filled by registerLimit while the factory builds the rule; setLimits replaces the list, and
     * a null list is treated as empty.
     */
    protected List<Limit> limits = new ArrayList<Limit>();

    /** 注册限流器 */
    public void registerLimit(Limit limit) {
        limits.add(limit);
    }

    @Override
    protected boolean acceptRule(Resource resource, ResourceConfig resourceConfig) {
        List<ParamConfig> baseParamConfigs = resourceConfig.getParamConfigs();
        String paramRelation = resourceConfig.getParamRelation();
        return checkParams(resource, baseParamConfigs, paramRelation);
    }

    /**
     * 检查公共参数是否符合配置
     * 
     * @param resource
     * @param baseParamConfigs
     * @param paramRelation
     * @return
     */
    protected boolean checkParams(Resource resource, List<ParamConfig> baseParamConfigs,
                                  String paramRelation) {
        // Resources that are neither MethodResource nor UrlResource never accept.
        if (resource instanceof MethodResource) {
            return checkMethodResourceBaseParams((MethodResource) resource, baseParamConfigs,
                paramRelation);
        } else if (resource instanceof UrlResource) {
            return CompareUtil.acceptUrlResourceBaseParams((UrlResource) resource,
                baseParamConfigs, paramRelation);
        } else {
            return false;
        }
    }

    /**
     * 检查方法接口参数是否符合配置
     *
     * @param baseParamConfigs
     * @param paramRelation
     * @return
     */
    protected boolean checkMethodResourceBaseParams(MethodResource resource,
                                                    List<ParamConfig> baseParamConfigs,
                                                    String paramRelation) {
        // With no parameter configs, any call to the method is accepted.
        if (baseParamConfigs == null || baseParamConfigs.isEmpty()) {
            return true;
        }
        Object[] arguments = resource.getMethodInvocation().getArguments();
        // Arguments are read from the live invocation, and the rule id comes from ruleConfig,
        // which must therefore be set.
        return CompareUtil.acceptLimitBaseParams(baseParamConfigs, paramRelation, arguments,
            ruleConfig.getId());
    }

    @Override
    public RuleCalculateContext invoke(Resource resource, String resourceKey) {
        RuleCalculateContext ruleCalculateContext = new RuleCalculateContext();
        //规则是否接入,命中规则
        boolean isAccept = acceptResourceAndRule(resource, ruleCalculateContext, resourceKey);
        // A rejected call returns before any limit is consulted.
        if (!isAccept) {
            return ruleCalculateContext;
        }

        boolean isOverLimit = overLimit(resource);
        ruleCalculateContext.setOverLimit(isOverLimit);
        return ruleCalculateContext;
    }

    /**
     * 是否超限
     */
    protected boolean overLimit(Resource resource) {
        if (limits == null || limits.isEmpty()) {
            return false;
        }

        // Limits are checked in registration order, and the first one over its threshold returns
        // true, so later limits are not consulted for this call.
        for (Limit limit : limits) {

            //流量类型和配置不相同则跳过
            if (!acceptTrafficType(limit.getCalculate().getCalculationConfig().getTrafficType())) {
                continue;
            }

            //只有限流类型的计算器参与是否超限的判断
            boolean isLimitType = limit.getCalculate().isLimitType();
            if (isLimitType) {
                CalculationType calculationType = limit.getCalculate().getCalculationType();
                Calculator calculator = limit.getCalculate();

                //按时间调用率的计算类型
                if (calculationType.getCode().equals(CalculationType.INVOKE_BY_TIME.getCode())
                    && calculator instanceof RateCalculator) {
                    RateCalculator rateCalculator = (RateCalculator) calculator;
                    boolean rateOver = rateCalculator.isOverLimit();
                    if (rateOver) {
                        return true;
                    }

                    //按时间分类调用率的计算类型
                } else if (calculationType.getCode().equals(
                    CalculationType.INVOKE_BY_TIME_CATEGORY.getCode())
                           && calculator instanceof CategoryRateCalculator) {
                    CategoryRateCalculator categoryRateCalculator = (CategoryRateCalculator) calculator;
                    boolean rateOver = categoryRateCalculator.invokeOverLimit(this, resource);
                    if (rateOver) {
                        return true;
                    }

                    //其他计算类型
                } else {
                    // The generic path first records the call with limit.invoke and then asks
                    // overLimit; a null resource skips both.
                    if (null != resource) {
                        limit.invoke(this, resource);
                        if (limit.overLimit(this, resource)) {
                            return true;
                        }
                    }
                }

            }

        }

        return false;
    }

    /**
     * 释放限流
     */
    public void releaseLimit() {
        if (limits == null || limits.isEmpty()) {
            return;
        }

        // Release runs on the calculator of every registered limit, including limits that
        // overLimit skipped.
        for (Limit limit : limits) {
            limit.getCalculate().release(this);
        }
    }

    public void setLimits(List<Limit> limits) {
        this.limits = limits;
    }

}
