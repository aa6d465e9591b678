/*
 * Writes coded log lines for one process to a daily file. The constructor takes the process name
 * and log path from the LogInfoFE of the given process. It then reads the XML log catalogue whose
 * path comes from Resources, and keeps the entries for the process code in a table keyed by log
 * code. write looks up a code, formats the line with makeLine and appends it through writeLine.
 * Entries whose LOG_ON is not 1 produce no output, and unknown codes fall back to a fixed entry
 * with code 0000 and severity C.
 */
package mnp.log;

import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.utility.Resources;
import mnp.xml.MyListaLogProcessiFE;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import xml.ANAGRAFICA_LOG_FE;
import xml.types.SEVERITAType;

public class ProcessLoggerFE {
  
  private SimpleDateFormat sdfNomeLog = new SimpleDateFormat("yyyyMMdd");
  private SimpleDateFormat sdfMsg = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  private String codiceProcesso;
  /**
   * Maps CODICE_LOG to its ANAGRAFICA_LOG_FE entry. It is filled once by the constructor and only
   * read afterwards.
   */
  private Hashtable messaggiProcesso = new Hashtable();
  private LogInfoFE _logInfo;
  private String pathName;
  private String processo;

  
  public ProcessLoggerFE(LogProcessFE logProcess) throws Exception{
    _logInfo = logProcess.getProcess().getLogInfo();
    processo = _logInfo.getProcess();
    codiceProcesso = logProcess.getCodice();
    	String nomeFile = Resources.getPathFileXMLLOG();
    	FileReader frd = null;
    	try {
      frd = new FileReader(nomeFile);
      MyListaLogProcessiFE listaProc = (MyListaLogProcessiFE) Unmarshaller.unmarshal(MyListaLogProcessiFE.class,frd);
      // A null code from LogProcessFE is resolved by looking up the process name in the catalogue.
      if (codiceProcesso == null){
        codiceProcesso = listaProc.getCODICE_PROCESSO(processo);
      }
      // legge l'array di messaggi eleggibili per il processo
      ANAGRAFICA_LOG_FE[] anagLogSeq = listaProc.getANAGRAFICA_LOG_FE(codiceProcesso);
      // crea la hashtable dei messaggi per il processo
      createMessaggiProcesso(anagLogSeq);
    } catch (IOException ex) {
      System.out.println("Errore in lettura del file XML contenente i LOG");
      // Each read failure is printed and rethrown, so no logger is built without its message
      // table. The finally block still closes the reader.
      throw ex;
    }catch (ValidationException ex){
      System.out.println("Errore di validazione");
      throw ex;
    }catch (MarshalException ex){
      System.out.println("Errore marshall");
      throw ex;
    }finally{
      if (frd != null) frd.close();
    }
  }

  private void createMessaggiProcesso(ANAGRAFICA_LOG_FE[] anagLogSeq){
    for(int i=0 ; i<anagLogSeq.length ;i++){
      // When a CODICE_LOG repeats, the entry read last replaces the earlier ones.
      messaggiProcesso.put(anagLogSeq[i].getCODICE_LOG(),anagLogSeq[i]);
    }
  }

  /**
   * Errors while formatting or writing are printed and swallowed, so logging never throws to the
   * caller.
   */
  public void write(String codiceLog, String msgVariabile){
    ANAGRAFICA_LOG_FE anagLog = (ANAGRAFICA_LOG_FE) messaggiProcesso.get(codiceLog);
    String lineaLog = null;
    try {
      lineaLog = makeLine(anagLog,codiceLog,msgVariabile);
      if (lineaLog != null){
        writeLine(lineaLog);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private String makeLine(ANAGRAFICA_LOG_FE anagLog, String codiceLog, String msgVariabile){
    String lineaLog = null;
    try {
      if (anagLog == null){
        anagLog = new ANAGRAFICA_LOG_FE();
        anagLog.setCODICE_LOG("0000");
        anagLog.setDESCRIZIONE("DATI SUL FILE XML NON SUFFICIENTI PER LA SCRITTURA DEL LOG");
        anagLog.setSEVERITA(SEVERITAType.C);
        anagLog.setLOG_ON(1L);
        // The requested code is appended to the caller's text, so the unknown code still shows in
        // the line.
        msgVariabile = msgVariabile + " (codice inserito:"+codiceLog+")";
      }
      if (anagLog.getLOG_ON() == 1L){
        Date data = new Date();
        // With process code OA and log code 0001 the line starts with FNPOA0001. Severity, process
        // name, timestamp and description follow, each separated by one space.
        String codice = "FNP" + codiceProcesso + anagLog.getCODICE_LOG() + " ";
        String severita = anagLog.getSEVERITA() + " ";
        String nomeProcesso = processo + " ";
        String timestamp = sdfMsg.format(data) + " ";
        String descrizione = anagLog.getDESCRIZIONE() + "";
        lineaLog = codice + severita + nomeProcesso + timestamp + descrizione;
        if(msgVariabile == null){
          msgVariabile="";
        }
        // A non-empty variable part is joined to the description with a double underscore. Both
        // branches end the line with CRLF.
        if(!msgVariabile.equalsIgnoreCase("")){
          lineaLog = lineaLog +"__"+msgVariabile+ "\r\n";
        }else{
          lineaLog = lineaLog +"\r\n";
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }  
    // Returns null when LOG_ON is not 1 or building failed, and write then leaves the file
    // untouched.
    return lineaLog;
  }

  private void writeLine(String line){
    RandomAccessFile log = null;
    try {
      Date data = new Date();
      // The name is rebuilt on every write from the current date, as log path + process + yyyyMMdd
      // + .log. Lines written after midnight therefore start a new file.
      pathName = _logInfo.getLogPath() + processo + 
                       sdfNomeLog.format(data) + ".log";
      log = new RandomAccessFile(pathName,"rw");
      // Mode rw creates the file if it is absent. Seeking to its length makes the write append
      // instead of overwriting from the start.
      log.seek(log.length());    
      // getBytes encodes with the platform default charset.
      byte[] buffer = line.getBytes();
      log.write(buffer, 0, buffer.length);
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (log!=null){
          log.close();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

}
