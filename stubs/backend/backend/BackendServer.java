/*
 * Stand-in for the panel's web backend: the JSON endpoints that the app's controllers call, the pages
 * their survey, quiz, result and affiliate links open and the pictures their IMAGE URLs name, and,
 * through TwitterApi, the Twitter API that twitter4j calls. One server answers on HTTPS (443) and HTTP
 * (80) at the address that the hosts file (-Djdk.net.hosts.file) gives the host names; it keeps its
 * state in memory for the life of the JVM, seeded from data.json (-Dbackend.data), and its TLS key is
 * the key store -Dbackend.keyStore (password "changeit"), which the test JVM also trusts.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	static final String JSON = "application/json; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";
	private static final String BAD_SIGN_IN = "Your sign-in is not valid. Please sign in again.";

	private static BackendServer _objRunning;

	private final JSONObject _objData;
	private final Map<String, JSONObject> _mapMembers = new LinkedHashMap<>();
	private final TwitterApi _objTwitter;
	private int _iNextLMID = 1001;

	BackendServer(JSONObject objData) throws Exception {
		_objData = objData;
		JSONArray objMembers = objData.getJSONArray("members");
		for (int i = 0; i < objMembers.length(); i++) {
			JSONObject objMember = objMembers.getJSONObject(i);
			_mapMembers.put(objMember.getString("LMID"), objMember);
			_iNextLMID = Math.max(_iNextLMID, Integer.parseInt(objMember.getString("LMID")) + 1);
		}
		_objTwitter = new TwitterApi(objData.getJSONObject("twitter"));
	}

	/** Starts the server once per JVM, on the first address of the hosts file, ports 443 and 80. */
	public static synchronized void startOnce() throws Exception {
		if (_objRunning != null) {
			return;
		}
		String sAddress = null;
		for (String sLine : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
			if (sAddress == null && sLine.trim().length() > 0 && !sLine.trim().startsWith("#")) {
				sAddress = sLine.trim().split("\\s+")[0];
			}
		}
		BackendServer objServer = new BackendServer(new JSONObject(
				new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data"))), StandardCharsets.UTF_8)));
		char[] password = "changeit".toCharArray();
		KeyManagerFactory objKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		objKeys.init(KeyStore.getInstance(new File(System.getProperty("backend.keyStore")), password), password);
		SSLContext objTls = SSLContext.getInstance("TLS");
		objTls.init(objKeys.getKeyManagers(), null, null);
		// The JDK's TLS classes set themselves up now, before Robolectric puts Conscrypt first among the providers
		objTls.createSSLEngine();
		HttpsServer objHttps = HttpsServer.create(new InetSocketAddress(sAddress, 443), 0);
		objHttps.setHttpsConfigurator(new HttpsConfigurator(objTls));
		HttpServer[] servers = {objHttps, HttpServer.create(new InetSocketAddress(sAddress, 80), 0)};
		// A server's dispatcher thread takes its daemon flag from the thread that starts it
		Thread objStarter = new Thread(() -> {
			for (HttpServer objHttp : servers) {
				objHttp.createContext("/", objServer);
				objHttp.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread objThread = new Thread(r, "backend");
					objThread.setDaemon(true);
					return objThread;
				}));
				objHttp.start();
			}
		});
		objStarter.setDaemon(true);
		objStarter.start();
		objStarter.join();
		_objRunning = objServer;
	}

	/** Runs the server by hand, with the same system properties as the tests, until stopped. */
	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("Backend stand-in running; stop it with Ctrl-C.");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange objExchange) throws IOException {
		Reply objReply;
		try {
			Request objRequest = new Request(objExchange);
			synchronized (this) {
				objReply = route(objRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			objReply = new Reply(500, "text/plain", e.toString());
		}
		if (objReply.sLocation != null) {
			objExchange.getResponseHeaders().set("Location", objReply.sLocation);
		}
		objExchange.getResponseHeaders().set("Content-Type", objReply.sType);
		objExchange.sendResponseHeaders(objReply.iStatus, objReply.body.length == 0 ? -1 : objReply.body.length);
		try (OutputStream out = objExchange.getResponseBody()) {
			out.write(objReply.body);
		}
	}

	private Reply route(Request r) throws Exception {
		if (r.sHost.equals("api.twitter.com")) {
			return _objTwitter.route(r);
		}
		if (!r.bSecure && r.sPath.startsWith("/json/")) {
			return page(403, "HTTPS required", "The panel's services answer on HTTPS only.");
		}
		JSONObject m;
		switch (r.sHost + r.sPath) {
		case "app-backend.example/backend/member.json":
			// Not called by the app: lets the tests read what the server keeps of a member (messages, push...)
			m = _mapMembers.get(r.p("LMID"));
			return m == null ? page(404, "Not found", "No member " + r.p("LMID") + ".") : json(m);
		case "app-backend.example/json/jlogin.asp":
			m = memberByEmail(r.p("EMAIL"));
			if (m == null || !m.getString("PASSWORD").equals(r.p("PASSWORD"))) {
				return answer("GRANTED", "N", "MESSAGE", "The email address or the password is wrong.");
			}
			return answer("GRANTED", "Y", "MESSAGE", "Welcome, " + m.getString("FIRSTNAME") + ".", "LMID", m.getString("LMID"));
		case "app-backend.example/json/jpasswordforgotten.asp":
			m = memberByEmail(r.p("EMAIL"));
			if (m == null) {
				return answer("GRANTED", "N", "MESSAGE", "No member has the email address " + r.p("EMAIL") + ".");
			}
			return answer("GRANTED", "Y", "MESSAGE", "Your password has been sent to " + m.getString("EMAIL") + ".");
		case "app-backend.example/json/jcashout_list.asp":
			return json(copyAll(_objData.getJSONArray("cashouts"), "CODE_CO", "NAME_CO"));
		case "app-backend.example/json/jcashout.asp":
			return cashout(r);
		case "panel.example/json/jsubscription1.asp":
			return subscribeStep1(r);
		case "panel.example/json/jsubscription2.asp":
			return subscribeStep2(r);
		case "panel.example/json/jprofile.asp":
			m = member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD"));
			if (m == null) {
				return refused(BAD_SIGN_IN);
			}
			JSONObject objProfile = copy(m, "EMAIL", "ADRESS", "CITY", "PROVINCE", "POSTAL", "PHONEC", "CHANCES", "DOLLARS");
			return json(new JSONArray().put(objProfile.put("NAME", m.getString("FIRSTNAME") + " " + m.getString("LASTNAME"))));
		case "panel.example/join.asp":
			return page(200, "Join the survey panel", "Answer surveys, earn dollars and chances to win prizes.");
		case "surveys.example/json/jdailyquiz.asp":
			return member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD")) == null ? refused(BAD_SIGN_IN) : json(_objData.getJSONArray("quiz"));
		case "surveys.example/json/jmysurveys.asp":
			return pendingSurveys(r);
		case "surveys.example/json/jmysurveyshistory.asp":
			m = member(r.p("LMID"), r.p("EMAIL"), null);
			return m == null ? refused(BAD_SIGN_IN) : json(m.getJSONArray("HISTORY"));
		case "surveys.example/json/jsurveyresults.asp":
			return member(r.p("LMID"), r.p("EMAIL"), null) == null ? refused(BAD_SIGN_IN) : json(_objData.getJSONArray("results"));
		case "surveys.example/survey.asp":
			return surveyPage(r);
		case "surveys.example/quiz.asp":
			return page(200, "Daily quiz", _objData.getJSONArray("quiz").getJSONObject(0).getString("TOPIC"));
		case "panel-service.example/json/jwinners.asp":
			return member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD")) == null ? refused(BAD_SIGN_IN) : json(_objData.getJSONArray("winners"));
		case "survey-panel.example/json/jinvitehistory.asp":
			m = member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD"));
			return m == null ? refused(BAD_SIGN_IN) : json(m.getJSONArray("INVITES"));
		case "survey-panel.example/json/jinvite.asp":
			return invite(r);
		case "survey-panel.example/json/jaffiliate.asp":
			return affiliate(r);
		case "survey-panel.example/json/jreasonscontact.asp":
			return json(_objData.getJSONArray("reasons"));
		case "survey-panel.example/json/ajax_send_contact.asp":
			return contact(r);
		case "service.example/service/android.asp":
			m = member(r.p("LMID"), r.p("courriel"), null);
			if (m == null) {
				return refused("Unknown member.");
			}
			m.put("PUSH", obj("REGISTRATION_ID", r.p("device_registration_ID"), "LANG", r.p("lang"), "CONN", r.p("conn"), "PUSH", r.p("push")));
			return answer("GRANTED", "Y", "MESSAGE", "Push notices are " + ("1".equals(r.p("push")) ? "on." : "off."));
		}
		if (r.sHost.equals("images.example") && r.sPath.endsWith(".png")) {
			return png(r.sPath);
		}
		if (r.sHost.equals("surveys.example") && r.sPath.startsWith("/results/")) {
			JSONArray objResults = _objData.getJSONArray("results");
			for (int i = 0; i < objResults.length(); i++) {
				JSONObject objResult = objResults.getJSONObject(i);
				if (objResult.getString("LINK").toLowerCase(Locale.ROOT).endsWith(r.sPath)) {
					return r.sPath.endsWith(".pdf") ? pdf(objResult.getString("TITLE"))
							: page(200, objResult.getString("TITLE"), objResult.getString("BUDY"));
				}
			}
		}
		return page(404, "Not found", "Nothing is served at " + r.sHost + r.sPath + ".");
	}

	private Reply subscribeStep1(Request r) throws Exception {
		String sEmail = r.p("EMAIL");
		if (sEmail.isEmpty() || r.p("PASSWORD").isEmpty()) {
			return answer("GRANTED", "N", "MESSAGE", "The email address and the password are required.");
		}
		if (memberByEmail(sEmail) != null) {
			return answer("GRANTED", "N", "MESSAGE", "The email address " + sEmail + " is already subscribed.");
		}
		String sLMID = String.valueOf(_iNextLMID++);
		_mapMembers.put(sLMID, obj("LMID", sLMID, "EMAIL", sEmail, "PASSWORD", r.p("PASSWORD"), "USERNAME", r.p("USERNAME"),
				"GENDER", r.p("GENDER"), "FIRSTNAME", r.p("FIRSTNAME"), "LASTNAME", r.p("LASTNAME"),
				"BIRTHDATE", r.p("AGEYEAR") + "-" + r.p("AGEMONTH") + "-" + r.p("AGEDAY"), "LONGI", r.p("LONGI"),
				"ADRESS", "", "CITY", "", "PROVINCE", "", "POSTAL", "", "COUNTRY", "", "PHONEC", "",
				"CHANCES", 0, "DOLLARS", 0, "COMPLETE", false, "HISTORY", new JSONArray(), "INVITES", new JSONArray()));
		// An invitation to this address now shows the friend as subscribed
		JSONObject objInvite = invitation(sEmail);
		if (objInvite != null) {
			objInvite.put("CODE", "001").put("MESSAGE", "Subscribed to the panel");
		}
		return answer("GRANTED", "Y", "MESSAGE", "The first step of your subscription is saved.", "LMID", sLMID);
	}

	private Reply subscribeStep2(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAIL"), null);
		if (m == null) {
			return answer("GRANTED", "N", "MESSAGE", "No subscription in progress has this email address.");
		}
		String sPostal = (r.p("POSTAL1") + " " + r.p("POSTAL2")).trim();
		if (r.p("ADDRESS").isEmpty() || r.p("CITY").isEmpty() || sPostal.isEmpty() || r.p("PHONE").isEmpty()) {
			return answer("GRANTED", "N", "MESSAGE", "The address, city, postal code and phone number are required.");
		}
		m.put("ADRESS", r.p("APP").isEmpty() ? r.p("ADDRESS") : r.p("ADDRESS") + ", apt. " + r.p("APP"));
		m.put("CITY", r.p("CITY")).put("PROVINCE", r.p("PROVINCE")).put("POSTAL", sPostal).put("COUNTRY", r.p("COUNTRY"));
		m.put("PHONEC", r.p("IND") + "-" + r.p("NNX") + "-" + r.p("PHONE")).put("COMPLETE", true);
		if (!r.p("FIRSTNAME").isEmpty()) {
			m.put("FIRSTNAME", r.p("FIRSTNAME")).put("LASTNAME", r.p("LASTNAME"));
		}
		return answer("GRANTED", "Y", "MESSAGE", "Your subscription is complete. Welcome to the panel!");
	}

	/** The open surveys that the member has not answered, each with its link to the survey page. */
	private Reply pendingSurveys(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAIL"), null);
		if (m == null) {
			return refused(BAD_SIGN_IN);
		}
		JSONArray objPending = new JSONArray();
		JSONArray objSurveys = _objData.getJSONArray("surveys");
		for (int i = 0; i < objSurveys.length(); i++) {
			JSONObject objSurvey = objSurveys.getJSONObject(i);
			if (find(m.getJSONArray("HISTORY"), "CODESURVEY", objSurvey.getString("CODESURVEY")) == null) {
				objPending.put(copy(objSurvey, "CODESURVEY", "TOPIC", "CHANCES", "DOLLARS", "LOQ").put("LINK",
						"https://surveys.example/survey.asp?CODESURVEY=" + objSurvey.getString("CODESURVEY") + "&LMID=" + m.getString("LMID")));
			}
		}
		return json(objPending);
	}

	/** A survey's page: a GET shows it, a POST of its form enters it in the member's history, in process. */
	private Reply surveyPage(Request r) throws Exception {
		JSONObject objSurvey = find(_objData.getJSONArray("surveys"), "CODESURVEY", r.p("CODESURVEY"));
		JSONObject m = _mapMembers.get(r.p("LMID"));
		if (objSurvey == null || m == null) {
			return page(404, "Survey not found", "This survey is closed or the link is wrong.");
		}
		String sTopic = objSurvey.getString("TOPIC");
		if (find(m.getJSONArray("HISTORY"), "CODESURVEY", objSurvey.getString("CODESURVEY")) != null) {
			return page(200, sTopic, "You have answered this survey. Thank you!");
		}
		if (!r.sMethod.equals("POST")) {
			return page(200, sTopic, "About " + objSurvey.getInt("LOQ") + " minutes.</p><form method=\"post\"><button>Send my answers</button></form><p>");
		}
		m.getJSONArray("HISTORY").put(copy(objSurvey, "CODESURVEY", "TOPIC", "CHANCES", "DOLLARS")
				.put("DATE", LocalDate.now().toString()).put("INPROCESS", "Y"));
		return page(200, sTopic, "Thank you, your answers are recorded.");
	}

	private Reply invite(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD"));
		String sEmail = r.p("EMAILINVITE");
		if (m == null) {
			return answer("GRANTED", "N", "MESSAGE", BAD_SIGN_IN);
		}
		if (!sEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return answer("GRANTED", "N", "MESSAGE", "The email address of your friend is not valid.");
		}
		if (memberByEmail(sEmail) != null) {
			return answer("GRANTED", "N", "MESSAGE", sEmail + " is already a member of the panel.");
		}
		if (invitation(sEmail) != null) {
			return answer("GRANTED", "N", "MESSAGE", sEmail + " has already been invited.");
		}
		m.getJSONArray("INVITES").put(obj("NAME", (r.p("FIRSTNAME") + " " + r.p("LastNAme")).trim(), "EMAIL", sEmail,
				"MESSAGE", "Invitation sent, waiting for the subscription", "CODE", "000", "DOLLARS", 0, "CHANCES", 0));
		return answer("GRANTED", "Y", "MESSAGE", "Your invitation has been sent to " + sEmail + ".");
	}

	private Reply affiliate(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD"));
		if (m == null) {
			return answer("GRANTED", "N", "MESSAGE", BAD_SIGN_IN);
		}
		String sLink = "https://panel.example/join.asp?REF=" + m.getString("LMID");
		String sPost = "Join me on the survey panel: answer surveys, earn dollars and chances to win prizes. " + sLink;
		// BecomeAffiliate shows only the message: it tells the link and the post
		String sMessage = (m.optBoolean("AFFILIATE") ? "" : "You are now an affiliate. ") + "Your link: " + sLink + "\nYour post: " + sPost;
		m.put("AFFILIATE", true);
		return answer("GRANTED", "Y", "MESSAGE", sMessage, "LINK", sLink, "POST", sPost);
	}

	private Reply cashout(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAIL"), r.p("PASSWORD"));
		if (m == null) {
			return answer("GRANTED", "N", "MESSAGE", BAD_SIGN_IN);
		}
		JSONObject objType = find(_objData.getJSONArray("cashouts"), "CODE_CO", r.p("TYPEP"));
		if (objType == null) {
			return answer("GRANTED", "N", "MESSAGE", "This cash out type is unknown.");
		}
		int iDollars = m.getInt("DOLLARS");
		int iAmount = objType.getInt("AMOUNT");
		if (iDollars < iAmount) {
			return answer("GRANTED", "N", "MESSAGE", "You have $" + iDollars + "; a " + objType.getString("NAME_CO") + " needs $" + iAmount + ".");
		}
		m.put("DOLLARS", iDollars - iAmount);
		return answer("GRANTED", "Y", "MESSAGE", "Your request for a " + objType.getString("NAME_CO") + " is sent. You have $"
				+ (iDollars - iAmount) + " left.", "LMID", m.getString("LMID"));
	}

	private Reply contact(Request r) throws Exception {
		JSONObject m = member(r.p("LMID"), r.p("EMAILFROM"), null);
		if (m == null) {
			return refused("Unknown member.");
		}
		JSONObject objReason = find(_objData.getJSONArray("reasons"), "CODE_CO", r.p("CodeContact"));
		if (objReason == null || r.p("Budy").isEmpty()) {
			return refused("A contact reason and a message are required.");
		}
		if (!m.has("MESSAGES")) {
			m.put("MESSAGES", new JSONArray());
		}
		m.getJSONArray("MESSAGES").put(obj("REASON", objReason.getString("NAME_CO"), "SUBJECT", r.p("Sujet"), "MESSAGE", r.p("Budy"),
				"CODESURVEY", r.p("CodeSurvey"), "EMAILTO", r.p("EMAILTO")));
		return answer("GRANTED", "Y", "MESSAGE", "Your message has been sent. We will answer you by email.");
	}

	/** The member that LMID names, when the email (and the password, unless null) are his. */
	private JSONObject member(String sLMID, String sEmail, String sPassword) throws Exception {
		JSONObject m = _mapMembers.get(sLMID);
		boolean bValid = m != null && m.getString("EMAIL").equalsIgnoreCase(sEmail)
				&& (sPassword == null || m.getString("PASSWORD").equals(sPassword));
		return bValid ? m : null;
	}

	private JSONObject memberByEmail(String sEmail) throws Exception {
		for (JSONObject m : _mapMembers.values()) {
			if (m.getString("EMAIL").equalsIgnoreCase(sEmail)) {
				return m;
			}
		}
		return null;
	}

	/** The invitation, by any member, of this email address. */
	private JSONObject invitation(String sEmail) throws Exception {
		for (JSONObject m : _mapMembers.values()) {
			JSONArray objInvites = m.getJSONArray("INVITES");
			for (int i = 0; i < objInvites.length(); i++) {
				if (objInvites.getJSONObject(i).getString("EMAIL").equalsIgnoreCase(sEmail)) {
					return objInvites.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** The first object of the array whose field, as text, is the value. */
	static JSONObject find(JSONArray objArray, String sField, String sValue) throws Exception {
		for (int i = 0; i < objArray.length(); i++) {
			if (objArray.getJSONObject(i).optString(sField).equals(sValue)) {
				return objArray.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject objFrom, String... fields) throws Exception {
		JSONObject objTo = new JSONObject();
		for (String sField : fields) {
			objTo.put(sField, objFrom.get(sField));
		}
		return objTo;
	}

	static JSONArray copyAll(JSONArray objFrom, String... fields) throws Exception {
		JSONArray objTo = new JSONArray();
		for (int i = 0; i < objFrom.length(); i++) {
			objTo.put(copy(objFrom.getJSONObject(i), fields));
		}
		return objTo;
	}

	static JSONObject obj(Object... keysAndValues) throws Exception {
		JSONObject objResult = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			objResult.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return objResult;
	}

	static Reply json(Object objBody) {
		return new Reply(200, JSON, objBody.toString());
	}

	/** The answer of the endpoints whose controller reads GRANTED, MESSAGE... in the first object of an array. */
	static Reply answer(Object... keysAndValues) throws Exception {
		return json(new JSONArray().put(obj(keysAndValues)));
	}

	/** A refusal where the controller reads no GRANTED: HTTP 403 takes it to its error handler. */
	static Reply refused(String sMessage) throws Exception {
		return new Reply(403, JSON, obj("GRANTED", "N", "MESSAGE", sMessage).toString());
	}

	static Reply page(int iStatus, String sTitle, String sText) {
		return new Reply(iStatus, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + sTitle
				+ "</title></head><body><h1>" + sTitle + "</h1><p>" + sText + "</p></body></html>");
	}

	/** A placeholder picture: one solid colour, taken from the path. */
	static Reply png(String sPath) throws IOException {
		int iColour = Color.HSBtoRGB((sPath.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
		BufferedImage objImage = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				objImage.setRGB(x, y, iColour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(objImage, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	/** A one-page PDF that shows the title. */
	static Reply pdf(String sTitle) {
		String sText = "BT /F1 14 Tf 24 64 Td (" + sTitle.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 140]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + sText.length() + ">>stream\n" + sText + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
		StringBuilder sPdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder sXref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			sXref.append(String.format("%010d 00000 n \n", sPdf.length()));
			sPdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int iXref = sPdf.length();
		sPdf.append(sXref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(iXref).append("\n%%EOF\n");
		return new Reply(200, "application/pdf", sPdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	static final class Request {
		final String sMethod;
		final String sHost;
		final String sPath;
		final String sAuthorization;
		final boolean bSecure;
		private final Map<String, String> _mapParams = new HashMap<>();

		Request(HttpExchange objExchange) throws IOException {
			sMethod = objExchange.getRequestMethod();
			String sHostHeader = objExchange.getRequestHeaders().getFirst("Host");
			sHost = sHostHeader == null ? "" : sHostHeader.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			sPath = objExchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			sAuthorization = objExchange.getRequestHeaders().getFirst("Authorization");
			bSecure = objExchange instanceof HttpsExchange;
			addForm(objExchange.getRequestURI().getRawQuery(), false);
			addForm(new String(objExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
		}

		/** The parameters of the query or of the body; a PASSWORD is read from the body alone, as the app posts it. */
		private void addForm(String sForm, boolean bBody) {
			if (sForm != null && !sForm.isEmpty()) {
				for (String sPair : sForm.split("&")) {
					int i = sPair.indexOf('=');
					if (!bBody && sPair.startsWith("PASSWORD=")) {
						continue;
					}
					_mapParams.putIfAbsent(decode(i < 0 ? sPair : sPair.substring(0, i)), i < 0 ? "" : decode(sPair.substring(i + 1)));
				}
			}
		}

		/** A parameter's value, "" when it is missing. */
		String p(String sName) {
			String sValue = _mapParams.get(sName);
			return sValue == null ? "" : sValue.trim();
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static final class Reply {
		final int iStatus;
		final String sType;
		final byte[] body;
		String sLocation;

		Reply(int iStatus, String sType, byte[] body) {
			this.iStatus = iStatus;
			this.sType = sType;
			this.body = body;
		}

		Reply(int iStatus, String sType, String sBody) {
			this(iStatus, sType, sBody.getBytes(StandardCharsets.UTF_8));
		}
	}
}
