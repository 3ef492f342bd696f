package com.alipay.guardian.client.resource;

import com.alipay.guardian.client.type.ResourceType;

/**
 * 资源接口，可以是Web URL，也可以是Rpc资源，或者普通方法
 *
 */
public interface Resource {

    /**
     * 获取资源类型
     *
     * @return
     */
    public ResourceType getResourceType();

    /**
     * 获取指定参数
     *
     * @param key
     * @return
     */
    public String getValue(String key);

    /**
     * 获取指定参数
     *
     * @param key
     * @return
     */
    public Object getObject(String key);

    /**
     * 获取BaseName，不包括参数
     *
     * @return
     */
    public String getBaseName();

    /**
     * 获取含有参数的方法名
     *
     */
    public String getBaseNameWithParam();

}
