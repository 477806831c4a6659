// Stand-in for the app's backend server: its data (from /backend/data.txt) and the lookups, filters and sorting on it.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Countries, regions, cities and listings, read once; immutable afterwards (thread safe). */
final class Catalog
{
	/** A country, region or city. */
	static final class Place
	{
		final int id;
		final String rid, name;
		final double top, left, bottom, right;

		Place(int id, String rid, String name, double[] r)
		{
			this.id = id;
			this.rid = rid;
			this.name = name;
			top = r[0];
			left = r[1];
			bottom = r[2];
			right = r[3];
		}

		/** 1 country, 2 region, 3 city. */
		int level()
		{
			return rid.split("-").length;
		}

		/** This place or one below it contains the place with regionId other. */
		boolean covers(String other)
		{
			return other.equals(rid) || other.startsWith(rid + "-");
		}

		boolean contains(double lat, double lon)
		{
			return lat >= Math.min(top, bottom) && lat <= Math.max(top, bottom)
					&& lon >= Math.min(left, right) && lon <= Math.max(left, right);
		}

		double area()
		{
			return Math.abs(top - bottom) * Math.abs(right - left);
		}
	}

	/** One listing: its key=value lines plus parsed numbers. */
	static final class Listing
	{
		final String onlineId;
		final Map<String, String> props;
		final Set<Integer> features = new LinkedHashSet<>();

		Listing(String onlineId, Map<String, String> props)
		{
			this.onlineId = onlineId;
			this.props = props;
			for (String f : list("features", ","))
				features.add(Integer.parseInt(f.trim()));
		}

		String s(String key)
		{
			return props.getOrDefault(key, "").trim();
		}

		int n(String key)
		{
			String v = s(key);
			return v.isEmpty() ? 0 : Integer.parseInt(v);
		}

		double d(String key)
		{
			return Double.parseDouble(s(key));
		}

		List<String> list(String key, String sep)
		{
			List<String> r = new ArrayList<>();
			for (String x : s(key).split(sep))
			{
				if (!x.trim().isEmpty())
					r.add(x.trim());
			}
			return r;
		}

		int num()
		{
			return Integer.parseInt(onlineId.replaceAll("\\D", ""));
		}

		String guid()
		{
			return String.format("8d1e5a20-%04d-4c6b-9f00-%012d", num(), num());
		}

		String city()
		{
			return s("city");
		}

		boolean hasCalendar()
		{
			return props.containsKey("calendar");
		}

		/** Status of a day: 1 free, 2 booked, 0 no information (past or outside the calendar). */
		int status(LocalDate day)
		{
			LocalDate today = LocalDate.now();
			if (!hasCalendar() || day.isBefore(today)
					|| !day.isBefore(today.withDayOfMonth(1).plusMonths(n("calendar"))))
				return 0;
			long off = day.toEpochDay() - today.toEpochDay();
			for (String range : list("booked", ","))
			{
				String[] ab = range.split("-");
				if (off >= Long.parseLong(ab[0].trim()) && off <= Long.parseLong(ab[ab.length - 1].trim()))
					return 2;
			}
			return 1;
		}
	}

	final List<Place> places = new ArrayList<>();
	final List<Listing> listings = new ArrayList<>();
	/** category -> (feature id -> name) */
	final Map<String, Map<Integer, String>> features = new LinkedHashMap<>();

	private static Catalog instance;

	static synchronized Catalog get()
	{
		if (instance == null)
			instance = new Catalog();
		return instance;
	}

	private Catalog()
	{
		try (InputStream in = Catalog.class.getResourceAsStream("/backend/data.txt"))
		{
			if (in == null)
				throw new IllegalStateException("/backend/data.txt not on the class path");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String section = "", line;
			Map<String, Map<String, String>> raw = new LinkedHashMap<>();
			Map<String, String> props = null;
			while ((line = r.readLine()) != null)
			{
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("["))
				{
					section = line.substring(1, line.indexOf(']'));
					props = section.startsWith("FW") ? new HashMap<>() : null;
					if (props != null)
						raw.put(section, props);
				}
				else if (section.equals("regions"))
				{
					String[] f = line.split("\t");
					double[] rect = Arrays.stream(f[3].split(",")).mapToDouble(Double::parseDouble).toArray();
					places.add(new Place(Integer.parseInt(f[0]), f[1], f[2], rect));
				}
				else if (section.equals("features"))
				{
					String[] f = line.split("\t");
					Map<Integer, String> m = new LinkedHashMap<>();
					for (String kv : f[1].split(","))
					{
						String[] a = kv.split("=", 2);
						m.put(Integer.parseInt(a[0]), a[1]);
					}
					features.put(f[0], m);
				}
				else if (props != null)
				{
					for (String pair : line.split("\t"))
					{
						String[] kv = pair.split("=", 2);
						props.put(kv[0].trim(), kv.length > 1 ? kv[1] : "");
					}
				}
			}
			for (Map.Entry<String, Map<String, String>> e : raw.entrySet())
				listings.add(new Listing(e.getKey(), e.getValue()));
		} catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	Place place(String rid)
	{
		for (Place p : places)
		{
			if (p.rid.equalsIgnoreCase(rid))
				return p;
		}
		return null;
	}

	/** The country, region or city above a place ("" regionId for none). */
	Place parent(Place p)
	{
		int cut = p.rid.lastIndexOf('-');
		return cut < 0 ? null : place(p.rid.substring(0, cut));
	}

	Place country(Place p)
	{
		return place(p.rid.split("-")[0]);
	}

	Listing listing(String onlineId)
	{
		for (Listing l : listings)
		{
			if (l.onlineId.equalsIgnoreCase(onlineId.trim()))
				return l;
		}
		return null;
	}

	Listing listingByGuid(String guid)
	{
		for (Listing l : listings)
		{
			if (l.guid().equals(guid))
				return l;
		}
		return null;
	}

	/** A place qualifies for an idea when one of its listings has the idea's feature id. */
	boolean hasIdea(Place p, int ideeId)
	{
		if (ideeId <= 0)
			return true;
		for (Listing l : listings)
		{
			if (p.covers(l.city()) && l.features.contains(ideeId))
				return true;
		}
		return false;
	}

	/** Region lookups, see BackendServer for the parameters. */
	List<Place> regions(Map<String, String> q)
	{
		List<Place> r = new ArrayList<>();
		int idee = intParam(q, "ideeId", 0);
		if (q.containsKey("lat") && q.containsKey("lon"))
		{
			double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
			for (Place p : places)
			{
				if (p.contains(lat, lon))
					r.add(p);
			}
			r.sort(Comparator.comparingDouble(Place::area));
			return r;
		}
		if (q.containsKey("q"))
		{
			String text = q.get("q").trim().toLowerCase(Locale.GERMAN);
			for (Place p : places)
			{
				if (!text.isEmpty() && p.name.toLowerCase(Locale.GERMAN).contains(text) && hasIdea(p, idee))
					r.add(p);
			}
			return r;
		}
		String parentId = q.getOrDefault("parent", "");
		Place parent = parentId.isEmpty() ? null : place(parentId);
		if (!parentId.isEmpty() && parent == null)
			return r;
		boolean cities = "1".equals(q.get("cities")) || "true".equals(q.get("cities"));
		int level = cities ? 3 : parent == null ? 1 : parent.level() + 1;
		for (Place p : places)
		{
			if (p.level() == level && (parent == null || parent.covers(p.rid)) && hasIdea(p, idee))
				r.add(p);
		}
		return r;
	}

	/** Listings matching every filter of the request, sorted as asked. */
	List<Listing> search(Map<String, String> q)
	{
		Place region = q.containsKey("region") ? place(q.get("region")) : null;
		boolean rect = q.containsKey("top") && q.containsKey("left") && q.containsKey("bottom") && q.containsKey("right");
		Place box = rect ? new Place(0, "", "", new double[] {dbl(q, "top"), dbl(q, "left"), dbl(q, "bottom"), dbl(q, "right")}) : null;
		int persons = intParam(q, "persons", 0), bedMin = intParam(q, "bedroomsMin", 0), bedMax = intParam(q, "bedroomsMax", 0);
		int priceMin = intParam(q, "priceMin", 0), priceMax = intParam(q, "priceMax", 0);
		int type = intParam(q, "houseType", 0), idee = intParam(q, "ideeId", 0);
		List<Integer> wanted = new ArrayList<>();
		for (String f : q.getOrDefault("features", "").split(","))
		{
			if (!f.trim().isEmpty())
				wanted.add(Integer.parseInt(f.trim()));
		}
		LocalDate from = q.containsKey("from") ? LocalDate.parse(q.get("from")) : null;
		LocalDate to = q.containsKey("to") ? LocalDate.parse(q.get("to")) : null;

		List<Listing> r = new ArrayList<>();
		for (Listing l : listings)
		{
			if (q.containsKey("region") && !rect && (region == null || !region.covers(l.city())))
				continue;
			if (box != null && !box.contains(l.d("lat"), l.d("lon")))
				continue;
			if (persons > 0 && l.n("persons") < persons)
				continue;
			if (bedMin > 0 && l.n("bedrooms") < bedMin)
				continue;
			if (bedMax > 0 && l.n("bedrooms") > bedMax)
				continue;
			if (priceMin > 0 && l.n("price") < priceMin)
				continue;
			if (priceMax > 0 && l.n("price") > priceMax)
				continue;
			if (type > 0 && l.n("type") != type)
				continue;
			if (idee > 0 && !l.features.contains(idee))
				continue;
			if (!l.features.containsAll(wanted))
				continue;
			if (from != null && !freeBetween(l, from, to))
				continue;
			r.add(l);
		}
		Comparator<Listing> c;
		switch (intParam(q, "sort", -1))
		{
			case 8:
			case 9:
				c = Comparator.comparing(l -> cityName(l));
				break;
			case 12:
			case 13:
				c = Comparator.comparingInt(l -> l.n("price"));
				break;
			case 16:
			case 17:
				c = Comparator.comparingInt(l -> l.n("persons"));
				break;
			default:
				c = Comparator.comparing(l -> l.onlineId);
		}
		if (intParam(q, "sort", -1) % 2 == 1)
			c = c.reversed();
		r.sort(c.thenComparing(l -> l.onlineId));
		return r;
	}

	/** Every night from from (inclusive) to to (exclusive; only from when to is missing) is free. */
	static boolean freeBetween(Listing l, LocalDate from, LocalDate to)
	{
		LocalDate end = to == null || !to.isAfter(from) ? from.plusDays(1) : to;
		for (LocalDate d = from; d.isBefore(end); d = d.plusDays(1))
		{
			if (l.status(d) != 1)
				return false;
		}
		return true;
	}

	String cityName(Listing l)
	{
		Place p = place(l.city());
		return p == null ? "" : p.name;
	}

	/** The number in q under key; def when missing or blank. A bad number throws NumberFormatException (answered 400). */
	static int intParam(Map<String, String> q, String key, int def)
	{
		String v = q.get(key);
		if (v == null || v.trim().isEmpty())
			return def;
		return Integer.parseInt(v.trim());
	}

	static double dbl(Map<String, String> q, String key)
	{
		return Double.parseDouble(q.get(key));
	}
}
