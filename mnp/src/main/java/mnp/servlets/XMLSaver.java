/*
 * Stores received XML files as serialized FileInfo objects in a directory. Run from the command
 * line, it moves every file in an input directory into the directory returned by
 * Resources.getPathFileRinvio. main reads each plain file whole as text, strips a trailing ".xml"
 * from its name, and takes the TIPO_MESSAGGIO element text as the file type. It then calls
 * salvaFile and deletes the source only after that call returns. A failure on one file is printed
 * and the loop goes on with the next.
 */
package mnp.servlets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.Date;

import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.FileInfo;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.utility.Resources;

public class XMLSaver implements LoggableFE {

    /**
     * Built in the constructor; it stays null if that fails, because the error is only printed
     * there.
     */
    private ProcessLoggerFE log;
    protected String versione = "1.4.0.1";
    protected String codiceProcesso = "PC";

    /**Imposta il logger del processo per i file in ricezione
     *
     * @throws Exception
     */
    public XMLSaver() throws Exception {

        try {
            LogProcessFE logProcessFE = new LogProcessFE();
            logProcessFE.setCodice(this.codiceProcesso);
            logProcessFE.setProcess(this);
            this.log = new ProcessLoggerFE(logProcessFE);
        } catch (Exception ex) {
            System.out.println("Errore nella creazione del ProcessLogger");
        }
    }

    /**Crea la directory indicata
     *
     * @param sServerFilePath
     * @throws Exception
     */
    private void creaDir(String sServerFilePath) throws Exception {

        File fDirect = new File(sServerFilePath);
        // mkdirs also creates missing parent directories; its boolean result is not examined, so
        // an unusable path only shows up when the file is opened.
        fDirect.mkdirs();
    }

    /**
     * Writes one FileInfo (name, XML text, type, and the current time as reception date) to
     * sServerFilePath/filename.xml, replacing any file of that name; the content is Java
     * serialization, not the XML text itself.
     */
    public void salvaFile(String filename,
            String filexml,
            String tipofile,
            String sServerFilePath) throws Exception {
        // serializza su file le informazioni del file xml ricevuto
        ObjectOutputStream out = null;

        FileInfo fileinfo = new FileInfo();
        fileinfo.setFilename(filename);
        fileinfo.setFilexml(filexml);
        fileinfo.setData_ricezione(new Date());
        fileinfo.setTipofile(tipofile);

        File file = null;


        try {
            creaDir(sServerFilePath);
        } catch (Exception ex) {
            log.write("0027", " " + sServerFilePath);
            throw ex;
        }

        try {
            // The ".xml" suffix is added here, so a name "abc" is written as "abc.xml", matching
            // the suffix main strips.
            file = new File(sServerFilePath, filename + ".xml");
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(fileinfo);
            out.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing in finally releases the file even when writeObject fails, and the original
            // exception still propagates to the caller.
            if (out != null) {
                out.close();
            }
        }
    }

    /**override del metodo per avere informazioni circa la classe
     * @throws Exception
     * @return
     */
    @Override
    public LogInfoFE getLogInfo() throws Exception {
        LogInfoFE logInfoFE = new LogInfoFE();
        logInfoFE.setLogPath(Resources.getLogPath());                                    
        logInfoFE.setProcess(this.getClass().getName());
        return logInfoFE;
    }

    public static void main(String[] args) {

        XMLSaver xmlSaver = null;
        File xmlSource = null;
        if (args.length < 1) {
            System.out.println("Usage: 'XMLSaver.class <PATH_DIR_XML_INPUT>' ");
            System.out.println("dove <PATH_DIR_XML_INPUT> è il directory dove risiedono i files xml da trasformare per l'acquisizione");
            return;
        }

        try {

            System.out.println("Start Process....");

            xmlSaver = new XMLSaver();
            xmlSource = new File(args[0]);
            // A 5 MiB char buffer is reused for every file; chunks are appended until end of
            // stream, so larger files are still read whole.
            char[] charRead = new char[5 * 1024 * 1024];
            int nCharRead = -1;

            System.out.println("Ricerca files da recuperare in dir: " + xmlSource);
            File[] fileList = xmlSource.listFiles();
            // listFiles returns null when the path is not a readable directory; an empty directory
            // gives an empty array and the loop does nothing.
            if (fileList == null) {

                System.out.println("No file found in dir: " + xmlSource);
                return;
            }

            BufferedReader br = null;
            String filexml = null;
            String filename = null;
            String tipofile = null;
            for (int i = 0; i < fileList.length; i++) {
                if (!fileList[i].isDirectory()) {
                    System.out.println("Analisi file: " + fileList[i].getName());

                    try {
                        br = new BufferedReader(new FileReader(fileList[i].getCanonicalPath()));
                        StringBuffer letto = new StringBuffer();
                        while ((nCharRead = br.read(charRead, 0, charRead.length)) != -1) {
                            letto.append(charRead, 0, nCharRead);
                        }
                        br.close();

                        filexml = letto.toString();
                        filename = fileList[i].getName();
                        if (filename.endsWith(".xml")) {
                            filename = filename.substring(0, filename.length() - ".xml".length());
                        }
                        // Takes the text between the '>' after the first "<TIPO_MESSAGGIO>" and
                        // the first "</TIPO_MESSAGGIO>", trimmed: "<TIPO_MESSAGGIO> 1
                        // </TIPO_MESSAGGIO>" gives begin 16, end 19, then " 1 " becomes "1".
                        // Without the closing tag the end is -1 and substring throws, so the file
                        // is reported and left in place.
                        tipofile = filexml.substring(
                                filexml.indexOf(">", filexml.indexOf("<TIPO_MESSAGGIO>")) + 1,
                                filexml.indexOf("</TIPO_MESSAGGIO>")).trim();

                        xmlSaver.salvaFile(filename, filexml, tipofile, Resources.getPathFileRinvio());

                        // Runs only after salvaFile returned, so a file whose save failed stays in
                        // the input directory for a later run.
                        fileList[i].delete();

                        System.out.println("File: " + fileList[i].getName() + " elaborato con successo!");

                    } catch (Exception ex1) {
                        System.out.println("Problemi nell'elaborazione del file: " + fileList[i].getName());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Processo terminato in modo anomalo");
        } finally {
            System.out.println("Process ends.");
        }   
    }
}
