/*
 * Contract for objects that supply a LogInfoFE, which ProcessLoggerFE reads for the process name
 * and log path.
 */
package mnp.log;

import mnp.objects.LogInfoFE;

public interface LoggableFE {

  public LogInfoFE getLogInfo() throws Exception;

}
