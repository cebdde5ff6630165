/*
 * Tests ApiClient's blocking and async GETs, the JSON callback, the multipart uploader and
 * VideoApi against the backend. The /hello route added in setUp echoes the name parameter, the
 * Appkey header, and whether Signature equals SignUtil.sign over "null" plus the Nonce and
 * Timestamp headers. recorder tags each callback main or other by comparing the current looper
 * with the main one, and await idles the main looper until an event string arrives. Together they
 * let the tests assert which thread every callback ran on.
 */
package com.rd.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rd.http.NameValuePair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * setUp seeds the backend's playUrls with f1, and the tests call this URL with fileid f1.
     */
    private static final String PLAY = "http://api.videoshare.example/app/openapi/upfile/getplayurl";
    private Backend backend;
    /**
     * Synchronized because the events tagged other are added from a thread other than the test's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.videoShare.playUrls.put("f1", "http://cdn.example/f1.mp4");
        backend.on("/hello", new Backend.Route() {
            @Override
            public Backend.Reply handle(Backend.Call call) {
                return Backend.Reply.text("你好 " + call.param("name") + " " + call.header("Appkey") + "|"
                        + SignUtil.sign("null" + call.header("Nonce") + call.header("Timestamp")).equals(call.header("Signature")));
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void await(String last) throws InterruptedException {
        // Returns without failing after about 5 s; the assertion that follows then shows what did
        // arrive.
        for (int i = 0; i < 500 && !events.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private MainThreadCallback recorder() {
        return new MainThreadCallback() {
            // Tags each event with the looper it was delivered on.
            private String on() {
                return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
            }

            @Override public void onStart() { events.add(on() + "start"); }
            @Override public void onSuccess(String content) { events.add(on() + content); }
            @Override public void onFailure(Throwable e, String content) { events.add(on() + "failure"); }
            @Override public void onFinish() { events.add(on() + "finish"); }
        };
    }

    @Test
    public void signedCallSendsParamsAndSignedHeaders() {
        // The signed call carries the name and a matching signature, with nothing echoed for
        // Appkey; the plain call has a null Appkey, fails the check, and must still deliver a name
        // with a space, an ampersand and an equals sign intact.
        assertEquals("你好 小明 |true", ApiClient.getSigned("http://api.example/hello", new NameValuePair("name", "小明")));
        assertEquals("你好 a b&c=小明 null|false", ApiClient.get("http://api.example/hello", new NameValuePair("name", "a b&c=小明")));
    }

    @Test
    public void asyncCallDeliversOnMainLooperAndFailureOnError() throws Exception {
        // The signed async call delivers every callback on the main looper, failures included,
        // while the unsigned one calls only onStart there and the rest on another thread.
        ApiClient.getSignedAsync("http://api.example/hello", recorder(), new NameValuePair("name", "a"));
        await("main finish");
        assertEquals("[main start, main 你好 a |true, main finish]", events.toString());
        events.clear();
        ApiClient.getSignedAsync("http://api.example/missing", recorder());
        await("main finish");
        assertEquals("[main start, main failure, main finish]", events.toString());
        events.clear();
        ApiClient.getAsync("http://api.example/missing", recorder());
        await("other finish");
        assertEquals("[main start, other failure, other finish]", events.toString());
    }

    @Test
    public void jsonCallbackParsesObjectsAndFailsOnOtherBodies() throws Exception {
        // onSuccess gets the parsed object and logs its data field; a plain-text body goes to
        // onFailure together with its raw text.
        JsonResponseCallback callback = new JsonResponseCallback() {
            @Override public void onSuccess(JSONObject json) { events.add(json.optString("data")); }
            @Override public void onFailure(Throwable e, String content) { events.add("failure " + content); }
            @Override public void onFinish() { events.add("finish"); }
        };
        ApiClient.getSignedAsync(PLAY, callback, new NameValuePair("fileid", "f1"));
        await("finish");
        ApiClient.getSignedAsync("http://api.example/hello", callback, new NameValuePair("name", "b"));
        // The first finish is removed so that the next await waits for the second call.
        events.remove("finish");
        await("finish");
        assertEquals("[http://cdn.example/f1.mp4, failure 你好 b |true, finish]", events.toString());
    }

    @Test
    public void formUploaderSendsFileAndFields() throws Exception {
        File file = File.createTempFile("upfile", ".bin");
        // Zero, 0xff and CR LF are included so the bytes the backend received must match byte for
        // byte.
        byte[] bytes = {0, 1, (byte) 0xff, 13, 10, 65};
        Files.write(file.toPath(), bytes);
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new NameValuePair("upfile", file.getPath()));
        String answer = FormUploader.uploadWithParams("http://api.upload.example/upload", files,
                new NameValuePair("fileid", "f9"));
        assertEquals(0, new JSONObject(answer).getInt("code"));
        Backend.Call upload = backend.videoShare.uploads.get(0);
        assertArrayEquals(bytes, upload.files.get("upfile"));
        assertEquals("f9", upload.param("fileid"));
    }

    @Test
    public void videoApiGetsPlayUrlAndShowsLikeMessage() throws Exception {
        VideoApi.getVideoUrl("f1", recorder());
        await("main finish");
        // The callback gets the raw body, compared as the JSON text holding code 0 and the URL.
        assertTrue(events.toString(), events.contains("main " + new JSONObject().put("code", 0).put("data", "http://cdn.example/f1.mp4")));
        VideoApi.likeVideo(RuntimeEnvironment.getApplication(), "f1");
        // likeVideo reports through a toast, so the test polls until any toast appears, then
        // checks its text and that the backend holds one like for f1.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.videoShare.likes.get("f1").size());
    }
}
