// Stand-in for the crash-log server (reports.example port 4346, over TLS), which can't be had here.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Listens on loopback port 4346 and keeps each line it receives. The name reports.example is
 * pointed at loopback by the hosts file that jdk.net.hosts.file names (stubs/hosts). Its TLS
 * certificate, for reports.example, is the key store that javax.net.ssl.keyStore names; the app
 * trusts it through javax.net.ssl.trustStore.
 */
public class CrashLogServer {
	public static final int PORT = 4346;

	private final ServerSocket socket;
	private final List<String> lines = new ArrayList<>();

	public CrashLogServer() throws IOException {
		socket = SSLServerSocketFactory.getDefault().createServerSocket(PORT, 10, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
		Thread acceptor = new Thread(this::acceptAll, "crash-log-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptAll() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				}
			} catch (IOException e) {
				// closed by stop(), or a client gone
			}
		}
	}

	/**
	 * Waits up to timeoutMs for at least count lines, then returns what it has.
	 */
	public List<String> lines(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (lines) {
			while (lines.size() < count && System.currentTimeMillis() < end)
				lines.wait(Math.max(1, end - System.currentTimeMillis()));
			return new ArrayList<>(lines);
		}
	}

	public void stop() throws IOException {
		socket.close();
	}
}
