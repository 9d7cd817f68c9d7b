/*
 * Stand-in for the verification (licence) server: a small HTTP server on this machine that
 * answers every code with 113 ("验证码错误!"). It never verifies a code.
 * Start it before the game, on the port that sango.jad's Verify-URL names:
 *     java stubs/server/licence/LicenceServer.java 8765
 */
package licence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class LicenceServer
{
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] answer = "113".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("licence stand-in refusing every code on http://localhost:" + port + "/");
	}
}
