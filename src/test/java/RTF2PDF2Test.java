import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs RTF2PDF2 as its caller does, in a child JVM on a job file written here, and reads what it
 * leaves behind.
 */
class RTF2PDF2Test
{
	private static final String TEMPLATE = "{\\rtf1\\ansi Invoice <?Title?>\\par <?for-each:Row?>\\par "
			+ "Item <?Name?> costs <?Price?>\\par <?end for-each?>\\par Thanks\\par}";

	private static final String DATA = "<Doc><Title>Spring</Title><Row><Name>Widget</Name><Price>5</Price></Row>"
			+ "<Row><Name>Gadget</Name><Price>7</Price></Row></Doc>";

	@TempDir
	Path mDir;

	/**
	 * @param type the job's output type
	 * @return a job with every element, its files written
	 */
	private Map<String, String> job(String type) throws Exception
	{
		Map<String, String> job = new LinkedHashMap<String, String>();
		job.put("template", write("tpl.rtf", TEMPLATE));
		job.put("data", write("data.xml", DATA));
		job.put("out", mDir.resolve("out." + type).toString());
		job.put("tmppath", mDir.toString());
		job.put("locale", "en-US");
		job.put("tbhome", mDir.resolve("home").toString());
		job.put("mastertemplate", mDir.resolve("none.rtf").toString());
		job.put("userconfigdir", mDir.resolve("user").toString());
		job.put("type", type);
		return job;
	}

	/**
	 * Writes the job file and runs the program on it with the README's start command.
	 * @param job the job's elements, or null for no argument
	 * @return the exit code
	 */
	private int run(Map<String, String> job) throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes" + File.pathSeparator + "target/lib/*", "RTF2PDF2");
		if (job != null)
		{
			StringBuilder xml = new StringBuilder("<job>");
			job.forEach((name, value) -> xml.append("<" + name + ">" + value + "</" + name + ">"));
			builder.command().add(write("job.xml", xml + "</job>"));
		}
		builder.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		return builder.redirectErrorStream(true).redirectOutput(mDir.resolve("stdout.txt").toFile()).start().waitFor();
	}

	/**
	 * Writes a file below the job's tmppath.
	 * @return its path
	 */
	private String write(String name, String content) throws Exception
	{
		Path path = mDir.resolve(name);
		Files.createDirectories(path.getParent());
		return Files.writeString(path, content).toString();
	}

	/**
	 * @param name a path below the job's tmppath
	 * @return the file's text
	 */
	private String read(String name) throws Exception
	{
		return Files.readString(mDir.resolve(name));
	}

	/**
	 * @return the text of a PDF
	 */
	private String pdfText(String name) throws Exception
	{
		try (PDDocument pdf = Loader.loadPDF(mDir.resolve(name).toFile()))
		{
			return new PDFTextStripper().getText(pdf);
		}
	}

	/**
	 * Each RTF output type, in its format, holds the template's text with each data row filled in.
	 */
	@ParameterizedTest
	@CsvSource({"PDF, pdf, Item Gadget costs 7", "HTML, text, <p>Item Gadget costs 7</p>",
			"EXCEL, text, <p>Item Gadget costs 7</p>", "MHTML, text, Content-Type: text/html",
			"RTF, text, Item Gadget costs 7", "FO, text, <fo:block>Item Gadget costs 7</fo:block>",
			"XSL, text, <xsl:for-each select=\".//Row\">", "PPT, HSLFSlideShow, Item Gadget costs 7",
			"PPT2007, XMLSlideShow, Item Gadget costs 7", "Excel2007, XSSFWorkbook, Item Gadget costs 7",
			"DOCX, XWPFDocument, Item Gadget costs 7"})
	void rendersEachType(String type, String reader, String expected) throws Exception
	{
		assertEquals(0, run(job(type)));
		assertEquals("0", read("tmp/RunXDO_ret.txt").trim());
		String name = "out." + type;
		String text;
		if (reader.equals("pdf") || reader.equals("text"))
		{
			text = reader.equals("pdf") ? pdfText(name) : read(name);
		}
		else
		{
			POITextExtractor extractor = ExtractorFactory.createExtractor(mDir.resolve(name).toFile());
			assertEquals(reader, extractor.getDocument().getClass().getSimpleName());
			text = extractor.getText();
		}
		assertTrue(text.contains(expected), text);
		assertTrue(text.contains(type.equals("XSL") ? "Invoice" : "Invoice Spring"), text);
	}

	/**
	 * A master template file heads the page, missing data leaves the static text, and the config
	 * file is taken from userconfigdir, else from tbhome/config with xdo.cfg first.
	 */
	@Test
	void masterTemplateDummyDataAndConfig() throws Exception
	{
		Map<String, String> job = job("PDF");
		job.put("mastertemplate", write("master.rtf", "{\\rtf1\\ansi Master Header\\par}"));
		job.put("data", mDir.resolve("missing.xml").toString());
		write("user/xdo.cfg", "<config><property name=\"user-entry\">1</property></config>");
		assertEquals(0, run(job));
		String text = pdfText("out.PDF");
		assertTrue(text.contains("Master Header") && text.contains("Invoice") && text.contains("Thanks"), text);
		assertFalse(text.contains("Widget"), text);
		assertTrue(read("log/xdolog.log").contains("user-entry=1"));

		job = job("PDF");
		write("home/config/xdo.cfg", "<config><property name=\"home-entry\">2</property></config>");
		write("home/config/xdoconfig.xml", "<config><property name=\"second-entry\">3</property></config>");
		Files.delete(mDir.resolve("user/xdo.cfg"));
		assertEquals(0, run(job));
		assertFalse(pdfText("out.PDF").contains("Master Header"));
		String log = read("log/xdolog.log");
		assertTrue(log.contains("home-entry=2") && !log.contains("second-entry"), log);
	}

	/**
	 * Without an out element the output gets a unique name in tmp and is opened.
	 */
	@Test
	void autoNamedOutputIsOpened() throws Exception
	{
		Map<String, String> job = job("HTML");
		job.remove("out");
		assertEquals(0, run(job));
		assertEquals("0", read("tmp/RunXDO_ret.txt").trim());
		File[] outputs = mDir.resolve("tmp").toFile().listFiles((dir, name) -> name.matches("\\d+out\\.htm"));
		assertEquals(1, outputs.length);
		assertTrue(Files.readString(outputs[0].toPath()).contains("Item Widget costs 5"));
		assertTrue(read("log/rtf2pdf.log").contains("START " + outputs[0].getAbsolutePath()));
	}

	/**
	 * A failed run writes 1 and its stack trace; a bad job file exits 1.
	 */
	@Test
	void reportsFailures() throws Exception
	{
		Map<String, String> job = job("PDF");
		job.put("template", mDir.resolve("absent.rtf").toString());
		assertEquals(0, run(job));
		assertEquals("0", read("tmp/RunXDO_ret_e.txt").trim());
		assertEquals("1", read("tmp/RunXDO_ret.txt").trim());
		assertTrue(read("log/rtf2pdf.log").contains("FileNotFoundException"));

		job = job("PDF");
		write("tpl.rtf", "{\\rtf1\\ansi <?for-each:Row?>\\par <?Name?>\\par}");
		job.put("template", mDir.resolve("tpl.rtf").toString());
		assertEquals(0, run(job));
		assertEquals("1", read("tmp/RunXDO_ret.txt").trim());
		assertTrue(read("log/rtf2pdf.log").contains("\tat "));

		assertEquals(1, run(null));
		job = job("PDF");
		job.remove("locale");
		assertEquals(1, run(job));
		assertEquals(1, run(job("PDFWITHXLIFF")));
		assertEquals(1, run(job("XLIFF")));
	}

	/**
	 * A target changed in the extracted XLIFF replaces its source in the PDF.
	 */
	@Test
	void translatesThroughXLIFF() throws Exception
	{
		Map<String, String> job = job("XLIFF");
		job.put("xlifffile", mDir.resolve("tpl.xlf").toString());
		assertEquals(0, run(job));
		assertTrue(Files.exists(mDir.resolve("tmp/out.fo")));
		write("tpl.xlf", read("tpl.xlf").replace("<target>costs</target>", "<target>kostet</target>"));

		job.put("type", "PDFWITHXLIFF");
		job.put("out", mDir.resolve("out.pdf").toString());
		assertEquals(0, run(job));
		String text = pdfText("out.pdf");
		assertTrue(text.contains("Item Gadget kostet 7") && text.contains("Invoice Spring"), text);
		assertFalse(text.contains("costs"), text);
	}

	/**
	 * The form's fields named in the data get its values; a template that is no PDF fails.
	 */
	@Test
	void fillsPDFForm() throws Exception
	{
		try (PDDocument pdf = new PDDocument())
		{
			PDPage page = new PDPage();
			pdf.addPage(page);
			PDAcroForm form = new PDAcroForm(pdf);
			pdf.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			for (String name : new String[] {"Name", "Title", "Note"})
			{
				PDTextField field = new PDTextField(form);
				field.setPartialName(name);
				field.setValue("blank");
				form.getFields().add(field);
			}
			pdf.save(mDir.resolve("form.pdf").toFile());
		}
		Map<String, String> job = job("PDFFORM");
		job.put("template", mDir.resolve("form.pdf").toString());
		assertEquals(0, run(job));
		assertEquals("0", read("tmp/RunXDO_ret.txt").trim());
		try (PDDocument pdf = Loader.loadPDF(mDir.resolve("out.PDFFORM").toFile()))
		{
			PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
			assertEquals("Widget", form.getField("Name").getValueAsString());
			assertEquals("Spring", form.getField("Title").getValueAsString());
			assertEquals("blank", form.getField("Note").getValueAsString());
		}

		job.put("template", mDir.resolve("tpl.rtf").toString());
		assertEquals(0, run(job));
		assertEquals("1", read("tmp/RunXDO_ret.txt").trim());
		assertTrue(read("log/rtf2pdf.log").contains("\tat "));
	}
}
