/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core;

public class ServiceContext {

    /**
     * 框架的服务工厂；此替身没有服务工厂，存储器由配置创建（见StorageManager）
     */
    public static Object getServiceFactory() {
        return null;
    }
}
