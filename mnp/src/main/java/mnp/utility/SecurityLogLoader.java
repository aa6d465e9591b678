package mnp.utility;

import java.util.Hashtable;

import mnp.xml.logsicurezza.LISTA_LOG_SICUREZZA;
import mnp.xml.logsicurezza.LOG_ACTIONItem;
import mnp.xml.logsicurezza.LOG_RET_CODEItem;

/**
 * Carica il file contenente le azioni e i codici di ritorno del security log
 * e li colloca in tabelle.
 */


public class SecurityLogLoader{
  /*
   * Tabella contenente l'azione richiesta da eseguire per il security log.
   * Le chiavi sono nella forma di <code>Integer</code>, i valori nella forma
   * di <code>String</code>.
   */
  private Hashtable mappaAzione;
  /**
   * Return-code table: keys are Integer values, values are the descriptions.
   */
  private Hashtable mappaRetCode;

  /**
   * Reads the XML at XML_SECURITY_LOG_PATH with Castor and fills both tables; any read, validation
   * or unmarshalling error is logged and rethrown.
   */
  public SecurityLogLoader() throws Exception {
    java.io.FileReader frd = null;
    try{
      this.mappaAzione= new Hashtable();
      this.mappaRetCode= new Hashtable();
      
      String nomeFile=Resources.getXMLSecurityLogPathFile();
      frd= new java.io.FileReader(nomeFile);

      LISTA_LOG_SICUREZZA logList=(LISTA_LOG_SICUREZZA)org.exolab.castor.xml.Unmarshaller.unmarshal( LISTA_LOG_SICUREZZA.class, frd );
      LOG_ACTIONItem[] actionItems=logList.getLOG_ACTION().getLOG_ACTIONItem();
      LOG_RET_CODEItem[] retCodeItems=logList.getLOG_RET_CODE().getLOG_RET_CODEItem();
      for(int i=0; i<actionItems.length; i++){
        // A repeated code overwrites the earlier description, so the last entry in the file wins.
        this.mappaAzione.put(new Integer(actionItems[i].getLOG_ACTION_ITEM().getCODICE_LOG()),actionItems[i].getLOG_ACTION_ITEM().getDESCRIZIONE_LOG());
      }
      for(int i=0; i<retCodeItems.length; i++){
        this.mappaRetCode.put(new Integer(retCodeItems[i].getLOG_RET_CODE_ITEM().getVALORE()),retCodeItems[i].getLOG_RET_CODE_ITEM().getDESCRIZIONE());
      }
    }catch(java.io.IOException e){
      System.out.println("Errore in lettura del file XML relativo alle Azioni del log di sicurezza");
      throw(e);
    }catch(org.exolab.castor.xml.ValidationException e){
      System.out.println("Errore di validazione");
      throw(e);
    }catch(org.exolab.castor.xml.MarshalException e){
      System.out.println("Errore marshall");
      throw(e);
    }finally{
      if (frd != null) frd.close();
    }

  }
  /**
   * Returns the live table, not a copy; changes made by callers are seen by every holder of this
   * loader.
   */
  public Hashtable getActionMap(){
    return(this.mappaAzione);
  }
  public Hashtable getRetCodeMap(){
    return(this.mappaRetCode);
  }
 
}
