/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.storage;

public class StorageManagerFactory {

    private static StorageManager storageManager = null;

    /**
     * 初始化存储管理器；此替身的存储器由配置创建，不需要服务工厂
     */
    public static synchronized void init(Object serviceFactory) {
        if (storageManager == null) {
            storageManager = new StorageManager();
        }
    }

    public static StorageManager getStorageManager() {
        return storageManager;
    }
}
