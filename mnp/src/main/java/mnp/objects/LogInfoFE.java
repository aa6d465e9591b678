/*
 * Holds the process name and log directory a logger needs, storing the process name without its
 * package prefix.
 */
package mnp.objects;

public class LogInfoFE {
  private String process; // nome della classe preceduto dai nomi di tutti i pakages
  private String logPath;

  public void setProcess(String newProcess){
    process = eliminaAlberatura(newProcess);
  }

  public String getProcess(){
    return process;
  }
  
  public void setLogPath(String newLogPath){
    logPath = newLogPath;
  }
  
  public String getLogPath(){
    return logPath;
  }

  /**
   * Drops everything up to and including one dot per pass, so mnp.manager.ReinvioManager has two
   * dots and becomes ReinvioManager. A null argument throws NullPointerException.
   */
  private String eliminaAlberatura(String newProcess){
    int numPunti = 0;
    //conta i punti
    for(int i=0 ; i<newProcess.length() ; i++){
      if (newProcess.charAt(i) == '.'){
        numPunti = numPunti + 1;
      }
    }
    //procedura di "sgrappolamento"
    for(int j=0 ; j<numPunti ; j++){
      while (newProcess.charAt(0)!='.'){
        newProcess = newProcess.substring(1);
      }
      newProcess = newProcess.substring(1);
    }
    return newProcess;
  }

}
