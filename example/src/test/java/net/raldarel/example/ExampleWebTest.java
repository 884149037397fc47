/*
 * Runs the example app in embedded Tomcat once for the whole class, on a free port plus a /down
 * health check, and drives it over HTTP. One HttpClient with a cookie manager keeps a single
 * session, so session-held search criteria and submit tokens carry across requests. Tests build
 * multipart posts from item() field pairs, read new ids from the confirmation text, then check the
 * rows directly through PersistenceInterface. Some tests register extra servlets on the running
 * context. Saved rows persist between tests, so names carry RUN to keep one run's rows apart.
 */
package net.raldarel.example;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jxl.Sheet;
import jxl.Workbook;
import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.annotations.Style;
import net.raldarel.common.data.DBObject;
import net.raldarel.common.data.FieldChangeEvent;
import net.raldarel.common.data.LOBWrapper;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;
import net.raldarel.common.html.Input;
import net.raldarel.common.servlets.GenericAddForm;
import net.raldarel.common.servlets.GenericForm;
import net.raldarel.common.servlets.IsServerDBUp;
import net.raldarel.common.util.DatabaseRoutines;
import net.raldarel.common.util.SearchCriteria;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the example web app in embedded Tomcat over HTTP, one test a web job.
 */
public class ExampleWebTest {
	/**
	 * A base-36 form of nanoTime, appended to saved names so searches and counts see only this
	 * run's rows; it also makes the multipart boundary.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	/**
	 * The id the health check answers with "DB Up"; any other id gets an empty body.
	 */
	private static final String DB_UP_ID = "6705879553333334274";
	private static Tomcat tomcat;
	private static int port;
	private static HttpClient http;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the OS pick a free port; the actual one is read from the connector below.
		tomcat = Main.start(0);
		// a second health check whose pool points where no database listens
		Context context = (Context) tomcat.getHost().findChild("");
		// An anonymous subclass whose only change is the pool name, so it checks a pool with
		// nothing behind it.
		Tomcat.addServlet(context, "down", new IsServerDBUp() {
			protected String getDBPool() {
				return "down";
			}
		});
		context.addServletMappingDecoded("/down", "down");
		port = tomcat.getConnector().getLocalPort();
		// The cookie manager keeps the session cookie, without which each request would get a new
		// session and no token pair could match.
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void addForm() throws Exception {
		// Each fragment proves that one annotated field rendered as its Style or type demands,
		// including the nested Supplier heading and the multipart form encoding needed for the
		// picture.
		String form = page("/item/add");
		for (String input : new String[] { "enctype=\"multipart/form-data\"", "name=\"Itemname\"", "<textarea name=\"Itemnotes\"",
				"name=\"Itemprice\"", "name=\"Itemquantity\"", "name=\"Itemserial\"", "type=\"checkbox\" name=\"Itemactive\"",
				"name=\"ItemstartDate\"", "<option value=\"G\">Green</option>", "name=\"ItemsizesMedium\"",
				"var ItemcityArray=[\"Austin\",\"Boston\",\"Chicago\"]", "name=\"Itemzip\"", "type=\"password\" name=\"Itemsecret\"",
				"type=\"hidden\" name=\"Itemcode\"", "type=\"file\" name=\"Itempicture\"", "<h2>Supplier</h2>", "name=\"Suppliercompany\"" })
			assertTrue(input, form.contains(input));

		byte[] png = png(3, 2);
		// A value given as {file name, bytes} goes out as a file part.
		long id = created(add(item("Add " + RUN, "Itempicture", new Object[] { "red.png", png })));
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		Item item = (Item) DatabaseRoutines.getObjectById(pi, id, Item.class);
		// Joining every field with "|" compares them in one assertion. It shows 03/15/2024 parsed
		// into the date, the two ticked checkboxes stored as [Small, Large], colour stored as B
		// and the file name kept.
		assertEquals("Add " + RUN + "|Some notes|12.5|3|123456|true|2024-03-15|B|[Small, Large]|Boston|78701|pass1|C1|Acme|5125551234|red.png",
				item.getName() + "|" + item.getNotes() + "|" + item.getPrice() + "|" + item.getQuantity() + "|" + item.getSerial() + "|"
						+ item.isActive() + "|" + new SimpleDateFormat("yyyy-MM-dd").format(item.getStartDate()) + "|" + item.getColour() + "|"
						+ item.getSizes() + "|" + item.getCity() + "|" + item.getZip() + "|" + item.getSecret() + "|" + item.getCode() + "|"
						+ item.getSupplier().getCompany() + "|" + item.getSupplier().getPhone() + "|" + item.getPicture().getFileName());
		// Read before close, while the picture is still loaded.
		long pictureId = item.getPicture().getId();
		pi.close();
		// The image servlet must return exactly the uploaded bytes.
		assertArrayEquals(png, get("/ShowImage?id=" + pictureId).body());

		// blank required name and a bad number: the generic error, each field's error, the values kept
		String page = add(item("", "Itemquantity", "abc", "Itemcity", "Chicago"));
		assertTrue(page.contains(GenericForm.GENERIC_ERROR));
		assertTrue(page.contains("name=\"Itemname\" id=\"Itemname\" value=\"\"/><font color=\"red\">*</font>"));
		assertTrue(page.contains("value=\"abc\"/><font color=\"red\">*Must be a number</font>"));
		assertTrue(page.contains("name=\"Itemcity\" id=\"Itemcity\" value=\"Chicago\""));
		// B comes from item()'s defaults, so the refused page keeps the posted select value as
		// well.
		assertTrue(page.contains("<option selected  value=\"B\">Blue</option>"));

		// 150000 bytes is over AddItem's 100000 limit, so the whole upload is refused.
		page = add(item("Big " + RUN, "Itempicture", new Object[] { "big.png", new byte[150000] }));
		assertTrue(page.contains("<font color=\"red\">*An error occurred uploading your files.  Try reducing your file size.  The maximum file size is 100KB"));
		// The .txt file fails IMAGE_FILE validation and no record is created.
		page = add(item("Text " + RUN, "Itempicture", new Object[] { "note.txt", "hello".getBytes() }));
		assertTrue(page.contains("<font color=\"red\">*file is an incorrect format"));
		assertFalse(page.contains("Record created"));
	}

	@Test
	public void editForm() throws Exception {
		long id = created(add(item("Edit " + RUN)));
		String form = page("/item/edit?id=" + id);
		assertTrue(form.contains("name=\"Itemname\" id=\"Itemname\" value=\"Edit " + RUN + "\""));
		// The stored 12.5 is rendered with two decimals.
		assertTrue(form.contains("name=\"Itemprice\" id=\"Itemprice\" value=\"12.50\""));
		assertTrue(form.contains("name=\"Suppliercompany\" id=\"Suppliercompany\" value=\"Acme\""));
		assertTrue(form.contains("<input checked name=\"ItemsizesLarge\""));
		// The record's id travels in a hidden input, and the edit post sends it back as "id".
		assertTrue(form.contains("type=\"hidden\" name=\"id\" id=\"id\" value=\"" + id + "\""));

		// Posted without a token pair, since only AddItem checks one.
		String page = multipart("/item/edit", item("Edited " + RUN, "Itemprice", "20", "Suppliercompany", "Globex", "id", "" + id));
		assertTrue(page, page.contains("*Record updated - Confirmation # " + id));
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		Item item = (Item) DatabaseRoutines.getObjectById(pi, id, Item.class);
		assertEquals("Edited " + RUN + " 20.0 Globex", item.getName() + " " + item.getPrice() + " " + item.getSupplier().getCompany());
		List<String> changes = new ArrayList<String>();
		for (Object event : pi.searchClassByCriteria(FieldChangeEvent.class, criteria("objectId", id)))
			changes.add(((FieldChangeEvent) event).getFieldName() + ":" + ((FieldChangeEvent) event).getOldValue() + ">" + ((FieldChangeEvent) event).getNewValue());
		pi.close();
		// A set because event order is not checked. The supplier's company also changed, yet only
		// name and price events are expected.
		assertEquals(new HashSet<String>(Arrays.asList("name:Edit " + RUN + ">Edited " + RUN, "price:12.5>20.0")), new HashSet<String>(changes));
	}

	@Test
	public void passwordNotLogged() throws Exception {
		// Captures this logger at INFO into a string; the try/finally restores its level and
		// appenders, so other tests log as before.
		Logger log = Logger.getLogger(GenericAddForm.class);
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		Level level = log.getLevel();
		log.setLevel(Level.INFO);
		log.addAppender(appender);
		try {
			page("/item/edit?id=" + created(add(item("Hush " + RUN, "Itemsecret", "hush" + RUN))));
		} finally {
			log.removeAppender(appender);
			log.setLevel(level);
		}
		// The setter call is logged, but the secret's value must not appear in the output.
		assertTrue(out.toString().contains("Calling setSecret with value"));
		assertFalse(out.toString(), out.toString().contains("hush" + RUN));
	}

	/** With validation off, a quantity that is no number saves and updates nothing. */
	@Test
	public void unparsableNumber() throws Exception {
		Context context = (Context) tomcat.getHost().findChild("");
		// Returning an empty error map skips all validation, so "many" reaches the save itself.
		Tomcat.addServlet(context, "looseAdd", new AddItem() {
			protected Map<String, String> validateInput(Map<String, Object> values, Object conditions) {
				return new HashMap<String, String>();
			}
		});
		Tomcat.addServlet(context, "looseEdit", new EditItem() {
			protected Map<String, String> validateInput(Map<String, Object> values, Object conditions) {
				return new HashMap<String, String>();
			}
		});
		context.addServletMappingDecoded("/loose/add", "looseAdd");
		context.addServletMappingDecoded("/loose/edit", "looseEdit");
		// The token pair comes from /item/add yet is accepted by /loose/add, because both
		// subclasses keep the pair in the same session.
		String form = page("/item/add");
		String page = multipart("/loose/add", concat(item("Loose " + RUN, "Itemquantity", "many"), "uniqueSubmitKey",
				hidden(form, "uniqueSubmitKey"), "uniqueSubmitValue", hidden(form, "uniqueSubmitValue")));
		assertTrue(page, page.contains("*Error creating record"));
		long id = created(add(item("Firm " + RUN)));
		page = multipart("/loose/edit", item("Loose " + RUN, "Itemquantity", "many", "id", "" + id));
		assertTrue(page, page.contains("*Error updating record"));
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		// The failed add left no row, and the failed edit left the existing name unchanged.
		assertEquals(0, pi.searchClassByCriteria(Item.class, criteria("name", "Loose " + RUN)).size());
		assertEquals("Firm " + RUN, ((Item) DatabaseRoutines.getObjectById(pi, id, Item.class)).getName());
		pi.close();
	}

	/**
	 * A form-only class: with no persistence annotations it is rendered and validated but never
	 * loaded, and getId always returns 0.
	 */
	public static class Note implements DBObject {
		@Style(htmlType = "htmlEditor")
		@GenericConfig(required = false)
		private String body;
		@GenericConfig(required = false, validation = Input.Validation.EXCEL_FILE)
		private byte[] sheet;

		public long getId() {
			return 0;
		}
	}

	/** An html editor without sizes, and an Excel upload that takes .xls only. */
	@Test
	public void noteForm() throws Exception {
		Context context = (Context) tomcat.getHost().findChild("");
		Tomcat.addServlet(context, "note", new GenericAddForm() {
			protected Class getDesignatedClass() {
				return Note.class;
			}

			protected PersistenceInterface getPersistenceInterface() {
				return new PersistenceInterface(Main.POOL);
			}

			protected String getSubmitLabel() {
				return "Add";
			}
		});
		context.addServletMappingDecoded("/note", "note");
		assertTrue(page("/note").contains("<textarea name=\"Notebody\""));
		// Same bytes as the next post; only the file name differs, so the extension decides
		// whether the upload is refused.
		assertTrue(multipart("/note", "Notesheet", new Object[] { "rates.xlsx", "PK".getBytes() }).contains("*file is an incorrect format"));
		assertFalse(multipart("/note", "Notesheet", new Object[] { "rates.xls", "PK".getBytes() }).contains("*file is an incorrect format"));
	}

	@Test
	public void searchForm() throws Exception {
		String form = page("/item/search");
		assertTrue(form.contains("name=\"Itemname\""));
		assertTrue(form.contains("<input type=\"submit\" name=\"submit\" id=\"submit\" value=\"Search\""));
		assertTrue(form.contains("<input type=\"submit\" name=\"exportResults\" id=\"exportResults\" value=\"Export Results\""));

		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		// 55 rows are saved directly, bypassing the forms, to exceed one page of results.
		for (int i = 1; i <= 55; i++) {
			Item item = new Item();
			item.setName("Row " + RUN + " " + i);
			pi.save(item);
		}
		pi.close();
		String page = post("/item/search", "Itemname=Row+" + RUN + "&submit=Search");
		// The heading shows the last row shown over the total: 50 of 55 on the first page.
		assertTrue(page.contains("<h2>Results: 50/55</h2>"));
		// Counts result rows whose first column links to the edit form and whose name starts with
		// this run's prefix.
		assertEquals(50, count(page, "<a href=\"/item/edit\\?id=\\d+\">\\d+</a></th><th>Row " + RUN));
		assertTrue(page.contains("<a href=\"/item/search?firstResult=50\">Next</a>"));
		// A bare GET with only firstResult still returns this search, because the criteria are
		// held in the session.
		page = page("/item/search?firstResult=50");
		assertTrue(page.contains("<h2>Results: 55/55</h2>"));
		assertTrue(page.contains("<a href=\"/item/search?firstResult=0\">Previous</a>"));
		// A single digit 1 to 5 before </th> matches only names ending 1 to 5, so the five
		// earliest-saved rows fill the second page.
		assertEquals(5, count(page, "<th>Row " + RUN + " [1-5]</th>"));

		HttpResponse<byte[]> export = send(HttpRequest.newBuilder(uri("/item/search")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString("Itemname=Row+" + RUN + "&exportResults=Export")));
		assertEquals("filename=\"results.xls\"", export.headers().firstValue("Content-Disposition").get());
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(export.body())).getSheet("Results");
		// 56 rows are one header plus all 55 results, not just one page.
		assertEquals(56, sheet.getRows());
		// The columns are the three exportable fields, in declared order.
		assertEquals("id name price", sheet.getCell(0, 0).getContents() + " " + sheet.getCell(1, 0).getContents() + " " + sheet.getCell(2, 0).getContents());
		assertTrue(sheet.getCell(1, 1).getContents().startsWith("Row " + RUN));
	}

	@Test
	public void searchResultsShowValuesAsText() throws Exception {
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		Item item = new Item();
		item.setName("a<b " + RUN);
		pi.save(item);
		pi.close();
		// %3C is the encoded '<'; the result cell must show it escaped as &lt;.
		String page = post("/item/search", "Itemname=a%3Cb+" + RUN + "&submit=Search");
		assertTrue(page, page.contains("<th>a&lt;b " + RUN + "</th>"));
	}

	/** A searchable enum field: the search form asks for an input of that enum. */
	public static class Graded implements DBObject {
		public long getId() { return 0; }
		enum Grade { LOW, HIGH }
		@GenericConfig
		private Grade grade;
	}

	@Test
	public void searchFormEnumField() throws Exception {
		Context context = (Context) tomcat.getHost().findChild("");
		Tomcat.addServlet(context, "graded", new SearchItems() {
			protected Class getDesignatedClass() {
				return Graded.class;
			}

			protected Element getEnumerationInput(String fieldName, Class enumClass) {
				// Returns marker text, so the page shows which field name and enum class the
				// library passed in.
				return new Element(fieldName + " of " + enumClass.getSimpleName());
			}
		});
		context.addServletMappingDecoded("/graded", "graded");
		String page = page("/graded");
		assertTrue(page, page.contains("Gradedgrade of Grade"));
		// The same Graded class used on an add form, which has no enum input hook.
		Tomcat.addServlet(context, "gradedAdd", new AddItem() {
			protected Class getDesignatedClass() {
				return Graded.class;
			}
		});
		context.addServletMappingDecoded("/graded/add", "gradedAdd");
		// the add form leaves the enum field out instead of failing
		assertTrue(page("/graded/add").contains("<form"));
	}

	@Test
	public void duplicateSubmitTokens() throws Exception {
		String form = page("/item/add");
		// One pair taken from a single rendered form and reused below.
		Object[] pair = { "uniqueSubmitKey", hidden(form, "uniqueSubmitKey"), "uniqueSubmitValue", hidden(form, "uniqueSubmitValue") };
		created(multipart("/item/add", concat(item("Once " + RUN), pair)));
		// Reposting the spent pair is refused; its page is kept for the fresh pair it carries.
		String again = multipart("/item/add", concat(item("Once " + RUN), pair));
		assertTrue(again.contains(AddItem.ALREADY_SUBMITTED));
		// A post without any pair is refused too.
		assertTrue(multipart("/item/add", item("Once " + RUN)).contains(AddItem.ALREADY_SUBMITTED));
		// Index 3 holds the value, so this is the known key with a wrong value.
		pair[3] = "stale";
		assertTrue(multipart("/item/add", concat(item("Once " + RUN), pair)).contains(AddItem.ALREADY_SUBMITTED));
		// the page that refused the reload carries a fresh pair
		created(multipart("/item/add", concat(item("Twice " + RUN), "uniqueSubmitKey", hidden(again, "uniqueSubmitKey"),
				"uniqueSubmitValue", hidden(again, "uniqueSubmitValue"))));
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		// Only the first "Once" post saved a row.
		assertEquals(1, pi.searchClassByCriteria(Item.class, criteria("name", "Once " + RUN)).size());
		pi.close();
	}

	@Test
	public void showImage() throws Exception {
		// a plain LOB has no file name and is sent as image.jpg
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		LOBWrapper lob = new LOBWrapper("GIF89a".getBytes());
		pi.save(lob);
		pi.close();
		HttpResponse<byte[]> response = get("/ShowImage?id=" + lob.getId());
		assertEquals("GIF89a", new String(response.body()));
		assertEquals("filename=\"image.jpg\"", response.headers().firstValue("Content-Disposition").get());
		// A missing id and an id that is not a number both give an empty body rather than an error
		// page.
		assertEquals(0, get("/ShowImage?id=" + Long.MAX_VALUE).body().length);
		assertEquals(0, get("/ShowImage?id=x").body().length);
	}

	@Test
	public void isServerDBUp() throws Exception {
		assertEquals("DB Up", page("/IsServerDBUp?id=" + DB_UP_ID));
		assertEquals("", page("/IsServerDBUp?id=1"));
		// The right id on a pool with no database still gives an empty body.
		assertEquals("", page("/down?id=" + DB_UP_ID));
	}

	@Test
	public void ftpFileAsPdf() throws Exception {
		byte[] pdf;
		// Builds a one-page PDF in memory with PDFBox to serve as the stored document.
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			pdf = out.toByteArray();
		}
		PersistenceInterface pi = new PersistenceInterface(Main.POOL);
		ExampleFTPFile image = new ExampleFTPFile("scans", "scan.png");
		// The bytes are stored under the record's path before the record itself is saved.
		image.saveFile(image.getPath(), "scan.png", png(40, 30));
		ExampleFTPFile document = new ExampleFTPFile("docs", "form.pdf");
		document.saveFile(document.getPath(), "form.pdf", pdf);
		pi.save(image);
		pi.save(document);
		pi.close();

		HttpResponse<byte[]> response = get("/file?id=" + image.getId());
		// A PNG is converted to a one-page PDF, and ".pdf" is appended to its name.
		assertEquals("filename=\"scan.png.pdf\"", response.headers().firstValue("Content-Disposition").get());
		assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
		try (PDDocument converted = PDDocument.load(response.body())) {
			assertEquals(1, converted.getNumberOfPages());
		}
		response = get("/file?id=" + document.getId());
		assertEquals("filename=\"form.pdf\"", response.headers().firstValue("Content-Disposition").get());
		// A file that is already a PDF is served unchanged under its own name.
		assertArrayEquals(pdf, response.body());
	}

	@Test
	public void wwwFilter() throws Exception {
		// A raw socket is used because HttpClient sets the Host header itself. "Connection: close"
		// makes the server end the stream so the whole response can be read.
		String response = raw("GET /item/search?Itemname=a+b&x=1 HTTP/1.1\r\nHost: www.localhost:" + port + "\r\nConnection: close\r\n\r\n");
		// A GET to the www host is redirected to the bare host, with path and query kept as sent.
		assertTrue(response, response.startsWith("HTTP/1.1 302"));
		assertTrue(response, response.contains("\r\nLocation: http://localhost:" + port + "/item/search?Itemname=a+b&x=1\r\n"));
		String body = "Itemname=a";
		response = raw("POST /item/search HTTP/1.1\r\nHost: www.localhost:" + port + "\r\nConnection: close\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
		// A POST to the same host is not redirected and is answered directly.
		assertTrue(response, response.startsWith("HTTP/1.1 200"));
		assertTrue(response.contains("<h1>Search items</h1>"));
	}

	/**
	 * A valid baseline for every Item field, with further pairs appended. A name given again is
	 * sent twice; the tests rely on the later value being used, for example Itemquantity "abc".
	 */
	private static Object[] item(String name, Object... more) {
		return concat(new Object[] { "Itemname", name, "Itemnotes", "Some notes", "Itemprice", "12.5", "Itemquantity", "3",
				"Itemserial", "123456", "Itemactive", "true", "ItemstartDate", "03/15/2024", "Itemcolour", "B", "ItemsizesSmall", "true",
				"ItemsizesLarge", "true", "Itemcity", "Boston", "Itemzip", "78701", "Itemsecret", "pass1", "Itemcode", "C1",
				"Suppliercompany", "Acme", "Supplierphone", "5125551234" }, more);
	}

	/** Posts the add form with the token pair of a freshly got form. */
	private static String add(Object... parts) throws Exception {
		// Fetches a fresh form on every call, because each pair works only once.
		String form = page("/item/add");
		return multipart("/item/add", concat(parts, "uniqueSubmitKey", hidden(form, "uniqueSubmitKey"), "uniqueSubmitValue",
				hidden(form, "uniqueSubmitValue")));
	}

	/**
	 * Fails the test with the whole page as the message when no record was created.
	 */
	private static long created(String page) {
		Matcher matcher = Pattern.compile("\\*Record created (\\d+)").matcher(page);
		assertTrue(page, matcher.find());
		return Long.parseLong(matcher.group(1));
	}

	/**
	 * Reads an input's value by the name and id attributes the forms render; values containing a
	 * quote are not matched.
	 */
	private static String hidden(String page, String name) {
		Matcher matcher = Pattern.compile("name=\"" + name + "\" id=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	private static int count(String page, String regex) {
		int count = 0;
		for (Matcher matcher = Pattern.compile(regex).matcher(page); matcher.find();)
			count++;
		return count;
	}

	private static List<SearchCriteria> criteria(String name, Object value) {
		List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
		// One equality condition, enough to find rows by name or events by objectId.
		criteria.add(new SearchCriteria(name, value, SearchCriteria.searchTypes.EQUALITY));
		return criteria;
	}

	private static Object[] concat(Object[] first, Object... second) {
		Object[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB image of the given size, encoded as PNG.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static URI uri(String path) {
		return URI.create("http://localhost:" + port + path);
	}

	private static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), BodyHandlers.ofByteArray());
	}

	private static HttpResponse<byte[]> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(uri(path)));
	}

	private static String page(String path) throws Exception {
		return new String(get(path).body(), UTF_8);
	}

	private static String post(String path, String form) throws Exception {
		return new String(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString(form))).body(), UTF_8);
	}

	/** Name and value pairs; a value of {file name, bytes} is a file. */
	private static String multipart(String path, Object... parts) throws Exception {
		// Each part is the boundary, a Content-Disposition with the field name, a blank line, then
		// the value or file bytes, followed by CRLF.
		String boundary = "----" + RUN;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 2) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"";
			// A value of the form {file name, bytes} becomes a file part with a filename
			// attribute.
			if (parts[i + 1] instanceof Object[]) {
				Object[] file = (Object[]) parts[i + 1];
				out.write((head + "; filename=\"" + file[0] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
				out.write((byte[]) file[1]);
			} else {
				out.write((head + "\r\n\r\n" + parts[i + 1]).getBytes(UTF_8));
			}
			out.write("\r\n".getBytes(UTF_8));
		}
		// The closing boundary ends with "--" to mark the last part.
		out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
		return new String(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(BodyPublishers.ofByteArray(out.toByteArray()))).body(), UTF_8);
	}

	/** A request written as is, for a Host header of our choosing. */
	private static String raw(String request) throws Exception {
		try (Socket socket = new Socket("localhost", port)) {
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes(ISO_8859_1));
			out.flush();
			InputStream in = socket.getInputStream();
			// ISO-8859-1 maps each byte to one char, so the status line and headers compare as
			// sent.
			return new String(in.readAllBytes(), ISO_8859_1);
		}
	}
}
