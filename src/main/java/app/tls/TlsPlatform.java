/*
 * okhttp Platform for Android 10 and later that hands TLS extension setup and protocol lookup to
 * socket adapters chosen per instance. The constructor keeps, in order, only the adapters
 * reporting isSupported: the Android 10 adapter, then deferred adapters for the Play provider,
 * Conscrypt and BouncyCastle. For each socket the first adapter whose matchesSocket is true does
 * the work; if none matches, configuration is skipped and the selected protocol is null. The
 * Factory creates an instance only on Android at API 29 or later and returns null otherwise.
 * Certificate chain cleaning prefers the Android cleaner and falls back to the base Platform
 * version.
 */
package app.tls;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.CertificateChainCleaner;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.platform.Platform;

public final class TlsPlatform extends Platform {
	public static final TlsPlatform.Factory factory = new TlsPlatform.Factory(null);
	/**
	 * Computed once at class load; both parts must hold, so a non-Android runtime is unsupported
	 * even when SDK_INT reads high.
	 */
	private static final boolean supported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

	private final List socketAdapters;

	public TlsPlatform() {
		// listOfNotNull drops the Android 10 adapter when buildIfSupported returns null, so the
		// list may hold three or four entries before the support filter runs.
		Iterable adapters = CollectionsKt.listOfNotNull(new SocketAdapter[] {Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
		ArrayList supportedAdapters = new ArrayList();

		// Filtering keeps the listed order, so earlier adapters win whenever several match the
		// same socket.
		for (Object adapter : adapters) {
			if (((SocketAdapter) adapter).isSupported()) {
				supportedAdapters.add(adapter);
			}
		}

		this.socketAdapters = supportedAdapters;
	}

	public static final boolean isAndroidQOrLater() {
		return supported;
	}

	@Override
	public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
		AndroidCertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
		if (cleaner == null)
			return super.buildCertificateChainCleaner(trustManager);
		return cleaner;
	}

	@Override
	public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
		// The first adapter that matches the socket does the work.
		Iterator iterator = this.socketAdapters.iterator();
		Object found;
		// Ends with found set to the first adapter matching the socket, or to null once the
		// iterator runs out without a match.
		do {
			if (!iterator.hasNext()) {
				found = null;
				break;
			}
			found = iterator.next();
		} while (!((SocketAdapter) found).matchesSocket(sslSocket));

		SocketAdapter adapter = (SocketAdapter) found;
		// With no matching adapter, the socket keeps its existing TLS extension settings.
		if (adapter == null)
			return;
		adapter.configureTlsExtensions(sslSocket, hostname, protocols);
	}

	@Override
	public String getSelectedProtocol(SSLSocket sslSocket) {
		Iterator iterator = this.socketAdapters.iterator();
		Object found;
		do {
			if (!iterator.hasNext()) {
				found = null;
				break;
			}
			found = iterator.next();
		} while (!((SocketAdapter) found).matchesSocket(sslSocket));

		SocketAdapter adapter = (SocketAdapter) found;
		// Null here means no adapter recognised the socket, which callers treat as no negotiated
		// protocol.
		if (adapter == null)
			return null;
		return adapter.getSelectedProtocol(sslSocket);
	}

	@Override
	public boolean isCleartextTrafficPermitted(String hostname) {
		// Decided per host by the platform NetworkSecurityPolicy, so the app's network security
		// configuration governs plaintext connections.
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
	}

	public static final class Factory {
		/**
		 * The marker argument is ignored; this constructor lets the static factory field be built
		 * with a null marker.
		 */
		public Factory(DefaultConstructorMarker marker) {
			this();
		}

		public final Platform create() {
			// Returns null instead of throwing when unsupported, so callers must check the result.
			return isSupported() ? new TlsPlatform() : null;
		}

		public final boolean isSupported() {
			return TlsPlatform.isAndroidQOrLater();
		}

		private Factory() {}
	}
}
