// Stand-in for the parking web service (a server that can't be had here): a small working
// replacement on the JDK's HttpServer. It speaks the protocol IntegraApiClient sends (POST
// <method>, form field jsonIn = {"ipark_in":{...,"ah":...}}, Basic auth) and keeps real state
// (accounts, sessions, cities, parkings, fines, recharges) seeded from seed.json beside it.
// Card and PayPal charges are billing: they answer unpaid (-23) unless a test's own call to
// setCardChargesPaid(true) makes them pay.
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WebService {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("HHmmssddMMyy");
	private static final int STEP_MINUTES = 5;

	static class City {
		int id;
		String name;
		String currency;
		JsonObject CityOpt;
		JsonObject ZoneTar;
		JsonObject ZoneGIS;
		Integer favzone;
		List<Tariff> tariffs;
		Map<String, Integer> capacity;
	}

	static class Tariff {
		int id;
		String desc;
		List<Long> zones;
		int pricePerHour;
		int minMinutes;
		int maxMinutes;

		int price(int minutes) {
			return (pricePerHour * minutes + 59) / 60;
		}
	}

	static class Account {
		String user;
		String email;
		String password;
		int city;
		int bal;
		String cur;
		int paymeth;
		String ccpan;
		List<String> plates = new ArrayList<String>();
		int confirmationtodelete;
		String phone;
		Integer ccode;
		String pushID;
		int autrech;
		Integer autbelow;
		Integer autamo;
		String lup;
		String luz;
	}

	static class Fine {
		String f;
		int city;
		String lp;
		int q;
		String ta;
		int daysAgo;
		int dueDays;
		boolean payable;
		boolean paid;
		transient LocalDateTime date;
		transient LocalDateTime due;
	}

	static class Code {
		String code;
		int value;
		int expiresDays;
		boolean used;
		transient LocalDateTime expires;
	}

	static class Amount {
		int ccode;
		int subscription_type;
		int q;
		String curr;
		List<Integer> rechdefvalues;
		List<Integer> val_autamo;
		List<Integer> val_autbelow;
		int refund;
	}

	static class Seed {
		List<City> cities;
		List<Account> accounts;
		List<Fine> fines;
		List<Code> codes;
		List<Amount> amounts;
	}

	/** A parking of a plate; active until it is left or its end has passed. */
	static class Parking {
		Account account;
		City city;
		String p;
		long g;
		Tariff tariff;
		LocalDateTime bd;
		LocalDateTime ed;
		int t;
		int q;
		boolean left;
	}

	/** A pending recharge, between QueryRecharge and ConfirmRecharge. */
	static class Recharge {
		Account account;
		int q;
		Code code;
	}

	private final String user;
	private final String password;
	private final Mac mac;
	private final Seed seed;
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final List<Parking> parkings = new ArrayList<Parking>();
	private final Map<Account, List<JsonObject>> history = new HashMap<Account, List<JsonObject>>();
	private final Map<String, Recharge> recharges = new HashMap<String, Recharge>();
	private HttpServer server;
	private boolean cardChargesPaid;

	public WebService(String user, String password, String hashKey) throws Exception {
		this.user = user;
		this.password = password;
		mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key(hashKey), "HmacSHA256"));
		seed = new Gson().fromJson(new InputStreamReader(WebService.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
		LocalDateTime now = LocalDateTime.now();
		for (Fine fine : seed.fines) {
			fine.date = now.minusDays(fine.daysAgo);
			fine.due = now.plusDays(fine.dueDays);
		}
		for (Code code : seed.codes) {
			code.expires = now.plusDays(code.expiresDays);
		}
	}

	/** Serves on the host and port of url, a base URL such as http://127.0.0.1:8765/. */
	public WebService start(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests: card and PayPal charges on file are paid from now on. */
	public void setCardChargesPaid(boolean paid) {
		cardChargesPaid = paid;
	}

	/** The push id the service holds for a user, or null. */
	public String getPushId(String userName) {
		Account account = findAccount(userName);
		return account == null ? null : account.pushID;
	}

	/** Runs the service with the settings of the app's manifest (or the file given). */
	public static void main(String[] args) throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Map<String, String> settings = new HashMap<String, String>();
		Matcher m = Pattern.compile("android:name=\"(\\w+)\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
		while (m.find()) {
			settings.put(m.group(1), m.group(2));
		}
		new WebService(settings.get("api_user"), settings.get("api_password"), settings.get("api_hash_key")).start(settings.get("api_url"));
		System.out.println("Web service on " + settings.get("api_url"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		String method = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject out;
		try {
			out = answer(method, body);
		} catch (RuntimeException e) {
			out = result(-9);
		}
		JsonObject envelope = new JsonObject();
		envelope.add("ipark_out", out);
		byte[] reply = ("<string xmlns=\"http://tempuri.org/\">" + envelope + "</string>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	synchronized JsonObject answer(String method, String body) throws IOException {
		String jsonIn = null;
		for (String pair : body.split("&")) {
			if (pair.startsWith("jsonIn=")) {
				jsonIn = URLDecoder.decode(pair.substring(7), "UTF-8");
			}
		}
		JsonObject in = JsonParser.parseString(jsonIn).getAsJsonObject().getAsJsonObject("ipark_in");
		String ah = in.has("ah") ? in.remove("ah").getAsString() : "";
		if (!ah.equalsIgnoreCase(hash(concat(in)))) {
			return result(-1);
		}
		Account account = null;
		if (in.has("SessionID")) {
			account = sessions.get(in.get("SessionID").getAsString());
			if (account == null || !in.has("u") || !(str(in, "u").equals(account.user) || str(in, "u").equals(account.email))) {
				return result(-27);
			}
		}
		switch (method) {
		case "QueryLoginJSON": return login(in);
		case "GetListOfCitiesJSON": return listOfCities(in);
		case "ForgetPasswordJSON": return forgotten(findAccount(str(in, "u")));
		case "ForgetUsernameJSON": return forgotten(findAccount(str(in, "email")));
		case "GetUserAmountCurrencyJSON": return userAmountCurrency(in);
		case "ConfirmUserDataJSON": return confirmUserData(in);
		case "GetSubPayOptionsJSON":
		case "ConfirmUserEmailPhoneJSON":
		case "ValidateUserEmailPhoneCodesJSON": return result(1);
		default:
		}
		if (account == null) {
			return result(-27);
		}
		switch (method) {
		case "QueryCityJSON": return queryCity(city(account));
		case "UpdateInfoQueryJSON": return userInfo(account, result(1));
		case "UpdatePushIdJSON":
			account.pushID = str(in, "pushID");
			return result(1);
		case "DeleteLicensePlateJSON":
			account.plates.remove(str(in, "license"));
			return result(1);
		case "QueryParkingTariffsJSON": return parkingTariffs(account, in);
		case "QueryParkingOperationWithTimeStepsJSON": return timeSteps(account, in);
		case "ConfirmParkingOperationJSON": return confirmParking(account, in);
		case "QueryUnParkingOperationJSON": return queryUnParking(account, in);
		case "ConfirmUnParkingOperationJSON": return confirmUnParking(account, in);
		case "QueryFinePaymentQuantityJSON": return fineQuantity(account, in);
		case "ConfirmFinePaymentJSON": return confirmFine(account, in);
		case "QueryRechargeJSON": return queryRecharge(account, in);
		case "ConfirmRechargeJSON": return confirmRecharge(account, in);
		case "QueryOperationListJSON": return operationList(account, in.get("typeoflist").getAsInt());
		case "QueryOccupationJSON": return occupation(city(account));
		default: return result(-20);
		}
	}

	// ---- accounts and cities

	private JsonObject login(JsonObject in) {
		Account account = findAccount(str(in, "u"));
		if (account == null || !account.password.equals(str(in, "pasw"))) {
			return result(-11);
		}
		City city = in.has("cityID") ? findCity(in.get("cityID").getAsInt()) : cityAt(in.getAsJsonObject("gps"));
		if (city == null) {
			JsonObject out = result(-25);
			out.add("cities", cityList());
			return out;
		}
		account.city = city.id;
		if (in.has("pushID")) {
			account.pushID = str(in, "pushID");
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, account);
		JsonObject out = userInfo(account, result(1));
		out.addProperty("SessionID", sessionId);
		return out;
	}

	private JsonObject listOfCities(JsonObject in) {
		JsonObject out = result(1);
		City city = cityAt(in.getAsJsonObject("gps"));
		out.addProperty("gpscity", city == null ? -1 : city.id);
		out.add("cities", cityList());
		return out;
	}

	private JsonObject forgotten(Account account) {
		// The mail itself is not sent.
		return result(account == null ? -26 : 1);
	}

	private JsonObject userAmountCurrency(JsonObject in) {
		for (Amount amount : seed.amounts) {
			if (in.has("ccode") && in.has("subscription_type") && amount.ccode == in.get("ccode").getAsInt()
					&& amount.subscription_type == in.get("subscription_type").getAsInt()) {
				JsonObject out = result(1);
				out.addProperty("q", amount.q);
				out.addProperty("curr", amount.curr);
				out.add("rechdefvalues", values(amount.rechdefvalues));
				out.add("val_autamo", values(amount.val_autamo));
				out.add("val_autbelow", values(amount.val_autbelow));
				out.addProperty("RefundMoney", amount.refund);
				return out;
			}
		}
		return result(-16);
	}

	private JsonObject confirmUserData(JsonObject in) {
		String phone = str(in, "phone");
		String email = str(in, "email");
		if (in.has("fname") && str(in, "fname").isEmpty()) return result(-13);
		if (in.has("lname") && str(in, "lname").isEmpty()) return result(-14);
		String plate = in.has("license") ? str(in, "license") : str(in, "dlicense");
		if (plate == null || plate.isEmpty()) return result(-15);
		if (!in.has("ccode") || amountsFor(in.get("ccode").getAsInt()) == null) return result(-16);
		if (phone == null || !phone.matches("\\+?\\d{6,15}")) return result(-17);
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result(-18);
		for (Account other : seed.accounts) {
			if (phone.equals(other.phone)) return result(-21);
			if (email.equalsIgnoreCase(other.email)) return result(-22);
		}
		if (!in.has("pass")) {
			// Personal data only: the account is made once the user confirms the mail.
			return result(1);
		}
		if (!in.has("ccchargedquantity") || !in.has("ekashu_transaction_id")) {
			return result(-23);
		}
		Account account = new Account();
		account.user = email;
		account.email = email;
		account.password = str(in, "pass");
		account.phone = phone;
		account.ccode = in.get("ccode").getAsInt();
		account.bal = in.get("ccchargedquantity").getAsInt();
		account.cur = amountsFor(account.ccode).curr;
		account.paymeth = in.has("paymeth") && in.get("paymeth").getAsInt() == 2 ? 4 : 3;
		account.ccpan = str(in, "ekashu_masked_card_number");
		account.plates.add(plate.toUpperCase());
		account.city = seed.cities.get(0).id;
		storeAutoRecharge(account, in);
		seed.accounts.add(account);
		return result(1);
	}

	private JsonObject queryCity(City city) {
		JsonObject out = result(1);
		out.add("CityOpt", city.CityOpt);
		out.add("ZoneTar", city.ZoneTar);
		out.add("ZoneGIS", city.ZoneGIS);
		if (city.favzone != null) {
			out.addProperty("favzone", city.favzone);
		}
		return out;
	}

	/** The user info of the login reply, added to out. */
	private JsonObject userInfo(Account account, JsonObject out) {
		City city = city(account);
		out.addProperty("cur", account.cur);
		out.addProperty("cur_city", city.currency);
		out.addProperty("bal", account.bal);
		out.addProperty("cityID", String.valueOf(city.id));
		out.addProperty("cityShortDesc", city.name);
		JsonObject lp = new JsonObject();
		JsonArray plates = new JsonArray();
		for (String plate : account.plates) {
			plates.add(plate);
		}
		lp.add("lp", plates);
		lp.addProperty("confirmationtodelete", account.confirmationtodelete);
		JsonObject preferences = new JsonObject();
		preferences.addProperty("lup", account.lup);
		preferences.addProperty("luz", account.luz);
		JsonObject data = new JsonObject();
		data.addProperty("ccpan", account.ccpan);
		data.addProperty("paymeth", account.paymeth);
		data.add("userlp", lp);
		data.add("userpreferences", preferences);
		out.add("userDATA", data);
		JsonArray messages = new JsonArray();
		for (Fine fine : seed.fines) {
			if (fineState(fine) == 1 && fine.city == city.id && account.plates.contains(fine.lp)) {
				JsonObject message = fineDetails(fine, city);
				message.addProperty("f", fine.f);
				messages.add(message);
			}
		}
		JsonObject ticks = new JsonObject();
		ticks.add("usertick", messages);
		JsonObject msg = new JsonObject();
		msg.add("userticks", ticks);
		out.add("userMSG", msg);
		return out;
	}

	// ---- parking

	private JsonObject parkingTariffs(Account account, JsonObject in) {
		JsonArray list = new JsonArray();
		for (Tariff tariff : tariffs(city(account), in.get("g").getAsLong())) {
			JsonObject item = new JsonObject();
			item.addProperty("id", tariff.id);
			item.addProperty("desc", tariff.desc);
			item.addProperty("lit", 1);
			list.add(item);
		}
		if (list.size() == 0) {
			return result(-28);
		}
		JsonObject ltar = new JsonObject();
		ltar.add("ad", list);
		JsonObject out = result(1);
		out.add("ltar", ltar);
		return out;
	}

	private JsonObject timeSteps(Account account, JsonObject in) {
		City city = city(account);
		Tariff tariff = findTariff(city, Long.parseLong(str(in, "g")), Integer.parseInt(str(in, "ad")));
		if (tariff == null) {
			return result(-28);
		}
		Parking active = activeParking(str(in, "p"));
		LocalDateTime start = LocalDateTime.now().withNano(0);
		int paid = 0;
		if (active != null) {
			if (active.account != account || active.t >= tariff.maxMinutes) {
				return result(-2);
			}
			start = active.bd;
			paid = active.q;
		}
		JsonArray steps = new JsonArray();
		for (int t = tariff.minMinutes; t <= tariff.maxMinutes; t += STEP_MINUTES) {
			JsonObject step = new JsonObject();
			step.addProperty("t", t);
			step.addProperty("q", Math.max(0, tariff.price(t) - paid));
			step.addProperty("qch", Math.max(0, tariff.price(t) - paid));
			step.addProperty("d", start.plusMinutes(t).format(DATE));
			steps.add(step);
		}
		JsonObject stepList = new JsonObject();
		stepList.add("step", steps);
		JsonObject out = result(1);
		out.addProperty("di", start.format(DATE));
		out.addProperty("cur", city.currency);
		out.add("steps", stepList);
		return out;
	}

	private JsonObject confirmParking(Account account, JsonObject in) {
		City city = city(account);
		String plate = str(in, "p");
		long zone = Long.parseLong(str(in, "g"));
		Tariff tariff = findTariff(city, zone, Integer.parseInt(str(in, "ad")));
		int t = in.get("t").getAsInt();
		if (tariff == null) {
			return result(-28);
		}
		if (t < tariff.minMinutes || t > tariff.maxMinutes) {
			return result(-19);
		}
		Parking parking = activeParking(plate);
		if (parking != null && (parking.account != account || t <= parking.t)) {
			return result(-2);
		}
		int charge = tariff.price(t) - (parking == null ? 0 : parking.q);
		if (account.bal < charge) {
			return result(-33);
		}
		int before = account.bal;
		account.bal -= charge;
		if (parking == null) {
			parking = new Parking();
			parking.account = account;
			parking.city = city;
			parking.p = plate;
			parking.g = zone;
			parking.tariff = tariff;
			parking.bd = LocalDateTime.parse(str(in, "bd"), DATE);
			parkings.add(parking);
		}
		boolean extension = parking.t > 0;
		parking.t = t;
		parking.q += charge;
		parking.ed = parking.bd.plusMinutes(t);
		if (!account.plates.contains(plate)) {
			account.plates.add(plate);
		}
		account.lup = plate;
		account.luz = String.valueOf(zone);
		JsonObject entry = parkingEntry(extension ? 2 : 1, parking, -charge, before);
		record(account, entry);
		JsonObject out = result(1);
		out.addProperty("newbal", account.bal);
		return out;
	}

	private JsonObject queryUnParking(Account account, JsonObject in) {
		Parking parking = activeParking(str(in, "p"));
		if (parking == null || parking.account != account) {
			return result(-4);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		int used = (int) Duration.between(parking.bd, now).toMinutes();
		JsonObject out = result(1);
		out.addProperty("q", refund(parking, now));
		out.addProperty("t", used);
		out.addProperty("d1", parking.bd.format(DATE));
		out.addProperty("d2", now.format(DATE));
		out.addProperty("exp", 0);
		return out;
	}

	private JsonObject confirmUnParking(Account account, JsonObject in) {
		Parking parking = activeParking(str(in, "p"));
		if (parking == null || parking.account != account) {
			return result(-35);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		int q = in.get("q").getAsInt();
		if (q < 0 || q > refund(parking, now.minusMinutes(1))) {
			return result(-35);
		}
		int before = account.bal;
		account.bal += q;
		parking.left = true;
		parking.ed = now;
		record(account, parkingEntry(3, parking, q, before));
		JsonObject out = result(1);
		out.addProperty("newbal", account.bal);
		return out;
	}

	/** The part of what was paid that the minutes from now to the end are worth. */
	private static int refund(Parking parking, LocalDateTime now) {
		long unused = Math.max(0, Duration.between(now, parking.ed).toMinutes());
		return (int) (parking.q * unused / parking.t);
	}

	// ---- fines

	private JsonObject fineQuantity(Account account, JsonObject in) {
		City city = findCity(in.get("cityID").getAsInt());
		Fine fine = findFine(city, str(in, "f"));
		if (fine == null) {
			return result(-5);
		}
		JsonObject out = fineDetails(fine, city);
		out.addProperty("r", fineState(fine));
		out.addProperty("cityShortDesc", city.name);
		return out;
	}

	private JsonObject confirmFine(Account account, JsonObject in) {
		City city = findCity(in.get("cityID").getAsInt());
		Fine fine = findFine(city, str(in, "f"));
		if (fine == null) {
			return result(-5);
		}
		if (fine.paid || fine.q != in.get("q").getAsInt()) {
			// Paid or changed since it was queried.
			return result(-35);
		}
		if (fineState(fine) != 1) {
			return result(fineState(fine));
		}
		if (account.bal < fine.q) {
			return result(-33);
		}
		int before = account.bal;
		account.bal -= fine.q;
		fine.paid = true;
		JsonObject entry = entry(4, -fine.q, before, account);
		entry.addProperty("lp", fine.lp);
		entry.addProperty("f", fine.f);
		entry.addProperty("q_city", fine.q);
		entry.addProperty("cur_city", city.currency);
		entry.addProperty("cityShortDesc", city.name);
		record(account, entry);
		JsonObject out = result(1);
		out.addProperty("newbal", account.bal);
		return out;
	}

	private static int fineState(Fine fine) {
		if (fine.paid) return -8;
		if (!fine.payable) return -6;
		if (fine.due.isBefore(LocalDateTime.now())) return -7;
		return 1;
	}

	private static JsonObject fineDetails(Fine fine, City city) {
		JsonObject out = new JsonObject();
		out.addProperty("q", fine.q);
		out.addProperty("qch", fine.q);
		out.addProperty("cur", city.currency);
		out.addProperty("lp", fine.lp);
		out.addProperty("ta", fine.ta);
		out.addProperty("d", fine.date.format(DATE));
		out.addProperty("df", fine.due.format(DATE));
		return out;
	}

	// ---- recharges

	private JsonObject queryRecharge(Account account, JsonObject in) {
		Recharge recharge = new Recharge();
		recharge.account = account;
		if (in.get("typeid").getAsInt() == 2) {
			Code code = null;
			for (Code c : seed.codes) {
				if (c.code.equalsIgnoreCase(str(in, "code").trim())) {
					code = c;
				}
			}
			if (code == null) return result(-30);
			if (code.expires.isBefore(LocalDateTime.now())) return result(-31);
			if (code.used) return result(-32);
			recharge.code = code;
			recharge.q = code.value;
		} else {
			if (account.paymeth < 1 || account.paymeth == 5) {
				return result(-29);
			}
			recharge.q = in.get("q").getAsInt();
		}
		String id = UUID.randomUUID().toString();
		recharges.put(id, recharge);
		JsonObject out = result(1);
		out.addProperty("rechargeid", id);
		out.addProperty("quantity", recharge.q);
		out.addProperty("coupval", recharge.q);
		out.addProperty("newbal", account.bal + recharge.q);
		return out;
	}

	private JsonObject confirmRecharge(Account account, JsonObject in) {
		Recharge recharge = in.has("rechargeid") ? recharges.get(str(in, "rechargeid")) : null;
		if (recharge == null || recharge.account != account || recharge.q != in.get("q").getAsInt()) {
			return result(-35);
		}
		if (recharge.code == null && !cardChargesPaid) {
			return result(-23);
		}
		recharges.remove(str(in, "rechargeid"));
		if (recharge.code != null) {
			recharge.code.used = true;
		}
		int before = account.bal;
		account.bal += recharge.q;
		storeAutoRecharge(account, in);
		record(account, entry(5, recharge.q, before, account));
		JsonObject out = result(1);
		out.addProperty("newbal", account.bal);
		out.addProperty("autorech", account.autrech == 1);
		out.addProperty("autbelow", account.autbelow);
		out.addProperty("autamo", account.autamo);
		return out;
	}

	/** Auto-recharge makes the card or PayPal on file a recurrent one. */
	private static void storeAutoRecharge(Account account, JsonObject in) {
		if (in.has("autrech") && in.get("autrech").getAsInt() == 1) {
			account.autrech = 1;
			account.autbelow = in.has("autbelow") ? in.get("autbelow").getAsInt() : null;
			account.autamo = in.has("autamo") ? in.get("autamo").getAsInt() : null;
			if (account.paymeth == 3 || account.paymeth == 4) {
				account.paymeth -= 2;
			}
		}
	}

	// ---- operations and occupation

	private JsonObject operationList(Account account, int type) {
		JsonArray list = new JsonArray();
		if (type == 1) {
			for (Parking parking : parkings) {
				if (parking.account == account && isActive(parking)) {
					list.add(parkingEntry(1, parking, -parking.q, account.bal + parking.q));
				}
			}
		} else if (history.containsKey(account)) {
			for (JsonObject entry : history.get(account)) {
				list.add(entry);
			}
		}
		JsonObject operations = new JsonObject();
		operations.add("userope", list);
		JsonObject out = result(1);
		out.add("useropers", operations);
		return out;
	}

	private JsonObject occupation(City city) {
		JsonObject zones = new JsonObject();
		zones.add("zone", occupation(city, city.ZoneTar.getAsJsonArray("zone")));
		JsonObject out = result(1);
		out.add("ZoneOcup", zones);
		return out;
	}

	private JsonArray occupation(City city, JsonArray zones) {
		JsonArray out = new JsonArray();
		for (JsonElement element : zones) {
			JsonObject zone = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String key : new String[] {"id", "desc", "colour", "numdesc"}) {
				item.add(key, zone.get(key));
			}
			int[] count = occupied(city, zone);
			item.addProperty("ocuperc", count[1] == 0 ? 0 : 100 * count[0] / count[1]);
			if (zone.has("subzone")) {
				item.add("subzone", occupation(city, zone.getAsJsonArray("subzone")));
			}
			out.add(item);
		}
		return out;
	}

	/** Active parkings and spaces of a zone and its subzones. */
	private int[] occupied(City city, JsonObject zone) {
		int id = zone.get("id").getAsInt();
		Integer capacity = city.capacity.get(String.valueOf(id));
		int[] count = {0, capacity == null ? 0 : capacity};
		for (Parking parking : parkings) {
			if (parking.city == city && parking.g == id && isActive(parking)) {
				count[0]++;
			}
		}
		if (zone.has("subzone")) {
			for (JsonElement sub : zone.getAsJsonArray("subzone")) {
				int[] subCount = occupied(city, sub.getAsJsonObject());
				count[0] += subCount[0];
				count[1] += subCount[1];
			}
		}
		return count;
	}

	// ---- helpers

	private JsonObject parkingEntry(int ot, Parking parking, int quantity, int before) {
		JsonObject entry = entry(ot, quantity, before, parking.account);
		entry.addProperty("p", parking.p);
		entry.addProperty("bd", parking.bd.format(DATE));
		entry.addProperty("ed", parking.ed.format(DATE));
		entry.addProperty("g", zoneDescription(parking.city, parking.g));
		entry.addProperty("t", parking.t);
		entry.addProperty("q_city", Math.abs(quantity));
		entry.addProperty("cur_city", parking.city.currency);
		entry.addProperty("cityShortDesc", parking.city.name);
		return entry;
	}

	private static JsonObject entry(int ot, int quantity, int before, Account account) {
		JsonObject entry = new JsonObject();
		entry.addProperty("ot", ot);
		entry.addProperty("d", LocalDateTime.now().format(DATE));
		entry.addProperty("q_user", quantity);
		entry.addProperty("cur_user", account.cur);
		entry.addProperty("st", 1);
		entry.addProperty("bal_before", before);
		return entry;
	}

	private void record(Account account, JsonObject entry) {
		history.computeIfAbsent(account, a -> new ArrayList<JsonObject>()).add(0, entry);
	}

	private Parking activeParking(String plate) {
		for (Parking parking : parkings) {
			if (parking.p.equals(plate) && isActive(parking)) {
				return parking;
			}
		}
		return null;
	}

	private static boolean isActive(Parking parking) {
		return !parking.left && parking.ed.isAfter(LocalDateTime.now());
	}

	private Account findAccount(String name) {
		for (Account account : seed.accounts) {
			if (account.user.equals(name) || account.email.equalsIgnoreCase(String.valueOf(name))) {
				return account;
			}
		}
		return null;
	}

	private City findCity(int id) {
		for (City city : seed.cities) {
			if (city.id == id) {
				return city;
			}
		}
		return null;
	}

	private City city(Account account) {
		return findCity(account.city);
	}

	private Fine findFine(City city, String number) {
		for (Fine fine : seed.fines) {
			if (city != null && fine.city == city.id && fine.f.equals(number)) {
				return fine;
			}
		}
		return null;
	}

	private Amount amountsFor(int ccode) {
		for (Amount amount : seed.amounts) {
			if (amount.ccode == ccode) {
				return amount;
			}
		}
		return null;
	}

	/** The tariffs of a zone, or of the zone a sector belongs to. */
	private static List<Tariff> tariffs(City city, long zone) {
		List<Tariff> list = new ArrayList<Tariff>();
		for (Tariff tariff : city.tariffs) {
			if (tariff.zones.contains(zone)) {
				list.add(tariff);
			}
		}
		return list;
	}

	private static Tariff findTariff(City city, long zone, int id) {
		for (Tariff tariff : tariffs(city, zone)) {
			if (tariff.id == id) {
				return tariff;
			}
		}
		return null;
	}

	private static String zoneDescription(City city, long id) {
		for (JsonElement element : city.ZoneTar.getAsJsonArray("zone")) {
			JsonObject zone = element.getAsJsonObject();
			if (zone.get("id").getAsLong() == id) {
				return zone.get("desc").getAsString();
			}
			if (zone.has("subzone")) {
				for (JsonElement sub : zone.getAsJsonArray("subzone")) {
					if (sub.getAsJsonObject().get("id").getAsLong() == id) {
						return sub.getAsJsonObject().get("desc").getAsString();
					}
				}
			}
		}
		return String.valueOf(id);
	}

	/** The city one of whose zones holds the point, or null. */
	private City cityAt(JsonObject gps) {
		if (gps == null || gps.entrySet().size() < 2) {
			return null;
		}
		List<JsonElement> values = new ArrayList<JsonElement>();
		for (Map.Entry<String, JsonElement> entry : gps.entrySet()) {
			values.add(entry.getValue());
		}
		double lat = values.get(0).getAsDouble();
		double lon = values.get(1).getAsDouble();
		for (City city : seed.cities) {
			for (JsonElement zone : city.ZoneGIS.getAsJsonArray("zone")) {
				if (contains(zone.getAsJsonObject().getAsJsonArray("pos"), lat, lon)) {
					return city;
				}
			}
		}
		return null;
	}

	/** Ray casting over the polygon's points. */
	private static boolean contains(JsonArray polygon, double lat, double lon) {
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			JsonObject a = polygon.get(i).getAsJsonObject();
			JsonObject b = polygon.get(j).getAsJsonObject();
			double alat = a.get("@lat").getAsDouble(), alon = a.get("@lon").getAsDouble();
			double blat = b.get("@lat").getAsDouble(), blon = b.get("@lon").getAsDouble();
			if ((alon > lon) != (blon > lon) && lat < (blat - alat) * (lon - alon) / (blon - alon) + alat) {
				inside = !inside;
			}
		}
		return inside;
	}

	private JsonObject cityList() {
		JsonArray list = new JsonArray();
		for (City city : seed.cities) {
			JsonObject item = new JsonObject();
			item.addProperty("@id", city.id);
			item.addProperty("#text", city.name);
			list.add(item);
		}
		JsonObject cities = new JsonObject();
		cities.add("city", list);
		return cities;
	}

	private static JsonObject values(List<Integer> values) {
		JsonArray array = new JsonArray();
		for (Integer value : values) {
			array.add(value);
		}
		JsonObject out = new JsonObject();
		out.add("value", array);
		return out;
	}

	private static JsonObject result(int r) {
		JsonObject out = new JsonObject();
		out.addProperty("r", r);
		return out;
	}

	private static String str(JsonObject in, String key) {
		return in.has(key) ? in.get(key).getAsString() : null;
	}

	/** The values of the request in the order they arrive, nested objects included. */
	private static String concat(JsonObject json) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				builder.append(entry.getValue().getAsString());
			} else if (entry.getValue().isJsonObject()) {
				builder.append(concat(entry.getValue().getAsJsonObject()));
			}
		}
		return builder.toString();
	}

	private String hash(String source) {
		byte[] digest = mac.doFinal(source.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (int i = digest.length - 8; i < digest.length; i++) {
			hex.append(String.format("%02X", digest[i]));
		}
		return hex.toString();
	}

	/** The 64-byte key derived from the hash key, as the app derives it. */
	private static byte[] key(String hashKey) {
		byte[] bytes = hashKey.getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[64];
		int t = 0;
		for (int i = 0; i < 64; i++) {
			t += i < bytes.length ? bytes[i] : i;
			key[i] = (byte) (-t);
		}
		return key;
	}
}
