/*
 * A test endpoint that prints posted XML messages to standard output. Requests missing filename,
 * filexml or tipofile are skipped. Otherwise the content after the opening ACKNOWLEDGE or
 * LISTA_MNP_RECORD tag gets a fixed XML declaration and root tag, and the name and type are
 * printed. maxrichieste comes from an init parameter and defaults to 30.
 */
package mnp.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestReceive extends HttpServlet {

	private int maxrichieste;

	public void init() throws ServletException {

		super.init();
		String n = getInitParameter("maxrichieste");
		try{
			// A missing parameter (null) or non-numeric text makes parseInt throw, which leaves
			// the default of 30.
			maxrichieste = Integer.parseInt(n);
		}catch(Exception ex){
			maxrichieste = 30;
		}
		System.out.println("Salve, sono TestReceive e sono appena nata!!");

	}

	public void doPost(HttpServletRequest request, 	HttpServletResponse response) throws ServletException, IOException {
		String filename = null;
		String filexml = null;
		String tipofile = null;

		filename = request.getParameter("filename");
		filexml = request.getParameter("filexml");
		tipofile = request.getParameter("tipofile");
		if ( (filename == null || filename.equals("")) 	||
			 (filexml == null || filexml.equals("")) 	||
			 (tipofile == null || tipofile.equals("")) ) {
			System.out.println("Skipping request");
			return;
		} else {

			//LO STAMPIAMO SULLO SCHERMO
			System.out.println("\n********\nRICEVO="+filexml+"\n"+filename+"\n"+tipofile+"\n*********");

				try {
					//QUI CI STA L'ACK
					if (filexml.indexOf("ACKNOWLEDGE")>0) {					
							filexml = filexml.substring(
										filexml.indexOf(">",
										filexml.indexOf("<ACKNOWLEDGE>"))+1,
										filexml.length());
							filexml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ACKNOWLEDGE xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"MNP.xsd\">"+
							filexml;
						System.out.println("Messaggio: " + filename+ ", di tipo: "+tipofile);
					} 
					//ALTRIMENTI LISTA DI RECORD MNP
					else {
						// If the exact tag "<LISTA_MNP_RECORD>" is absent, indexOf gives -1 and
						// the search starts at 0, cutting after the first '>' anywhere.
						filexml = filexml.substring(filexml.indexOf(">",filexml.indexOf("<LISTA_MNP_RECORD>"))+1,filexml.length());
						filexml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LISTA_MNP_RECORD xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"MNP.xsd\">"+						filexml;
						System.out.println("Messaggio: " + filename+ ", di tipo: "+tipofile);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			return;

		} //END ELSE SKIP REQUEST
	}//END doPost

	/**
	* Distrugge la servlet.
	*/
	public void destroy() {
		super.destroy();
		System.out.println("Salve, sono TestReceive e sono miseramente morta!!");
	}
} //END TestReceive
