/*
 * Serializable record of one saved message: its XML text, file name, type and reception date.
 * ReinvioManager reads instances back through default serialization and relies on compareTo to
 * order them in a TreeSet by reception date, then by file name.
 */
package mnp.objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class FileInfo implements Comparable,Serializable {

   public FileInfo() {
   }

   private String filexml;
   private String filename;
   private String tipofile;
   private Date data_ricezione;

   public void setFilexml(String filexml){
      this.filexml = filexml;
   }
   
   public String getFilexml(){
      return filexml;
   }
   
   public void setFilename(String filename){
      this.filename = filename;
   }
   
   public String getFilename(){
      return filename;
   }
   
   public void setTipofile(String tipofile){
      this.tipofile = tipofile;
   }
   
   public String getTipofile(){
      return tipofile;
   }

   public void setData_ricezione(Date data_ricezione){
       this.data_ricezione = data_ricezione;
   }
   
   public Date getData_ricezione(){
      return data_ricezione;
   }

   /**
    * This orders by data_ricezione ascending, then by filename. Both dates and
    * filenames must be non-null, or a NullPointerException is thrown.
    */
   public int compareTo(Object o){
        FileInfo f = (FileInfo)o;
        int ris = 0;
        // If f is after this, this is earlier and sorts first with -1, so a message received at
        // 10:00 comes before one received at 11:00.
        if (f.getData_ricezione().after(this.getData_ricezione())){
             ris = -1;
        } else if (f.getData_ricezione().before(this.getData_ricezione())){
             ris = 1;
        }
        if (ris == 0) {
             // Equal dates fall back to the file name, so a TreeSet keeps two messages received at
             // the same instant only if their names differ.
             ris = this.getFilename().compareTo(f.getFilename());
        }
        return ris;
   }

   /**
    * These hooks only perform the default behaviour, so the stream format is the same as it would
    * be without them.
    */
   private void writeObject(ObjectOutputStream oos) throws IOException{
      //default write invocato
      oos.defaultWriteObject();
   }
   
   private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException{
      //default read invocato
      ois.defaultReadObject();
   }
}
