/*
 * Holds id constants and builds two built-in LocationInfo objects, New York and Saint Petersburg.
 * The static initializer makes one DOM builder. For each city it creates a fresh document with a
 * single root "location" element and fills in its attributes. It wraps that element in
 * ServerLocationInfo and then LocationInfo. The ids in those elements carry a "gn:" prefix that
 * the constants lack.
 */
package yo.lib.model.location;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.lib.D;

public class LocationConstants {

	public final static String ALL_CONTINENTS = "#allContinents";

	public final static String ALL_REGIONS = "#allRegions";

	// geonames ids
	public final static String ID_AUTO = "auto";

	public final static String ID_GN_US = "6252001";

	public final static String ID_GN_CANADA = "6251999";

	public final static String ID_GN_UKRAINE= "690791";

	public final static String ID_GN_RUSSIA= "2017370";

	public final static String ID_GN_BELARUS= "630336";

	public final static String ID_GN_GRECE= "390903";

	public final static String ID_GN_KAZAKHSTAN= "1522867";

	/**
	 * Location.resolveId() falls back to this id when the manager has no home id.
	 */
	public final static String ID_NEW_YORK = "5128581";

	public final static String ID_STATE_NEW_YORK = "5128638";

	public final static String ID_SPB = "498817";

	public final static String ID_SYDNEY = "2147714";

	public final static String ID_PARIS = "2988507";

	public final static String ID_LA = "5368361";

	public final static String ID_STATE_CALIFORNIA = "5332921";

	public final static String ID_OSLO = "3143244";

	public static LocationInfo NEW_YORK_INFO;

	public static LocationInfo SPB_INFO;

	static {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		factory.setNamespaceAware(true);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		
		DocumentBuilder builder = null;
		// If builder creation fails the error is only logged and builder stays null, so
		// newDocument() below throws during class initialization.
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			D.severe("WeatherCache(), error creating myDom: " + e.getMessage());
		}

		{
			Document dom = builder.newDocument();
			Element locationElement = dom.createElement("location");
			// The constant is stored with a "gn:" prefix in the element.
			locationElement.setAttribute("id", "gn:" + LocationConstants.ID_NEW_YORK);
			locationElement.setAttribute("e_digest", "1ddb13819a28025a4dec39acf66bf5f4_-5:00");
			locationElement.setAttribute("icao", "KNYC");
			// Entries are "month.day:season" separated by "/", e.g. from 02.25 the season is
			// naked.
			locationElement.setAttribute("seasonMap", "02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter");
			locationElement.setAttribute("timeZone", "-5:00");
			locationElement.setAttribute("lon", "-74.01");
			locationElement.setAttribute("lat", "40.71");
			// The path chains ID_GN_US, ID_STATE_NEW_YORK and ID_NEW_YORK, from country down to
			// city.
			locationElement.setAttribute("path", "6252001/5128638/5128581");
			locationElement.setAttribute("name", "New York City");
			// The element becomes the document root before being wrapped.
			dom.appendChild(locationElement);
	
			NEW_YORK_INFO = new LocationInfo(new ServerLocationInfo(locationElement));
		}
		{
			Document dom = builder.newDocument();
			Element locationElement = dom.createElement("location");
			locationElement.setAttribute("id", "gn:" + LocationConstants.ID_SPB);
			locationElement.setAttribute("e_digest", "b58df474f230e7dc0a43a7417e5ba0d5_4:00");
			locationElement.setAttribute("icao", "ULLI");
			locationElement.setAttribute("seasonMap", "03.01:naked/05.01:spring/06.01:summer/10.01:autumn/10.29:naked/12.01:winter");
			locationElement.setAttribute("timeZone", "4:00");
			locationElement.setAttribute("lon", "30.26");
			locationElement.setAttribute("lat", "59.89");
			// Starts with ID_GN_RUSSIA and ends with ID_SPB.
			locationElement.setAttribute("path", "2017370/536203/498817");
			locationElement.setAttribute("name", "Saint Petersburg");
			dom.appendChild(locationElement);
	
			SPB_INFO = new LocationInfo(new ServerLocationInfo(locationElement));
		}
	}
	
}
