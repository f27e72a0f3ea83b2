/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.storage;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按存储标识管理存储器。标识为mark的存储器由以下配置创建，每个只创建一次：
 * frws.storage.mark.class（AbstractFileStorage的子类）、frws.storage.mark.rootDir、
 * frws.storage.mark.extraParams（形如 key1=value1,key2=value2）
 */
public class StorageManager {

    private final Map<String, FileStorage> storages = new ConcurrentHashMap<String, FileStorage>();

    /**
     * 取标识为storageMark的存储器，配置中没有时为null
     */
    public FileStorage getStorage(String storageMark) {
        if (StringUtils.isEmpty(storageMark)) {
            return null;
        }
        return storages.computeIfAbsent(storageMark, StorageManager::createStorage);
    }

    private static FileStorage createStorage(String storageMark) {
        String prefix = "frws.storage." + storageMark + ".";
        String className = PropertiesManager.getProp(prefix + "class");
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        try {
            AbstractFileStorage storage = (AbstractFileStorage) Class.forName(className).newInstance();
            storage.setName(storageMark);
            storage.setRootDir(PropertiesManager.getProp(prefix + "rootDir"));
            Map<String, String> extraParams = new HashMap<String, String>();
            for (String param : StringUtils.splitString2List(PropertiesManager.getProp(prefix + "extraParams"), ",")) {
                int index = param.indexOf('=');
                extraParams.put(param.substring(0, index).trim(), param.substring(index + 1).trim());
            }
            storage.setExtraParams(extraParams);
            return storage;
        } catch (Exception e) {
            throw new ProgramException(e);
        }
    }
}
