/*
 * Sends the app's cookie-carrying Volley requests to the test service from TestSupport and checks
 * which headers and body arrive there, then saves a small bitmap with QrImageSaver and checks the
 * written files by their leading bytes. The send helper and the form request both go through
 * MainActivity's request queue, so each test first calls pointAppAtService to put that queue in
 * place. Each test gets its own temporary folder.
 */
package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import c.a.qrsaver.ContactKeys;
import c.a.qrsaver.QrImageSaver;

import com.android.volley.Request;
import com.galdatra.appcenterclient.network.CookieJsonRequest;
import com.galdatra.appcenterclient.network.CookieStringRequest;
import com.sun.net.httpserver.Headers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Cookie requests, save an image. */
@RunWith(RobolectricTestRunner.class)
public class RequestsAndSaverTest {

    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so files
     * saved by one run never meet another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes the path's request count before enqueueing and waits until it grows, so it returns the
     * headers of this request. Without that snapshot, an earlier request to the same path would
     * end the wait at once. For example, a count of 3 before means it waits for 4.
     */
    private static Headers send(Request<?> request, String path) {
        int before = service().requestCount(path);
        MainActivity.Companion.getRequestQueue().add(request);
        waitFor(() -> service().requestCount(path) > before);
        return service().lastHeaders(path);
    }

    @Test
    public void cookieRequestsSendOnlyTheHeadersPutAndTheBodyGiven() {
        pointAppAtService();
        // Method 0 is Volley's GET with no body, and both listeners do nothing because only the
        // headers that arrive are checked.
        CookieStringRequest text = new CookieStringRequest(0, "https://appcenter.ms/probe/string", null, r -> { }, e -> { });
        text.addCookies(Arrays.asList("a=1", "b=2"));
        text.addHeader("authorization", "Bearer t0k");
        Headers sent = send(text, "/probe/string");
        // HTTP drops the value's trailing space on the wire: "a=1; b=2; " arrives as "a=1; b=2;"
        assertEquals(Arrays.asList("a=1; b=2;"), sent.get("Cookie"));
        assertEquals(Arrays.asList("Bearer t0k"), sent.get("authorization"));

        // This request gets cookies but no authorization header.
        CookieJsonRequest json = new CookieJsonRequest(0, "https://appcenter.ms/probe/json", null, r -> { }, e -> { });
        json.addCookies(Arrays.asList("a=1", "b=2"));
        sent = send(json, "/probe/json");
        assertEquals(Arrays.asList("a=1; b=2;"), sent.get("Cookie"));
        // The authorization header set on the first request must not appear on this one, so
        // headers stay with the request they were added to.
        assertNull(sent.get("authorization"));

        // a body given to the request is sent: the sign-in form is accepted
        String[] answer = new String[1];
        // The body is a form built from the service's account data. Each listener writes into a
        // one-element array because a lambda can only capture effectively final locals. The slot
        // stays null until an answer comes, which is what waitFor polls.
        CookieStringRequest form = new CookieStringRequest(Request.Method.POST, "https://appcenter.ms/sign-in",
                "user=" + account().get("name").getAsString()
                + "&password=" + account().get("password").getAsString(), r -> answer[0] = "accepted", e -> answer[0] = "refused");
        MainActivity.Companion.getRequestQueue().add(form);
        waitFor(() -> answer[0] != null);
        assertEquals("accepted", answer[0]);
    }

    @Test
    public void saveImageWritesPngOrJpegAndFailsWhenFolderUnwritable() throws Exception {
        // An empty 8×8 bitmap is enough, since only the file format is checked and not the pixels.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The qr subfolder does not exist yet, so the first save passing shows that saveImage
        // creates the missing folder.
        String folder = tmp.getRoot() + "/qr/";

        assertTrue(QrImageSaver.saveImage(folder, "code", bitmap, ContactKeys.FormatType.PNG_FORMAT));
        byte[] png = Files.readAllBytes(new File(folder, "code.png").toPath());
        // A PNG file starts with the byte 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        // A format value other than PNG_FORMAT is expected to give a .jpg file, which starts with
        // the bytes 0xFF 0xD8.
        assertTrue(QrImageSaver.saveImage(folder, "code", bitmap, ContactKeys.FormatType.PNG_FORMAT + 1));
        byte[] jpg = Files.readAllBytes(new File(folder, "code.jpg").toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpg, 2));

        // The path points beneath a regular file, so no folder can be made there, and saveImage
        // must report false instead of throwing.
        String underFile = tmp.newFile("plain").getPath() + "/qr/";
        assertFalse(QrImageSaver.saveImage(underFile, "code", bitmap, ContactKeys.FormatType.PNG_FORMAT));
    }
}
