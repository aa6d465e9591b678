package mnp.objects;

import mnp.log.LoggableFE;

/**
 * Input to ProcessLoggerFE: the process code, and the object supplying the log path and process
 * name.
 */
public class LogProcessFE {
  private String codice; // codice del processo (es. PA); se null viene cercato per nome
  private LoggableFE process;

  public void setCodice(String newCodice){
    codice = newCodice;
  }

  public String getCodice(){
    return codice;
  }

  public void setProcess(LoggableFE newProcess){
    process = newProcess;
  }

  public LoggableFE getProcess(){
    return process;
  }

}
