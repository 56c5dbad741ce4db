// Stand-in for the app's feedback server (POST /api/feedback/), using only the JDK.
//
// Run: java stubs/server/FeedbackServer.java <port> <output-file>   (port 0 = any free port)
// In-process: HttpServer s = FeedbackServer.start(port, path); s.getAddress().getPort(); s.stop(0);
//
// Binds to 127.0.0.1. Each POST to /api/feedback/ with a form-encoded (UTF-8) body is
// appended to the output file as one line: the URL-decoded fields in the order received,
// written as key=value and joined by a tab, e.g.
//   app_name=EasyNote<TAB>email=a@b.c<TAB>feedback=Nice app
// Backslash, tab, CR and LF inside keys and values are written as \\ \t \r \n so that
// every report stays on one line. The answer is 200 "OK". A body that cannot be decoded
// answers 400, a non-POST to /api/feedback/ answers 405, any other path answers 404.
package com.doodlemobile.zy.feedbackserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FeedbackServer {
	public static final String PATH = "/api/feedback/";

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java FeedbackServer.java <port> <output-file>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("FeedbackServer listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	// Starts the server on 127.0.0.1:port (0 = any free port); stop it with stop(0).
	public static HttpServer start(int port, final Path out) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, out);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, Path out) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			reply(exchange, 404, "Not Found");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Allow", "POST");
			reply(exchange, 405, "Method Not Allowed");
			return;
		}
		String line;
		try (InputStream in = exchange.getRequestBody()) {
			line = toLine(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			reply(exchange, 400, "Bad Request");
			return;
		}
		synchronized (FeedbackServer.class) {
			Files.write(out, (line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		reply(exchange, 200, "OK");
	}

	// "a=1&b=x%20y" -> "a=1<TAB>b=x y"
	private static String toLine(String body) {
		StringBuilder sb = new StringBuilder();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (sb.length() > 0) sb.append('\t');
			sb.append(escape(URLDecoder.decode(key, StandardCharsets.UTF_8)));
			sb.append('=');
			sb.append(escape(URLDecoder.decode(value, StandardCharsets.UTF_8)));
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
