// Stand-in for the app's backend server: a small HTTP/JSON server on 127.0.0.1 answering the app's loaders from Catalog.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Paths (GET unless noted; JSON answers, UTF-8):
 * api/regions, api/search, api/count, api/expose/{onlineId}, api/days/{onlineId}, POST api/contact,
 * api/enquiries, img/{file}, partner/{onlineId}. Enquiries accepted by api/contact are kept in
 * {@link #ENQUIRIES}.
 */
public final class BackendServer
{
	/** Every accepted enquiry (form fields plus "onlineId"), oldest first. */
	public static final List<Map<String, String>> ENQUIRIES = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;

	private BackendServer()
	{
	}

	/** Starts the server on 127.0.0.1:port unless this JVM already serves that port. */
	public static synchronized void start(int port)
	{
		if (server != null)
			return;
		try
		{
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.createContext("/", BackendServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r ->
			{
				Thread t = new Thread(r, "backend-server");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread, so the dispatcher thread is a daemon too and never keeps a JVM alive
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e)
		{
			// already running (started through another class loader)
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws InterruptedException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + server.getAddress().getPort()) + "/";
			Catalog cat = Catalog.get();
			String[] part = path.split("/", 3);
			String arg = part.length > 2 ? part[2] : part.length > 1 ? part[1] : "";
			if (path.equals("api/regions"))
			{
				List<Object> list = new ArrayList<>();
				for (Catalog.Place p : cat.regions(q))
					list.add(region(cat, p));
				json(ex, 200, obj("regions", list));
			}
			else if (path.equals("api/search") || path.equals("api/count"))
			{
				List<Catalog.Listing> hits = cat.search(q);
				if (path.equals("api/count"))
				{
					json(ex, 200, obj("totalCount", hits.size()));
					return;
				}
				int page = Math.max(1, Catalog.intParam(q, "page", 1));
				int size = Math.max(1, Catalog.intParam(q, "pageSize", 90));
				List<Object> items = new ArrayList<>();
				for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++)
					items.add(item(cat, hits.get(i), host));
				json(ex, 200, obj("page", page, "pageSize", size, "lastPage", Math.max(1, (hits.size() + size - 1) / size),
						"totalCount", hits.size(), "items", items));
			}
			else if (path.startsWith("api/expose/") || path.startsWith("api/days/"))
			{
				Catalog.Listing l = cat.listing(arg);
				if (l == null)
					json(ex, 404, obj("error", "Kein Objekt mit Online-Id " + arg));
				else
					json(ex, 200, path.startsWith("api/days/") ? days(l) : expose(cat, l, host));
			}
			else if (path.equals("api/contact") && ex.getRequestMethod().equals("POST"))
			{
				Map<String, String> f = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				String error = checkEnquiry(cat, f);
				if (error != null)
					json(ex, 400, obj("ok", false, "error", error));
				else
				{
					f.put("onlineId", cat.listingByGuid(f.get("guid")).onlineId);
					ENQUIRIES.add(f);
					json(ex, 200, obj("ok", true, "id", ENQUIRIES.size()));
				}
			}
			else if (path.equals("api/enquiries"))
				json(ex, 200, obj("enquiries", new ArrayList<>(ENQUIRIES)));
			else if (path.startsWith("img/") && !arg.contains(".."))
			{
				try (InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + arg))
				{
					if (in == null)
						json(ex, 404, obj("error", "no such file"));
					else
						send(ex, 200, arg.endsWith(".pdf") ? "application/pdf" : arg.endsWith(".png") ? "image/png" : "image/jpeg", readAll(in));
				}
			}
			else if (path.startsWith("partner/") && cat.listing(arg) != null)
			{
				Catalog.Listing l = cat.listing(arg);
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Buchung beim Partner</h1><p>" + l.s("title")
						+ " (" + l.onlineId + ")</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
			else
				json(ex, 404, obj("error", "unknown path " + path));
		} catch (RuntimeException e)
		{
			json(ex, 400, obj("error", String.valueOf(e)));
		} finally
		{
			ex.close();
		}
	}

	/** null when the enquiry has everything the app's form requires, else the reason. */
	private static String checkEnquiry(Catalog cat, Map<String, String> f)
	{
		if (cat.listingByGuid(f.getOrDefault("guid", "")) == null)
			return "unknown guid";
		if (f.getOrDefault("lastName", "").trim().isEmpty())
			return "lastName missing";
		if (!f.getOrDefault("email", "").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "invalid email";
		if (f.getOrDefault("arrival", "").trim().isEmpty() || f.getOrDefault("departure", "").trim().isEmpty())
			return "arrival/departure missing";
		if (Catalog.intParam(f, "adults", 0) < 1)
			return "adults must be > 0";
		return null;
	}

	// ---- answers ----

	private static Map<String, Object> region(Catalog cat, Catalog.Place p)
	{
		Catalog.Place parent = cat.parent(p), country = cat.country(p);
		// A city carries the regionId of its region: the app finds a city's region by regionId and
		// then the city by name (DetailSearchFragment), and searches a city by its rectangle.
		return obj("id", p.id, "regionId", p.level() == 3 ? parent.rid : p.rid, "name", p.name, "country", country.name, "countryId", country.rid,
				"isCity", p.level() == 3, "parentRegionName", parent == null ? "" : parent.name,
				"rect", obj("top", p.top, "left", p.left, "bottom", p.bottom, "right", p.right));
	}

	private static Map<String, Object> item(Catalog cat, Catalog.Listing l, String host)
	{
		List<String> images = l.list("images", ";");
		String first = images.isEmpty() ? "" : host + "img/" + images.get(0).split(":")[0];
		Catalog.Place city = cat.place(l.city());
		return obj("id", l.num(), "guid", l.guid(), "onlineId", l.onlineId, "title", l.s("title"),
				"stars", l.n("stars"), "personsMax", l.n("persons"), "bedrooms", l.n("bedrooms"), "bathrooms", l.n("bathrooms"),
				"bigUrl", first.isEmpty() ? host + "img/nopicthumb.png" : first, "thumbnailUrl", first,
				"location", obj("description", l.s("lage"), "latitude", l.d("lat"), "longitude", l.d("lon")),
				"address", obj("street", l.s("street"), "zip", l.s("zip"), "city", cat.cityName(l),
						"country", city == null ? "" : cat.country(city).name),
				"price", obj("priceText", "ab " + l.n("price") + " €", "paymentIntervalShort", "/ Nacht"));
	}

	private static Map<String, Object> expose(Catalog cat, Catalog.Listing l, String host)
	{
		Map<String, Object> e = item(cat, l, host);
		String[] types = {"", "Ferienhaus", "Ferienwohnung", "Pension"};
		e.put("typeName", types[l.n("type")]);
		e.put("personsText", "max. " + l.n("persons") + " Personen");
		e.put("rooms", l.n("bedrooms") + 1);
		e.put("mealsText", l.s("meals"));
		e.put("isImportPartner", l.n("partner") == 1);
		e.put("importPartnerUrl", l.n("partner") == 1 ? host + "partner/" + l.onlineId : "");
		e.put("rentTimeMin", l.n("minrent"));
		e.put("rentTimeUnit", "Nächte");
		e.put("arrivalDay", l.n("arrival"));
		e.put("lastChangeAllocationCalendar", l.hasCalendar() ? l.s("calupdate") : null);
		e.put("mainDescription", l.s("desc"));
		e.put("commonDescription", l.s("common"));
		e.put("additionalOffersDescription", l.s("extras"));
		e.put("kitchenEquipment", l.list("kitchen", ";"));
		e.put("livingroomEquipment", l.list("living", ";"));
		e.put("interiorEquipment", featureNames(cat, l, "innen"));
		e.put("exteriorEquipment", featureNames(cat, l, "aussen"));
		e.put("leisureActivity", featureNames(cat, l, "freizeit"));
		List<String> other = featureNames(cat, l, "lage");
		other.addAll(featureNames(cat, l, "eignung"));
		e.put("otherDescriptions", other);
		String[] o = (l.s("offerer") + "||||||").split("\\|", -1);
		e.put("offererContact", obj("firstName", o[0], "lastName", o[1], "company", o[2], "street", o[3], "zip", o[4],
				"city", o[5], "phone", o[6]));
		e.put("images", files(l.list("images", ";"), host, "title"));
		e.put("starCertifications", files(l.list("certs", ";"), host, "description"));
		List<Object> services = new ArrayList<>();
		for (String s : l.list("services", ";"))
		{
			String[] f = s.split("\\|");
			services.add(obj("description", f[0], "priceText", f[1], "paymentInterval", f[2], "priceTimeCharging", f[3]));
		}
		e.put("additionalServices", services);
		List<Object> seasons = new ArrayList<>();
		for (String s : l.list("seasons", ";"))
		{
			String[] f = s.split("\\|");
			seasons.add(obj("id", seasons.size() + 1, "description", f[0], "validFromText", f[1], "validToText", f[2],
					"priceText", f[3], "paymentInterval", "pro Nacht"));
		}
		e.put("seasonalPrices", seasons);
		return e;
	}

	private static List<String> featureNames(Catalog cat, Catalog.Listing l, String category)
	{
		List<String> r = new ArrayList<>();
		for (Map.Entry<Integer, String> f : cat.features.get(category).entrySet())
		{
			if (l.features.contains(f.getKey()))
				r.add(f.getValue());
		}
		return r;
	}

	private static List<Object> files(List<String> entries, String host, String titleKey)
	{
		List<Object> r = new ArrayList<>();
		for (String s : entries)
		{
			String[] f = s.split(":", 2);
			r.add(obj("url", host + "img/" + f[0], titleKey, f.length > 1 ? f[1] : ""));
		}
		return r;
	}

	/** The calendar months from the current one: per month the free, reserved and unknown days. */
	private static Map<String, Object> days(Catalog.Listing l)
	{
		List<Object> months = new ArrayList<>();
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		for (int m = 0; l.hasCalendar() && m < l.n("calendar"); m++)
		{
			LocalDate start = first.plusMonths(m);
			List<String> free = new ArrayList<>(), reserved = new ArrayList<>(), noInfo = new ArrayList<>();
			for (LocalDate d = start; d.getMonth() == start.getMonth(); d = d.plusDays(1))
			{
				int s = l.status(d);
				(s == 1 ? free : s == 2 ? reserved : noInfo).add(d.toString());
			}
			months.add(obj("year", start.getYear(), "month", start.getMonthValue(), "free", free, "reserved", reserved,
					"noInfo", noInfo));
		}
		return obj("onlineId", l.onlineId, "months", months);
	}

	// ---- HTTP and JSON plumbing ----

	static Map<String, String> parseForm(String raw)
	{
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&"))
		{
			if (kv.isEmpty())
				continue;
			String[] a = kv.split("=", 2);
			m.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}

	private static void json(HttpExchange ex, int status, Object value) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Writes null, String, Number, Boolean, Map and Collection values as JSON. */
	static void write(StringBuilder sb, Object v)
	{
		if (v == null || v instanceof Number || v instanceof Boolean)
			sb.append(v);
		else if (v instanceof Map)
		{
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
			{
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		}
		else if (v instanceof Collection)
		{
			String sep = "[";
			for (Object o : (Collection<?>) v)
			{
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		}
		else
		{
			sb.append('"');
			for (char c : v.toString().toCharArray())
			{
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}
}
