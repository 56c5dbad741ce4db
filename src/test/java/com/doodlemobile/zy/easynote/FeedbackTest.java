/*
 * Sends feedback to a real local HTTP server started once for the class. FeedbackServer writes
 * what it receives into a temporary file, and the tests read that file back. The first line is
 * split on tabs into the submitted fields. The feedback screen is always reached through its
 * Settings row, so the tests use the intent Settings actually starts.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;

import com.doodlemobile.zy.feedbackserver.FeedbackServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FeedbackTest extends AppTest {
	private static Path out;
	private static HttpServer server;

	// FeedbackApi reads the URL once, when it is first loaded.
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks for any free port, and the URL property is built from the port actually
		// bound.
		out = Files.createTempFile("feedback", ".txt");
		server = FeedbackServer.start(0, out);
		System.setProperty("feedback.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/feedback/");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// stop(0) shuts down without a grace period for open exchanges; the temp file is deleted
		// after that.
		server.stop(0);
		Files.delete(out);
	}

	/** The feedback screen as the Settings row starts it, with the text and email typed. */
	private FeedbackActivity write(String text, String email) {
		SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
		click(s.findViewById(R.id.settings_feedback));
		FeedbackActivity a = start(FeedbackActivity.class, next(s));
		((EditText) a.findViewById(R.id.feedback_content)).setText(text);
		((EditText) a.findViewById(R.id.feedback_email)).setText(email);
		return a;
	}

	@Test
	public void reportReachesTheServer() throws Exception {
		// Leading and trailing spaces are trimmed, so " Nice app " arrives as "Nice app". The
		// report also carries the sender email, Build.MODEL and the Android release, joined by
		// dash separators. Sending finishes the screen only later, hence waitFor.
		FeedbackActivity a = write(" Nice app ", "a@b.c");
		click(a.findViewById(R.id.feedback_submit));
		waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals(str(R.string.toast_feedback_thank), toast());
		List<String> report = Arrays.asList(Files.readAllLines(out).get(0).split("\t"));
		assertTrue(report.toString(), report.contains("app_name=EasyNote"));
		assertTrue(report.toString(), report.contains("feedback=Nice app----------------------------Sender email: a@b.c------ FROM "
				+ Build.MODEL + "------OS Version: Android " + Build.VERSION.RELEASE));
	}

	@Test
	public void emptyOrOfflineIsNotSent() throws Exception {
		// The file size is taken first, so the last check proves that neither the blank nor the
		// offline attempt wrote anything.
		long sent = Files.size(out);
		FeedbackActivity a = write("  ", "a@b.c");
		click(a.findViewById(R.id.feedback_submit));
		assertEquals(str(R.string.toast_feedback_empty), toast());

		// A null active network makes the screen treat the device as offline; it toasts and stays
		// open instead of sending.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) a.findViewById(R.id.feedback_content)).setText("Nice app");
		click(a.findViewById(R.id.feedback_submit));
		assertEquals(str(R.string.toast_no_network), toast());
		assertFalse(a.isFinishing());
		assertEquals(sent, Files.size(out));
	}
}
