/*
 * Stand-in for the host platform's log: hands each call on to SLF4J, which reads {} placeholders.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void error(String message, Throwable error) {
        logger.error(message, error);
    }
}
