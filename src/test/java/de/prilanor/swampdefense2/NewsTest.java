package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first start with a network connection (Robolectric's device reports a mobile connection)
 * asks the news host, pointed at this machine by the tests' hosts file, once.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	@Test
	@Config(qualifiers = "fr") // the device language; also tells this start's requests from other runs' on this machine
	public void firstStartSendsOneNewsRequestTheSecondNone() throws Exception
	{
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 80 on the loopback, where the tests' hosts file sends the news host.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// Only requests with language=fr are counted, so requests from other runs on this
			// machine are left out.
			if (exchange.getRequestURI().toString().contains("language=fr"))
				requests.add(exchange.getRequestURI().toString());
			// Status 200 with no body (-1).
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try
		{
			GameStart g = new GameStart().start();
			// The request comes asynchronously: waits up to 10 s, 200 tries of 50 ms.
			for (int i = 0; i < 200 && requests.isEmpty(); i++)
				Thread.sleep(50);
			assertEquals(List.of("/client/news.php?platform=android&game=de.prilanor.swampdefense2&language=fr&clientNewsId=0"), requests);
			g.controller.pause().stop().destroy();

			new GameStart().start();
			// A second for any second request to arrive. None should.
			Thread.sleep(1000);
			assertEquals(1, requests.size());
		}
		finally
		{
			server.stop(0);
		}
	}
}
