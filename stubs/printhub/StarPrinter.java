// Stand-in for a Star network printer (a device): answers StarIO's probe on UDP 22222, keeps what
// it is sent on TCP 9100 and answers status requests on TCP 9101 as an idle, online printer.
// Any other client that writes to 9100 (ESC/POS) is kept the same way, so it serves as the plain
// printer of a run too.
//   java -cp target/classes printhub.StarPrinter
package printhub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class StarPrinter {
    /** Sent before the data: resets the ETB counter and adds one. */
    private static final byte[] BEGIN = {0x1b, 0x1e, 0x45, 0x00, 0x17};
    /** Sent after the data: adds one to the ETB counter. */
    private static final byte[] END = {0x17, 0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final DatagramSocket udp;
    private final ServerSocket data, status;
    private volatile int etbCounter;

    public StarPrinter() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(22222, loopback);
        data = new ServerSocket(9100, 50, loopback);
        status = new ServerSocket(9101, 50, loopback);
        start(this::answerProbes);
        start(() -> accept(data, true));
        start(() -> accept(status, false));
    }

    /** All bytes that reached port 9100. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void stop() throws IOException {
        udp.close();
        data.close();
        status.close();
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void start(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // closed by stop()
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void answerProbes() throws IOException {
        byte[] buffer = new byte[256];
        while (true) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            udp.receive(probe);
            // The reply is an empty datagram whatever the probe contains, whereas a real Star
            // printer answers discovery with its identification data.
            udp.send(new DatagramPacket(new byte[0], 0, probe.getSocketAddress()));
        }
    }

    private void accept(ServerSocket server, boolean isData) throws IOException {
        while (true) {
            Socket client = server.accept();
            start(() -> {
                try (Socket socket = client) {
                    if (isData) {
                        keep(socket.getInputStream());
                    } else {
                        // The request is read once and its content ignored. Only the ETB byte
                        // changes, so cover-open or paper-out states, which a real printer
                        // reports, never appear.
                        socket.getInputStream().read(new byte[64]);
                        int c = etbCounter;
                        byte etb = (byte) (((c & 7) << 1) | ((c & 0x18) << 2));
                        socket.getOutputStream().write(new byte[]{0x23, (byte) 0x86, 0, 0, 0, 0, 0, etb, 0});
                        socket.getOutputStream().flush();
                    }
                }
            });
        }
    }

    private void keep(InputStream in) throws IOException {
        ByteArrayOutputStream connection = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int scanned = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            synchronized (this) {
                received.write(buffer, 0, n);
            }
            connection.write(buffer, 0, n);
            byte[] all = connection.toByteArray();
            for (int i = Math.max(0, scanned - END.length); i < all.length; i++) {
                if (i + BEGIN.length > scanned && startsWith(all, i, BEGIN)) {
                    etbCounter = 1;
                } else if (i + END.length > scanned && startsWith(all, i, END)) {
                    etbCounter++;
                }
            }
            scanned = all.length;
        }
        if (connection.size() > 1) {
            System.out.println("printer: received " + connection.size() + " bytes");
        }
    }

    private static boolean startsWith(byte[] all, int at, byte[] marker) {
        return at + marker.length <= all.length && Arrays.equals(Arrays.copyOfRange(all, at, at + marker.length), marker);
    }

    public static void main(String[] args) throws Exception {
        new StarPrinter();
        System.out.println("printer: listening on 127.0.0.1, TCP 9100 and 9101, UDP 22222");
        Thread.currentThread().join();
    }
}
