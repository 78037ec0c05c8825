/*
 * Exercises library-level parts through their public entry points. HeaderReader is read from Okio
 * buffers, TlsPlatform is used with a socket that fails on any call and with a Conscrypt socket, a
 * file-backed DataStore is opened over a corrupt file with two CorruptionHandlers, and ResourceIds
 * constants are matched against packaged resources. The DataStore helpers build a store over a
 * temporary file, with a serializer that accepts only text starting with "ok:". first() then
 * blocks on the store's first value. sneaky() lets the serializer's IOExceptions pass through the
 * Kotlin suspend signatures, which declare no checked exceptions.
 */
package headers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.Serializer;
import androidx.datastore.core.SingleProcessDataStore;

import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import app.datastore.FunctionHandler;
import app.datastore.ThrowingHandler;
import app.resources.ResourceIds;
import app.tls.TlsPlatform;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import okhttp3.Headers;
import okhttp3.Protocol;
import okio.Buffer;

/**
 * The library parts through their public calls (in package headers, where HeaderReader is
 * internal).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void headerReaderStopsAtTheEmptyLineWithinOneSharedBudget() throws Exception {
        // The first header ends in CRLF and the second in a bare LF; both count as line ends.
        // Reading stops at the empty line, leaving "body" unread in the same buffer.
        Buffer source = new Buffer().writeUtf8("Host: app.example\r\nX-Order: PR1\n\nbody");
        Headers headers = new HeaderReader(source).readHeaders();
        assertEquals(2, headers.size());
        assertEquals("PR1", headers.get("X-Order"));
        assertEquals("body", source.readUtf8());

        // Each line fits in 256 KiB, the two together don't.
        char[] value = new char[150 * 1024];
        Arrays.fill(value, 'a');
        // Worked numbers: each line is 153,600 'a's plus "A: " and its newline, about 150 KiB,
        // which is under 262,144 bytes (256 KiB). The two lines together come to about 300 KiB,
        // which is over it, so the limit must span the whole header block.
        Buffer large = new Buffer().writeUtf8("A: " + new String(value) + "\nB: " + new String(value) + "\n\n");
        try {
            new HeaderReader(large).readHeaders();
            fail("read past the budget");
        } catch (Exception e) {
            // Running out of the shared budget is expected to surface as EOFException.
            // e.toString() becomes the failure message if the type differs.
            assertTrue(e.toString(), e instanceof EOFException);
        }
    }

    @Test
    public void tlsPlatformConfiguresOnlySocketsAnAdapterMatches() throws Exception {
        // Off Android (this JVM is no Dalvik) the factory makes no platform.
        assertFalse(TlsPlatform.factory.isSupported());
        // When isSupported() is false, create() returns null instead of a platform.
        assertNull(TlsPlatform.factory.create());

        TlsPlatform platform = new TlsPlatform();
        List<Protocol> protocols = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);
        SSLSocket unknown = untouchable();
        // Every method of this socket throws, so the call passes only if no adapter touches it.
        // With no adapter involved, no protocol is selected.
        platform.configureTlsExtensions(unknown, "app.example", protocols);
        assertNull(platform.getSelectedProtocol(unknown));

        // The Conscrypt adapter matches Conscrypt's sockets and sets their ALPN protocols.
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(null, null, null);
        SSLSocket conscrypt = (SSLSocket) context.getSocketFactory().createSocket();
        platform.configureTlsExtensions(conscrypt, "app.example", protocols);
        // The ALPN names must appear in the order of the protocols list: "h2" for HTTP/2, then
        // "http/1.1".
        assertArrayEquals(new String[] {"h2", "http/1.1"}, Conscrypt.getApplicationProtocols(conscrypt));
        // No handshake has taken place, so no protocol has been negotiated yet.
        assertNull(platform.getSelectedProtocol(conscrypt));
    }

    @Test
    public void corruptDataStoreRecoversThroughFunctionHandlerOrFailsThroughThrowingHandler() throws Exception {
        File file = corrupt();
        // The handler's function receives the CorruptionException and returns the value the store
        // uses in its place.
        FunctionHandler recovering = new FunctionHandler(e -> "recovered from " + ((Exception) e).getMessage());
        assertEquals("recovered from not a value: garbage", first(store(file, recovering)));
        // The recovered value is written back through the serializer, so the file now holds "ok:"
        // followed by it.
        assertEquals("ok:recovered from not a value: garbage", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        try {
            // The file is new, so the recovered file above plays no part. ThrowingHandler lets the
            // read fail, and runBlocking rethrows the serializer's own exception with its message.
            first(store(corrupt(), new ThrowingHandler()));
            fail("the corrupt file was read");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof CorruptionException);
            assertEquals("not a value: garbage", e.getMessage());
        }
    }

    @Test
    public void resourceIdsAreThePackagedDimens() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each ResourceIds constant must resolve to the resource entry of the same name, and the
        // last check confirms its type is dimen.
        assertEquals("browser_actions_context_menu_max_width", resources.getResourceEntryName(ResourceIds.browser_actions_context_menu_max_width));
        assertEquals("browser_actions_context_menu_min_padding", resources.getResourceEntryName(ResourceIds.browser_actions_context_menu_min_padding));
        assertEquals("dimen", resources.getResourceTypeName(ResourceIds.browser_actions_context_menu_min_padding));
    }

    /** An SSL socket of no provider the adapters know; any configuration of it fails. */
    private static SSLSocket untouchable() {
        // SSLSocket is abstract. An unconnected anonymous subclass needs only these methods, and
        // every one of them throws.
        return new SSLSocket() {
            public String[] getSupportedCipherSuites() { throw new UnsupportedOperationException(); }
            public String[] getEnabledCipherSuites() { throw new UnsupportedOperationException(); }
            public void setEnabledCipherSuites(String[] suites) { throw new UnsupportedOperationException(); }
            public String[] getSupportedProtocols() { throw new UnsupportedOperationException(); }
            public String[] getEnabledProtocols() { throw new UnsupportedOperationException(); }
            public void setEnabledProtocols(String[] protocols) { throw new UnsupportedOperationException(); }
            public SSLSession getSession() { throw new UnsupportedOperationException(); }
            public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { throw new UnsupportedOperationException(); }
            public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { throw new UnsupportedOperationException(); }
            public void startHandshake() { throw new UnsupportedOperationException(); }
            public void setUseClientMode(boolean mode) { throw new UnsupportedOperationException(); }
            public boolean getUseClientMode() { throw new UnsupportedOperationException(); }
            public void setNeedClientAuth(boolean need) { throw new UnsupportedOperationException(); }
            public boolean getNeedClientAuth() { throw new UnsupportedOperationException(); }
            public void setWantClientAuth(boolean want) { throw new UnsupportedOperationException(); }
            public boolean getWantClientAuth() { throw new UnsupportedOperationException(); }
            public void setEnableSessionCreation(boolean flag) { throw new UnsupportedOperationException(); }
            public boolean getEnableSessionCreation() { throw new UnsupportedOperationException(); }
            public SSLParameters getSSLParameters() { throw new UnsupportedOperationException(); }
            public void setSSLParameters(SSLParameters parameters) { throw new UnsupportedOperationException(); }
        };
    }

    private static File corrupt() throws IOException {
        // Each call makes a new temporary file, so the two stores in one test never share a file.
        File file = File.createTempFile("store", ".txt");
        Files.write(file.toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A store of one string, written as "ok:" and the value; anything else is corrupt. */
    @SuppressWarnings("unchecked")
    private static DataStore<String> store(File file, CorruptionHandler handler) {
        // These methods are Kotlin suspend functions seen from Java. Returning a value directly,
        // rather than suspending on the continuation, completes the call at once.
        Serializer<String> serializer = new Serializer<String>() {
            @Override
            public String getDefaultValue() {
                return "";
            }

            @Override
            public Object readFrom(InputStream input, Continuation<? super String> continuation) {
                try {
                    String text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                    if (text.startsWith("ok:")) {
                        return text.substring(3);
                    }
                    // The cause is null; the message carries the rejected text, which the tests
                    // compare.
                    throw new CorruptionException("not a value: " + text, null);
                } catch (IOException e) {
                    // sneaky rethrows the IOException unchanged, even though this method declares
                    // no checked exceptions.
                    throw LibraryPartsTest.<RuntimeException>sneaky(e);
                }
            }

            @Override
            public Object writeTo(String value, OutputStream output, Continuation<? super Unit> continuation) {
                try {
                    output.write(("ok:" + value).getBytes(StandardCharsets.UTF_8));
                    return Unit.INSTANCE;
                } catch (IOException e) {
                    throw LibraryPartsTest.<RuntimeException>sneaky(e);
                }
            }
        };
        // The store reads the file lazily through the producer lambda, with no migrations, the
        // given corruption handler, and an IO-dispatcher scope for its work.
        return new SingleProcessDataStore<String>(() -> file, serializer, Collections.emptyList(), handler,
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()));
    }

    private static String first(DataStore<String> store) throws InterruptedException {
        // runBlocking blocks this thread until the first value of the store's data flow arrives.
        // The lambda is the suspend block, taking the coroutine scope and the continuation.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(store.getData(), continuation));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
