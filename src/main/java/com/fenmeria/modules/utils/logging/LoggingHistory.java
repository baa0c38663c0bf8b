/*
 * Gives access to a list of logged entries through getHistory.
 */
package com.fenmeria.modules.utils.logging;

import java.util.List;

public interface LoggingHistory {

	List getHistory();
}
