/*
 * Adds two case-insensitive lookups to the process-log list: from a process name to its code, and
 * from a process code to that process's log entries. Both scan the process array in order, stop at
 * the first match and return null when nothing matches.
 */
package mnp.xml;

import java.io.Serializable;

import xml.ANAGRAFICA_LOG_FE;
import xml.ANAGRAFICA_PROCESSO_FE;
import xml.LISTA_LOG_PROCESSI_FE;

public class MyListaLogProcessiFE extends LISTA_LOG_PROCESSI_FE implements Serializable {

  public MyListaLogProcessiFE() {
  }

  /**Ritorna el codiceProcesso associato a nomeProcesso
   * @param nomeProcesso String
   * @return String
   */
  public String getCODICE_PROCESSO(String nomeProcesso){
    ANAGRAFICA_PROCESSO_FE[] anagProcSeq = this.getANAGRAFICA_PROCESSO_FE();
    boolean trovato = false;
    String codiceProcesso = null;
    // The trovato flag ends the loop early, so duplicate names yield the earliest entry's code.
    for(int i=0; i<anagProcSeq.length && !trovato; i++){
      if(anagProcSeq[i].getNOME_PROCESSO().equalsIgnoreCase(nomeProcesso)){
        codiceProcesso = anagProcSeq[i].getCODICE_PROCESSO();
        trovato = true;
      }
    }
    return codiceProcesso;
  }

  /**Ritorna tutti i nodi di classe log_FE associati al codiceProcesso
   * @param codiceProcesso String
   * @return ANAGRAFICA_LOG_FE[]
   */
  public ANAGRAFICA_LOG_FE[] getANAGRAFICA_LOG_FE(String codiceProcesso) {
    boolean trovato = false;
    // Stays null when no code matches, so callers must check before iterating.
    ANAGRAFICA_LOG_FE[] anagLogSeq = null;
    ANAGRAFICA_PROCESSO_FE[] anagProcList = this.getANAGRAFICA_PROCESSO_FE();
    for(int i=0; i<anagProcList.length && !trovato; i++){
      ANAGRAFICA_PROCESSO_FE anagProc = anagProcList[i];
      if(anagProc.getCODICE_PROCESSO().equalsIgnoreCase(codiceProcesso)){
        anagLogSeq = anagProc.getANAGRAFICA_LOG_FE();
        trovato = true;
      }
    }
    return anagLogSeq;
  }

}
