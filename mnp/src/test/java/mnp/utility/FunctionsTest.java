/*
 * Unit checks on the string helpers of Functions and on copyFile, which writes under TestEnv's
 * folder.
 */
package mnp.utility;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import mnp.TestEnv;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void parseClearDropsNewlinesTabsAndReturns() {
		assertEquals("ab c", Functions.parseClear("\ta\r\nb c\n"));
	}

	@Test
	public void paramStringKeepsLettersDigitsAndNewlineAndEncodesTheRestInTwoHexDigits() {
		// ' ', '\t', '%' and '&' become %20, %09, %25 and %26. é (0xE9) becomes %e9 in lowercase,
		// while € (0x20AC) needs more than two hex digits and is kept as it is.
		assertEquals("a1%20%09%25%26\n%e9\u20ac", Functions.ParamString("a1 \t%&\n\u00e9\u20ac"));
	}

	@Test
	public void htmlStringEscapesEveryAmpersandXmlStringOnlyOutsideTags() {
		assertEquals("a &amp;&amp; b", Functions.HtmlString("a && b"));
		// The '&' inside the tag's attribute is left alone, and only the one in the text between
		// tags is escaped.
		assertEquals("<a href=\"x&y\">a &amp; b</a>", Functions.xmlString("<a href=\"x&y\">a & b</a>"));
	}

	@Test
	public void copyFileCopiesTheBytes() throws Exception {
		File in = new File(TestEnv.dir("copy"), "in.bin");
		// Byte values cycle through 0 to 255. ISO-8859-1 maps each byte to exactly one char, so
		// the string comparison is byte for byte.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Files.write(in.toPath(), data);
		File out = new File(TestEnv.dir("copy"), "out.bin");
		Functions.copyFile(in, out);
		assertEquals(new String(data, "ISO-8859-1"), new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
	}
}
