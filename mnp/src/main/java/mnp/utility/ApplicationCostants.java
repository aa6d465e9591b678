/*
 * Holds the names under which the sender operator, file type and file name travel in outgoing
 * requests; it cannot be instantiated.
 */
package mnp.utility;

public class ApplicationCostants {

    public static final String REQUEST_OLO_MITTENTE = "Operatore";

      public static final String REQUEST_TIPO_FILE = "TipoFile";

      public static final String REQUEST_FILE_NAME = "FileName";


    private ApplicationCostants() { // Suppress default constructor

    	// for noninstantiability
	}

}
