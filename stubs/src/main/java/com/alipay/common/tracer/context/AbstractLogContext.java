/*
 * Stand-in for the tracing middleware's per-thread context (not served by any registry). It holds
 * what the RPC layer would put there for the current call: the caller application, the trace id,
 * the rpc id and the load-test mark. Tests set it as the RPC layer would.
 */
package com.alipay.common.tracer.context;

public class AbstractLogContext {

    private static final ThreadLocal<AbstractLogContext> CURRENT = new ThreadLocal<AbstractLogContext>();

    private String  callerAppName;

    private String  traceId;

    private String  rpcId;

    private boolean loadTest;

    /**
     * The current thread's context, or null when none was set.
     */
    public static AbstractLogContext get() {
        return CURRENT.get();
    }

    public static void set(AbstractLogContext context) {
        CURRENT.set(context);
    }

    public static void clear() {
        CURRENT.remove();
    }

    public String getCallerAppName() {
        return callerAppName;
    }

    public void setCallerAppName(String callerAppName) {
        this.callerAppName = callerAppName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getRpcId() {
        return rpcId;
    }

    public void setRpcId(String rpcId) {
        this.rpcId = rpcId;
    }

    public boolean isLoadTest() {
        return loadTest;
    }

    public void setLoadTest(boolean loadTest) {
        this.loadTest = loadTest;
    }
}
