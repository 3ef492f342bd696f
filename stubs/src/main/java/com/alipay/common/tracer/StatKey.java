/*
 * Stand-in for the tracing middleware's statistics key (not served by any registry): the fields
 * that the fuse statistics set, compared as a map key.
 */
package com.alipay.common.tracer;

import java.util.Objects;

public class StatKey {

    private String  key;

    private String  result;

    private String  end;

    private boolean loadTest;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLoadTest(boolean loadTest) {
        this.loadTest = loadTest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatKey)) {
            return false;
        }
        StatKey other = (StatKey) o;
        return loadTest == other.loadTest && Objects.equals(key, other.key)
               && Objects.equals(result, other.result) && Objects.equals(end, other.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, result, end, loadTest);
    }
}
