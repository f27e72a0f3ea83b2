/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.log;

/**
 * 日志对象，交由slf4j输出，消息中的{}依次由参数替换
 */
public class Logger {

    private final org.slf4j.Logger logger;

    Logger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }
}
