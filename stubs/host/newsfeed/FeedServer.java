// Stand-in for the news site's feed server, http://newsfeed.example/appXML/, which can't be had. It
// serves categories1.xml from a data folder, answers ga.php?catid=ID with the items of news.xml whose
// categorie element is ID, in ISO-8859-1, and serves any other path as a file of that folder. It
// answers the absolute-form request lines that a proxy receives, so the app reaches it through
// http.proxyHost and http.proxyPort.
package newsfeed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	private static final Pattern ITEM = Pattern.compile("<item>.*?</item>", Pattern.DOTALL);

	/** Starts on loopback at the given port, 0 for any free one. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/appXML/", exchange -> {
			URI uri = exchange.getRequestURI();
			String name = uri.getPath().substring("/appXML/".length());
			File file = new File(folder, name);
			String type = "application/octet-stream";
			byte[] body = null;
			if (name.equals("ga.php")) {
				String catid = uri.getQuery().replaceFirst("^catid=", "");
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<items>\n");
				Matcher m = ITEM.matcher(Files.readString(new File(folder, "news.xml").toPath()));
				while (m.find())
					if (m.group().contains("<categorie>" + catid + "</categorie>"))
						xml.append(m.group()).append('\n');
				body = xml.append("</items>\n").toString().getBytes(StandardCharsets.ISO_8859_1);
				type = "text/xml; charset=ISO-8859-1";
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
