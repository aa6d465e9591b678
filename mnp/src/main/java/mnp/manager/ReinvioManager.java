/*
 * Resends XML messages that were saved locally as serialized FileInfo objects. The constructor
 * builds a ProcessLoggerFE with this object as the log source. It then loads the destination URL,
 * the local folder and the connection flags from Resources into static fields. reinvioFileXml
 * reads the FileInfo objects in the local folder in date order and sends each message whose
 * matching .xml file still exists through XMLSender. Depending on the outcome, it then deletes the
 * file, moves it or leaves it in place. The constructor must run before reinvioFileXml, because
 * only the constructor sets the static paths and flags.
 */
package mnp.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import mnp.exception.CriticalException;
import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.FileInfo;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.servlets.XMLSender;
import mnp.utility.Functions;
import mnp.utility.Resources;

public class ReinvioManager implements LoggableFE {
  
  /**
   * These fields are static but every constructor call assigns them, so the most recently created
   * instance decides the values for all instances.
   */
  private static String PATH_LOCALE;
  private static String PATH_DEST;
  private ProcessLoggerFE log;
  //versione guardata nel file *.log
  protected String versione = "1.5.0.0";  
  /**
   * Passing a non-null process code to the logger means it skips the catalogue lookup by process
   * name.
   */
  protected String codiceProcesso = "OA";
  private static boolean httpsFlag;
  private static boolean sslFlag;
  private static boolean proxyFlag;  

  public ReinvioManager() throws Exception {
    // crea il logger
    try {
      LogProcessFE logProcessFE = new LogProcessFE();
      logProcessFE.setCodice(codiceProcesso);
      logProcessFE.setProcess(this);
      log = new ProcessLoggerFE(logProcessFE);
    } catch (Exception ex) {
      System.out.println("Errore nella creazione del ProcessLogger");
      throw ex;
    }
    //prendo dal file di properties destinazione, percorso locale e flag di connessione
    PATH_DEST = Resources.getInternalReceiverURL();
   	PATH_LOCALE = Resources.getPathFileRinvio();
   	httpsFlag = Resources.getInternalHttpsFlag();
   	sslFlag = Resources.getInternalSslFlag();
   	proxyFlag = Resources.getInternalProxyFlag();
    // The version line is logged before the path check, so it is written even when the constructor
    // then throws.
    log.write("0001"," versione " + versione);
   	if ((PATH_DEST == null)||(PATH_LOCALE == null)){
   	  throw new Exception("Impossibile caricare risorse da file di properties; risorse "+
   	                      "PATH_DEST o PATH_LOCALE mancanti");
   	  }
   	
	 }
  

  public void reinvioFileXml() throws Exception {
    String nome_file = null;
	String fileType = "";
	String fileXML = "";
    // Iteration follows FileInfo.compareTo: oldest reception date first, then ties by file name.
    TreeSet files = getFileNames(PATH_LOCALE);

    Iterator iter = files.iterator();
    String pathWarning = Resources.getPathFileRinvioWarning();
    while (iter.hasNext()) {
	  FileInfo fileinfo = (FileInfo) iter.next();
	  try {
	    //recupero il contenuto del file xml
	    fileXML = fileinfo.getFilexml();
	    nome_file = fileinfo.getFilename();
        // Takes the text between the end of the opening TIPO_MESSAGGIO tag and the closing tag, so
        // <TIPO_MESSAGGIO>1</TIPO_MESSAGGIO> gives 1. If a tag is absent, substring throws and the
        // outer catch ends the loop.
        fileType = fileXML.substring(fileXML.indexOf(">",fileXML.indexOf("<TIPO_MESSAGGIO>"))+1,fileXML.indexOf("</TIPO_MESSAGGIO>"));
	    File file = new File(PATH_LOCALE+nome_file+".xml");
		// Only messages whose .xml file is still in the local folder are resent. The content sent
		// comes from the FileInfo, not from that file.
		if (file.exists()) {
		  try{
		    XMLSender.sendXML(fileXML,fileType,nome_file,PATH_DEST,httpsFlag, sslFlag, proxyFlag,log);
	        // Deleting after a successful send keeps the same message from being sent again on the
	        // next run.
	        file.delete();
 //porre il log
		    log.write("0070"," "+nome_file+"_"+fileType+"_"+PATH_DEST);
		  }  catch (CriticalException ex){
				 // trasferisco il file in inviiWarning e porre il log 0003
				    File moved = new File(pathWarning+nome_file+".xml"); 
						// A CriticalException from the sender moves the file to the warning folder
						// and logs 0003. Processing then continues with the next message.
						Functions.copyFile(file,moved);
						file.delete();
					    log.write("0003","");
				}
		  catch(Exception ex){
			// porre il log
			  log.write("0071"," "+nome_file+"_"+fileType+"_"+PATH_DEST);
			  // Other send failures are logged as 0071. For type 1 the loop goes on. For any other
			  // type an exception stops the run, and the file stays in place.
			  if(!fileType.equalsIgnoreCase("1")){
				  throw new Exception("Impossibile spedire il file "+ 
							  	"\nDescrizione="+fileXML+
								"\n"+nome_file+
								"\n"+fileType);
			  }
		  }
		}
	  } catch (Exception ex) {
	  		throw ex;
	  } 
    }
  }

  /**
   * Deserializes every entry of the folder as a FileInfo and collects them in sorted order. A
   * missing or unlistable folder gives an empty set, and the first entry that cannot be read
   * aborts the listing with its exception.
   */
  public TreeSet getFileNames(String PATH_LOCALE) throws Exception {
      ObjectInputStream input = null;
      FileInputStream fInput = null;
      File dir = new File(PATH_LOCALE);
      TreeSet files = new TreeSet();
      String[] aFiles = dir.list();
      if (aFiles == null){
        return files;
      }
      try{
          for (int i = 0 ; i < aFiles.length ; i++){
            //apro il file
   	        fInput = new FileInputStream(PATH_LOCALE+aFiles[i]);
   	        input = openFileInfoStream(fInput);
   	        FileInfo fileinfo = (FileInfo)input.readObject();
   	        //inserisco FileInfo nella Treeset
            files.add(fileinfo);     
            // Closing the object stream also closes the file stream under it. The finally block
            // only deals with the last streams opened when an exception breaks the loop.
            input.close();
          }

      }catch(Exception e){
        throw e;
      }finally{
        try{
          if (fInput!=null)  { fInput.close(); }
          if (input!=null)  { input.close(); }
        }catch(Exception ex){
        }
      }
      return files;
  }

  /**
   * Limits deserialization to FileInfo, String, and Date or its subclasses, the types a FileInfo's
   * fields hold. Any other class named in the stream fails with InvalidClassException before an
   * instance is created.
   */
  private static ObjectInputStream openFileInfoStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class c = super.resolveClass(desc);
        if (c != FileInfo.class && c != String.class && !Date.class.isAssignableFrom(c)) {
          throw new InvalidClassException(desc.getName(), "classe non ammessa");
        }
        return c;
      }
    };
  }

  public LogInfoFE getLogInfo() throws Exception{
    LogInfoFE logInfoFE = new LogInfoFE();
    logInfoFE.setLogPath(Resources.getLogPath());
    // LogInfoFE strips the package, so the process name and log file prefix become the simple
    // class name of the running class.
    logInfoFE.setProcess(this.getClass().getName());
    return logInfoFE;
  }


  public static void main(String[] args) {
    try {
      ReinvioManager r = new ReinvioManager();
      // Runs a single resend pass. Failures are printed, not reported through an exit status.
      r.reinvioFileXml();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Attenzione: inizializzazione Task ReinvioManager fallita, "+
                      "reason: "+ ex.getMessage());
    }
  } 

}
