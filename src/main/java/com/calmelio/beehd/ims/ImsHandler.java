/*
 * Builds XML text with a chained builder and parses incoming XML events that overwrite
 * process-wide static settings: RTP media ports, SIP timer values and the registration retry list.
 * The static initializer creates one shared DOM parser and calls set_default, so every static
 * field holds a default before any caller reads it. parseXML and setMediaPorts both lock on the
 * class. The retry list is read through getNextRegRetryInterval, whose position is rewound by
 * resetRegRetryInterval or whenever the list is replaced. Instances only accumulate text; the rest
 * of the class is static.
 */
package com.calmelio.beehd.ims;

import android.os.Build;

import java.io.FileInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ImsHandler
{
	private static final String NEW_LINE = "\n";
	private static final String END_MARK = "/";
	private static final String LEFT = "<";
	private static final String RIGHT = ">";

	public static int audio_port;
	public static int video_port;

	public static int REGISTER_EXPIRES;
	public static int SUBSCRIBE_EXPIRES;
	public static int SIP_PING_TIMER;
	public static int RTP_PING_TIMER;

	public static int T1;
	public static int T2;
	public static int T4;
	public static int timerA;
	public static int timerB;
	public static int timerC;
	public static int timerD;
	public static int timerE;
	public static int timerF;
	public static int timerG;
	public static int timerH;
	public static int timerI;
	public static int timerJ;
	public static int timerK;
	public static int timerSKT;

	/**
	 * Holds retry intervals as decimal strings; they are parsed only when getNextRegRetryInterval
	 * returns one, so a non-numeric entry fails there, not when it is stored.
	 */
	public static Vector<String> reg_retry_vector;
	/**
	 * Next position in reg_retry_vector to hand out while the first pass through the list is not
	 * complete.
	 */
	public static int reg_retry_index;
	public static boolean reg_retry_interval_wrapped_around;

	public static String USER_AGENT;
	public final static String _3GPP_WLAN = "3GPP-WLAN";
	public final static String _3GPP_UTRAN = "3GPP-UTRAN";
	public final static String _3GPP_E_UTRAN = "3GPP-E-UTRAN";
	/**
	 * Compared by prefix in getNetworkInfo; the static initializer starts it at the WLAN value.
	 */
	public static String P_ACCESS_NETWORK_INFO;

	private static final String xml_header = "<?xml version=\"1.0\" encoding=\"EUC_KR\"?>" + NEW_LINE;
	/**
	 * Never cleared, so each instance produces one document; toString returns everything appended
	 * so far.
	 */
	private StringBuilder builder = new StringBuilder(1024);
	/**
	 * Shared by every parse call; stays null if the factory fails, and parse then catches the
	 * resulting exception and returns null.
	 */
	static DocumentBuilder parser;

	static
	{
		try
		{
			DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
			parser = dbFac.newDocumentBuilder();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Fills every port, timer and retry default before any other member of the class is used.
		set_default();

		USER_AGENT = "SKT-LTE-VT1.0 " + android.os.Build.MODEL + "_AND/1.0";
		P_ACCESS_NETWORK_INFO = _3GPP_WLAN;

		reg_retry_interval_wrapped_around = false;
	}

	public ImsHandler()
	{
		builder.append(xml_header);
	}

	/**
	 * Passing false starts with an empty builder, so the output has no XML declaration.
	 */
	public ImsHandler(boolean has_xml_header)
	{
		if (has_xml_header)
		{
			builder.append(xml_header);
		}
	}

	/**
	 * Escapes the five XML special characters. The ampersand is replaced first; otherwise the
	 * ampersands introduced by the later entities would be escaped again, turning "<" into
	 * "&amp;lt;".
	 */
	private static String getXMLString(String value)
	{
		// handle XML tag delimiters and such.
		// & -> "&amp;"
		// < -> "&lt;"
		// > -> "&gt;"
		// " -> "&quot;"
		// ' -> "&apos;"
		if (value.indexOf('&') != -1)
			value = value.replaceAll("&", "&amp;");
		if (value.indexOf(LEFT) != -1)
			value = value.replaceAll(LEFT, "&lt;");
		if (value.indexOf(RIGHT) != -1)
			value = value.replaceAll(RIGHT, "&gt;");
		if (value.indexOf('"') != -1)
			value = value.replaceAll("\"", "&quot;");
		if (value.indexOf('\'') != -1)
			value = value.replaceAll("'", "&apos;");
		return value;
	}

	/**
	 * Writes only "<tag"; attributes may follow, and then putText, closeElement or
	 * endElement(null) finishes the opening tag.
	 */
	public ImsHandler startElement(String tag_name)
	{
		builder.append(LEFT).append(tag_name);
		return this;
	}

	/**
	 * Ends an opening tag whose content is child elements rather than text, and adds a newline.
	 */
	public ImsHandler closeElement()
	{
		builder.append(RIGHT).append(NEW_LINE);
		return this;
	}

	/**
	 * With a name, writes "</name>" and a newline; with null, writes "/>" so the open tag becomes
	 * self-closing. Example: startElement("a").putAttribute("x","1").putText("hi").endElement("a")
	 * yields <a x="1">hi</a>, while startElement("a").endElement(null) yields <a/>.
	 */
	public ImsHandler endElement(String tag_name)
	{
		if (tag_name == null)
		{
			builder.append(END_MARK);
		}
		else
		{
			builder.append(LEFT).append(END_MARK).append(tag_name);
		}
		closeElement();
		return this;
	}

	/**
	 * Closes the pending opening tag with ">" before the escaped text, so it must directly follow
	 * startElement or putAttribute.
	 */
	public ImsHandler putText(String text)
	{
		builder.append(RIGHT).append(getXMLString(text));
		return this;
	}

	/**
	 * Null or empty values are skipped, so no attribute appears for them; the name is written
	 * unescaped.
	 */
	public ImsHandler putAttribute(String name, String value)
	{
		if (value == null || value.length() == 0)
			return this;
		builder.append(" ").append(name).append("=").append("\"").append(getXMLString(value)).append("\"");
		return this;
	}

	@Override
	public String toString()
	{
		return builder.toString();
	}

	// -------------------------------------------------------------------
	// Parser
	// -------------------------------------------------------------------
	private synchronized static Document parse(String xml)
	{
		Document document = null;
		try
		{
			StringReader reader = new StringReader(xml);
			InputSource inputSource = new InputSource(reader);
			document = parser.parse(inputSource);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Handles only a root named sktimsevent and ignores other roots. Each element child is
	 * dispatched by its type attribute, and children with an unknown or missing type are skipped.
	 */
	synchronized public static void parseXML(String xml)
	{
		Document document = parse(xml);
		// parse has printed why the text is no XML
		if (document == null)
			return;

		Element root = document.getDocumentElement();

		String name = root.getNodeName();

		if (name.equals("sktimsevent"))
		{
			NodeList result_list = root.getChildNodes();
			Element result_element;
			String type;

			boolean audio_mapped;
			boolean video_mapped;

			// A non-numeric value in a port or timer element throws NumberFormatException out of
			// this method, and the settings already applied stay in place.
			for (int loop = 0; loop < result_list.getLength(); loop++)
			{
				if (result_list.item(loop) instanceof Element)
				{
					result_element = (Element) result_list.item(loop);
					type = result_element.getAttribute("type");

					if (type.equals("CHG_RTP_PORT"))
					{
						NodeList for_media_port = result_element.getChildNodes();
						// Reset for each event so every CHG_RTP_PORT element is mapped afresh.
						// Element children past the second are ignored, and with only one child
						// the video port keeps its value.
						audio_mapped = false;
						video_mapped = false;

						// the first element child is the audio port, the second the video port
						for (int i = 0; i < for_media_port.getLength(); i++)
						{
							if (for_media_port.item(i) instanceof Element)
							{
								for_media_port.item(i).getNodeName();
								String value = for_media_port.item(i).getTextContent();

								if (!audio_mapped)
								{
									audio_port = Integer.parseInt(value);

									audio_mapped = true;
								}
								else if (!video_mapped)
								{
									video_port = Integer.parseInt(value);

									video_mapped = true;
								}
							}
						}
					}
					else if (type.equals("CHG_REG_RETRY"))
					{
						// Replaces the list and rewinds the retry position before the new values
						// are appended in document order. An event with no element children leaves
						// the list empty, and getNextRegRetryInterval then throws on elementAt(0).
						initRegRetryInterval();

						NodeList for_reg_retry = result_element.getChildNodes();

						for (int i = 0; i < for_reg_retry.getLength(); i++)
						{
							if (for_reg_retry.item(i) instanceof Element)
							{
								for_reg_retry.item(i).getNodeName();
								String value = for_reg_retry.item(i).getTextContent();

								reg_retry_vector.addElement(value);
							}
						}
					}
					else if (type.equals("CHG_SIP_TIMER"))
					{
						NodeList for_sip_timer = result_element.getChildNodes();

						for (int i = 0; i < for_sip_timer.getLength(); i++)
						{
							if (for_sip_timer.item(i) instanceof Element)
							{
								String tag_name = for_sip_timer.item(i).getNodeName();
								// Every element child is parsed as an integer before its name is
								// checked, so even a tag that matches no timer must contain a
								// number.
								int value = Integer.parseInt(for_sip_timer.item(i).getTextContent());

								// Matching is case-sensitive; timerSKT, the ping timers and the
								// expiry values cannot be changed here.
								if (tag_name.equals("T1"))
								{
									T1 = value;
								}
								else if (tag_name.equals("T2"))
								{
									T2 = value;
								}
								else if (tag_name.equals("T4"))
								{
									T4 = value;
								}
								else if (tag_name.equals("timerA"))
								{
									timerA = value;
								}
								else if (tag_name.equals("timerB"))
								{
									timerB = value;
								}
								else if (tag_name.equals("timerC"))
								{
									timerC = value;
								}
								else if (tag_name.equals("timerD"))
								{
									timerD = value;
								}
								else if (tag_name.equals("timerE"))
								{
									timerE = value;
								}
								else if (tag_name.equals("timerF"))
								{
									timerF = value;
								}
								else if (tag_name.equals("timerG"))
								{
									timerG = value;
								}
								else if (tag_name.equals("timerH"))
								{
									timerH = value;
								}
								else if (tag_name.equals("timerI"))
								{
									timerI = value;
								}
								else if (tag_name.equals("timerJ"))
								{
									timerJ = value;
								}
								else if (tag_name.equals("timerK"))
								{
									timerK = value;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Restores every default and discards any retry list received earlier. timerA, timerE and
	 * timerG copy T1, and timerI and timerK copy T4, at this moment only; later changes to T1 or
	 * T4 through parseXML do not update them.
	 */
	public static void set_default()
	{
		USER_AGENT = "SKT-LTE-VT1.0 " + android.os.Build.MODEL + "_AND/1.0";

		audio_port = 7010;
		video_port = 7012;

		REGISTER_EXPIRES = 600000;
		SUBSCRIBE_EXPIRES = 600000;
		SIP_PING_TIMER = 45;
		RTP_PING_TIMER = 45;

		T1 = 2000;
		T2 = 16000;
		T4 = 17000;
		timerA = T1;
		timerB = 44000;
		timerC = 72000;
		timerD = 32000;
		timerE = T1;
		timerF = 44000;
		timerG = T1;
		timerH = 36000;
		timerI = T4;
		timerJ = 32000;
		timerK = T4;
		timerSKT = 90000;

		initRegRetryInterval();
		// Default retry sequence: getNextRegRetryInterval returns 180, 300 and 600, then 180 on
		// every later call until a reset.
		reg_retry_vector.addElement(new String("180"));
		reg_retry_vector.addElement(new String("300"));
		reg_retry_vector.addElement(new String("600"));
	}

	/**
	 * Only prints the sender, the content type and the body to standard output.
	 */
	public static void OnMessage(String from, String content_type, String message)
	{
		System.out.println(from);
		System.out.println(content_type);
		System.out.println(message);
	}

	/**
	 * A value of -1 leaves that port unchanged, so one port can be updated alone; locks on the
	 * class like parseXML.
	 */
	public static synchronized void setMediaPorts(int audio, int video)
	{
		if (audio != -1)
		{
			audio_port = audio;
		}
		
		if (video != -1)
		{
			video_port = video;
		}
	}
	
	/**
	 * Reads skt.xml from the working directory with the platform default charset and parses it.
	 * The resulting document is discarded, so no setting changes.
	 */
	public static void main(String []args)
	{
		try
		{
			FileInputStream fis = new FileInputStream("skt.xml");
			byte []data = new byte [fis.available()];
			fis.read(data);
			
			String xml = new String(data);
			
			parse(xml);
			
			
			fis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands out entries in order until the index reaches the list size, then sets the wrapped
	 * flag. With three entries, the first three calls return them in turn, and the third call also
	 * sets the index back to 0 and the flag to true.
	 */
	public static int getNextRegRetryInterval()
	{
		String next;

		if (!reg_retry_interval_wrapped_around)
		{
			next = reg_retry_vector.elementAt(reg_retry_index++);

			if (reg_retry_index == reg_retry_vector.size())
			{
				reg_retry_index = 0;
				reg_retry_interval_wrapped_around = true;
			}
		}
		else
		{
			// after one full pass only the first interval is used
			next = reg_retry_vector.elementAt(0);
		}

		return Integer.parseInt(next);
	}

	/**
	 * Restarts the sequence from the first entry without changing the list.
	 */
	public static void resetRegRetryInterval()
	{
		reg_retry_index = 0;
		reg_retry_interval_wrapped_around = false;
	}

	public static void initRegRetryInterval()
	{
		reg_retry_vector = new Vector<String>();
		resetRegRetryInterval();
	}

	/**
	 * Resolves a name to its textual IP address; on UnknownHostException the given hostname is
	 * returned unchanged.
	 */
	public static String getHostAddress(String hostname)
	{
		String ip_address = hostname;

		try
		{
			ip_address = InetAddress.getByName(ip_address).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}

		return ip_address;
	}

	/**
	 * Maps the access network value by prefix: 1 for WLAN, 6 for UTRAN and 0 for E-UTRAN, and any
	 * other value also yields 6. "3GPP-E-UTRAN" does not start with "3GPP-UTRAN", so the order of
	 * the checks does not hide the E-UTRAN case.
	 */
	public static int getNetworkInfo()
	{
		int ims_network_type = 6;

		if (P_ACCESS_NETWORK_INFO.startsWith(_3GPP_WLAN))
		{
			ims_network_type = 1;
		}
		else if (P_ACCESS_NETWORK_INFO.startsWith(_3GPP_UTRAN))
		{
			ims_network_type = 6;
		}
		else if (P_ACCESS_NETWORK_INFO.startsWith(_3GPP_E_UTRAN))
		{
			ims_network_type = 0;
		}

		return ims_network_type;
	}
}
