/*
 * Reads a fixed XML file from disk into a LISTA_LOG_SICUREZZA object with Castor, fetches its
 * LOG_ACTION items and prints the result. Any failure is printed as a stack trace and not thrown.
 */
import java.io.FileReader;

import mnp.xml.logsicurezza.LISTA_LOG_SICUREZZA;
import mnp.xml.logsicurezza.LOG_ACTION;

import org.exolab.castor.xml.Unmarshaller;

public class TestCastor {

  public static void main(String[] args) {
    TestCastor prova = new TestCastor();
    prova.test();
  }
  
  private void test(){
    String nomeFile = "C:\\mnpappgw\\properties\\logsicurezza.xml";
    FileReader frd = null;
    try {
      frd = new FileReader(nomeFile);
      Unmarshaller marshal = new Unmarshaller();
      marshal.setValidation(false);
      LISTA_LOG_SICUREZZA logList = (LISTA_LOG_SICUREZZA) Unmarshaller.unmarshal(LISTA_LOG_SICUREZZA.class,frd);
      LOG_ACTION logAction = logList.getLOG_ACTION();
      logAction.getLOG_ACTIONItem();
      System.out.println("+++++++++++++ finito "+logList);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // The null check covers the case where the FileReader constructor itself threw. Closing in
        // finally releases the reader whether or not parsing succeeded.
        if (frd != null) frd.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
