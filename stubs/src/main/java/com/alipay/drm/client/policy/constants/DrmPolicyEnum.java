/*
 * Stand-in for the config center's client (not served by any registry): how a pushed value is
 * routed.
 */
package com.alipay.drm.client.policy.constants;

public enum DrmPolicyEnum {
    ROUTE_CLIENT
}
