package mnp.utility;

import it.valueteam.logging.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Funzioni di utilita'. 
 *
 */
public class Functions 
{
	/** Sostituisce tutti i caratteri "sporchi" con caratteri nulli */
	public static String parseClear (String s)
	{
		// Only newline, tab and carriage return are removed; a null argument throws
		// NullPointerException.
		StringBuffer appo = new StringBuffer("");
		for (int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			String str = String.valueOf(c);
			if (str.equals("\n"))
			{
			}
			else if (str.equals("\t"))
			{
			}
			else if (str.equals("\r"))
			{
			}
			else
				appo.append(str);
		}
		return appo.toString();
	}
	
	/** Trasforma una stringa per il passaggio tramite GET */
	public static String ParamString (String s)
	{
		Hashtable H = loadParamHT();
		return sostituteChars(s, H);
	}

	public static String HtmlString (String s)
	{
		Hashtable H = loadHtmlHT();
		return sostituteChars(s, H);
	}

	public static String xmlString (String s)
	{
		Hashtable H = loadHtmlHT();
		boolean inTag = false;
		char openTag = '<';
		char closeTag = '>';

		StringBuffer sb = new StringBuffer(s);
		for (int i=0; i<sb.length(); i++)
		{
			char c = sb.charAt(i);
			// Text between '<' and the next '>' is left unescaped, so markup survives and only
			// character data is escaped.
			if (c == openTag)
				inTag = true;
			Character chara = new Character(c);
			if (!inTag && H.containsKey(chara))
			{
				sb.deleteCharAt(i);
				String sost = (String) H.get(chara);
				sb.insert(i, sost);
				// Skips past the inserted replacement so it is not scanned again. For example, '&'
				// becomes "&amp;", i advances by 4, and the loop increment then moves past the
				// ';'.
				i += sost.length()-1;
			}
			if (inTag && c == closeTag)
			{
				inTag = false;
			}
		}
		return sb.toString();
	}

	static String sostituteChars (String s, Hashtable H)
	{
		StringBuffer sb = new StringBuffer(s);
		for (int i=0; i<sb.length(); i++)
		{
			Character c = new Character(sb.charAt(i));
			if (H.containsKey(c))
			{
				sb.deleteCharAt(i);
				String sost = (String) H.get(c);
				sb.insert(i, sost);
				// Same skip as in xmlString, so a '%' produced by an encoding is never encoded
				// again.
				i += sost.length()-1;
			}
		}
		return sb.toString();
	}

	/** Carica i codifici key-->sostituto dei caratteri */
	private static Hashtable loadParamHT()
	{
		// 0-9 : 30-39
		// A-Z : 41-5A
		// a-z : 61-7A
		Hashtable h = new Hashtable();
		for (int i = 0 ; i < 256 ; i++)
		{
			// Keeps digits (48-57), letters (65-90, 97-122) and newline. Every other code below
			// 256 becomes '%' plus two lowercase hex digits: space 32 becomes "%20", and tab 9
			// becomes "%09". Characters from 256 upward are not in the table and pass through
			// unchanged.
			if (!((i > 47 && i < 58) || (i > 64 && i < 91) || (i > 96 && i < 123) || (i == '\n')))
				h.put(new Character((char) i), (i < 16 ? "%0" : "%") + Integer.toHexString(i));
		}
		return h;
	}

	private static Hashtable loadHtmlHT()
	{
		Hashtable h = new Hashtable();
			h.put(new Character('&'), "&amp;");
		return h;
	}
	
	public static void copyFile(File in, File out) throws Exception
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {fis = new FileInputStream(in);
			 fos = new FileOutputStream(out);
		byte[] buf = new byte[1024];
		int i = 0;
		while ((i = fis.read(buf)) != -1)
		{
			fos.write(buf, 0, i);
		}
	}
	catch (Exception ex)
	{
		throw ex;
	}
	finally
	{
		try
		{
			// Both streams are closed even when the copy fails; errors while closing are ignored.
			if (fis != null) fis.close();
			if (fos != null) fos.close();
		}
		catch (IOException ex)
		{
			// ignored
		}
	}
}

public static void initializeSecurityTracer() {
try {
	System.out.println("configuring security log");
	Properties pLog = new Properties();
	Properties pLog4j = new Properties();
	pLog.put("tracciamento.dir", Resources.getTRACCIAMENTO_DIR());
	pLog.put("tracciamento.fileName", Resources.getTRACCIAMENTO_FILENAME());
	pLog.put("tracciamento.pattern", Resources.getTRACCIAMENTO_PATTERN());
	pLog4j.put("log4j.logger.org.apache", Resources.getLOGGER_LEVEL_AND_APPENDER_NAME());
	pLog4j.put("log4j.appender.stdout", Resources.getAPPENDER());
	pLog4j.put("log4j.appender.stdout.layout", Resources.getLAYOUT());
	pLog4j.put("log4j.appender.stdout.layout.ConversionPattern", Resources.getCONVERSION_PATTERN());
	SecurityLogLoader securityLogLoader = new SecurityLogLoader();

	// The tracer receives the file-tracing properties, the log4j properties and both mapping
	// tables together. A failure is only printed, so the caller continues without a configured
	// tracer.
	Tracer.configure(pLog, pLog4j, securityLogLoader.getActionMap(), securityLogLoader.getRetCodeMap());
	System.out.println(" security log configured");

}
catch (Exception ex)
{
	System.err.println("Errore nell'inizializzazione del tracer");
	ex.printStackTrace();
}
}
}
