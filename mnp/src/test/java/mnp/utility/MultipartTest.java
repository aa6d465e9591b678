/*
 * Posts to the web app's UploadServlet. A multipart file sent by OLOComunicationManager must come
 * back acknowledged with the same name, type and sender and ESITO OK, while a url-encoded form is
 * refused.
 */
package mnp.utility;

import static org.junit.Assert.assertEquals;

import mnp.TestEnv;

import org.junit.Test;

/** OLOComunicationManager.sendFileMultipart to UploadServlet, which asks the front end. */
public class MultipartTest {

	@Test
	public void multipartFileGetsTheFrontEndAcknowledge() throws Exception {
		String ack = new OLOComunicationManager().sendFileMultipart("MNP_TEST_FILE_0000000000005", "1", "OLOTEST",
				"<LISTA_MNP_RECORD><TIPO_MESSAGGIO>1</TIPO_MESSAGGIO></LISTA_MNP_RECORD>", TestEnv.webApp() + "UploadServlet");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ACKNOWLEDGE><NOME_FILE>MNP_TEST_FILE_0000000000005</NOME_FILE>"
				+ "<TIPO_FILE>1</TIPO_FILE><MITTENTE>OLOTEST</MITTENTE><ESITO>OK</ESITO></ACKNOWLEDGE>", ack);
	}

	@Test
	public void requestThatIsNotMultipartAnswers400() throws Exception {
		// A url-encoded body is not multipart, so it answers 400.
		assertEquals(400, TestEnv.post(TestEnv.webApp() + "UploadServlet?Operatore=OLOTEST", "FileName=x"));
	}
}
