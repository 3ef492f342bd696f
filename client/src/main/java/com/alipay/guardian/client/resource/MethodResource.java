/*
 * Wraps one intercepted method call as a METHOD resource. The constructor derives a name from the
 * resolved interface and the method name, plus a second name with the parameter type list
 * appended. It stores both names, together with the resolved interface and declaring class, in
 * static caches keyed by Method, so later wrappers of the same method reuse them. Argument lookups
 * by key go through CompareUtil.evaluate over the invocation's current arguments. The matchers
 * read getMethod and the two class getters to build candidate keys.
 */
package com.alipay.guardian.client.resource;

import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.CompareUtil;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInvocation;

/**
 * 方法类资源，通常由AOP拦截器传进来
 *
 * 记录调用的方法和参数.
 */
public class MethodResource implements Resource {

    /** 方法名及声明类的缓存 */
    private static ConcurrentMap<Method, String> methodNameWithParamMap  = new ConcurrentHashMap<Method, String>();
    /**
     * Static caches shared by all instances, filled in the constructor and never cleared in this
     * class.
     */
    private static ConcurrentMap<Method, String> methodNameMap           = new ConcurrentHashMap<Method, String>();
    private static ConcurrentMap<Method, Class>  declaringInterfaceMap   = new ConcurrentHashMap<Method, Class>();
    private static ConcurrentMap<Method, Class>  declaringClassMap       = new ConcurrentHashMap<Method, Class>();

    private static final Object                  lock                    = new Object();

    /** 调用指定的方法 */
    private MethodInvocation                     methodInvocation;
    private Method                               method;

    /** 方法的限定名称(不含参数列表) */
    private volatile String                      baseName;

    /** 唯一标识的M方法(限定名称名 M+参数列表) */
    private volatile String                      baseNameWithParam;

    /**
     * 构造函数.
     *
     * @param methodInvocation the method invocation
     */
    public MethodResource(MethodInvocation methodInvocation) {
        this.methodInvocation = methodInvocation;
        this.method = methodInvocation.getMethod();

        //先从缓存中获取
        baseName = methodNameMap.get(method);
        baseNameWithParam = methodNameWithParamMap.get(method);

        //缓存不存在
        if (null == baseName || null == baseNameWithParam) {
            // The re-check reads this instance's own fields, so every thread that missed the cache
            // computes and puts the same values again.
            synchronized (lock) {
                if (null == baseName || null == baseNameWithParam) {
                    // Called before the puts below, so on first use both getters miss the cache
                    // and resolve by reflection.
                    Class declaringInterface = getDeclaringInterface();
                    Class declaringImplementClass = getDeclaringClass();
                    StringBuffer baseNameBuffer = new StringBuffer();
                    baseNameBuffer
                        .append(declaringInterface.getName() + "." + method.getName());
                    baseName = baseNameBuffer.toString();
                    //获取方法参数类型，将其加入到名字中
                    Class<?>[] classes = method.getParameterTypes(); //得到参数类型，返回Class数组
                    // Names come from Class.getName, so arrays appear in JVM form such as
                    // [Ljava.lang.String;. For query(String, int) on com.x.FooService the result
                    // is com.x.FooService.query(java.lang.String,int). With no parameters no
                    // parentheses are added, and the result equals baseName.
                    if (classes != null && classes.length > 0) {
                        baseNameBuffer.append("(");
                        for (int i = 0; i < classes.length; i++) {
                            Class clazz = classes[i];
                            baseNameBuffer.append(clazz.getName());
                            if (i < classes.length - 1) {
                                baseNameBuffer.append(",");
                            }
                        }
                        baseNameBuffer.append(")");
                    }
                    baseNameWithParam = baseNameBuffer.toString();

                    methodNameMap.put(method, baseName);
                    methodNameWithParamMap.put(method, baseNameWithParam);
                    declaringInterfaceMap.put(method, declaringInterface);
                    declaringClassMap.put(method, declaringImplementClass);
                }
            }
        }
    }

    /**
     * Uses the cache first. Otherwise it returns the declaring class if that is an interface.
     * Failing that, it returns the last direct interface that declares a method with the same name
     * and parameter types, or the declaring class itself when none does. Superinterfaces are not
     * searched.
     */
    public Class getDeclaringInterface() {
        Class declaringInterface = declaringInterfaceMap.get(method);
        if (declaringInterface != null) {
            return declaringInterface;
        }

        Class declaringClass = method.getDeclaringClass();

        // if this class is a interface, return itself immediately
        if (declaringClass.isInterface()) {
            return declaringClass;
        }

        Class[] interfaces = declaringClass.getInterfaces();
        for (Class interfaceClass : interfaces) {

            Method interfaceMethod = null;
            try {
                // A NoSuchMethodException from an interface lacking the method is swallowed,
                // leaving interfaceMethod null.
                interfaceMethod = interfaceClass.getDeclaredMethod(method.getName(),
                    method.getParameterTypes());
            } catch (Exception e) {
                // 该接口未声明此方法，忽略
            }

            if (interfaceMethod != null) {
                // There is no break, so a later matching interface replaces an earlier one.
                declaringClass = interfaceClass;
            }

        }
        return declaringClass;
    }

    /**
     * A cache miss falls back to Method.getDeclaringClass, the same value the constructor stores.
     */
    public Class getDeclaringClass() {
        Class declaringClass = declaringClassMap.get(method);
        if (declaringClass == null) {
            declaringClass = method.getDeclaringClass();
        }
        return declaringClass;
    }

    /**
     * 获取资源类型
     */
    @Override
    public ResourceType getResourceType() {
        return ResourceType.METHOD;
    }

    /**
     * 获取BaseName，不包括参数
     */
    @Override
    public String getBaseName() {
        return baseName;
    }

    @Override
    public String getValue(String key) {
        // Reads the invocation's arguments on each call, so a later setMethodInvocation changes
        // the result; a null evaluation becomes an empty string.
        Object[] arguments = getMethodInvocation().getArguments();
        Object result = CompareUtil.evaluate(key, arguments, 0);
        return (null == result) ? "" : result.toString();
    }

    public MethodInvocation getMethodInvocation() {
        return methodInvocation;
    }

    public void setMethodInvocation(MethodInvocation methodInvocation) {
        this.methodInvocation = methodInvocation;
    }

    /**
     * Changes only baseName; baseNameWithParam and the static caches keep the computed values.
     */
    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    @Override
    public Object getObject(String key) {
        Object[] arguments = getMethodInvocation().getArguments();
        return CompareUtil.evaluate(key, arguments, 0);
    }

    @Override
    public String getBaseNameWithParam() {
        return baseNameWithParam;
    }

    public Method getMethod() {
        return method;
    }

}
