package unnamed;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes the application's log messages.
 */
public class LogUtil {

	public static void log(Logger logger, String message, Level level, int code) {
		logger.log(level, message);
	}
}
