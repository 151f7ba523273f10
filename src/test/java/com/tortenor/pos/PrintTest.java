package com.tortenor.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.starmicronics.starioextension.StarIoExt;
import com.tortenor.pos.stario.StarIOHelper;
import com.tortenor.pos.utill.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import printhub.StarPrinter;

/** Print tasks handed in by the print-log page, printed on a printer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest extends AppTestBase {
    private StarPrinter printer;
    private NavigationActivity activity;

    @Before
    public void startPrinter() throws Exception {
        printer = new StarPrinter();
        // A new TYPE_INT_RGB image has all pixels zero, so the receipt is a 20 x 5 block of black
        // dots.
        BufferedImage receipt = new BufferedImage(20, 5, BufferedImage.TYPE_INT_RGB);
        // Written into the server's folder so that webUrl + "images/receipt.png" can be fetched.
        ImageIO.write(receipt, "png", new File(folder.getRoot(), "receipt.png"));
        activity = launch();
    }

    @After
    public void stopPrinter() throws Exception {
        printer.stop();
    }

    /**
     * Most tasks differ only in name, brand, port and uuid; this fills in the brand and port
     * fragment for them.
     */
    private void print(String name, String brand, String port, String uuid) throws Exception {
        send("receipt.png", name, "\"printer_brand\":\"" + brand + "\",\"port_number\":\"" + port + "\"", uuid);
    }

    /**
     * The JSON is assembled by hand, and printer is a raw fragment, so a test can leave out keys
     * such as printer_brand.
     */
    private void send(String image, String name, String printer, String uuid) throws Exception {
        callBridge(activity.findViewById(R.id.webiew), "AndroidBox", "print_receipt", "{\"ip_address\":\"127.0.0.1\","
                + "\"url\":\"" + webUrl + "images/" + image + "\",\"name\":\"" + name + "\"," + printer
                + ",\"printer_model\":\"any\",\"uuid\":\"" + uuid + "\"}");
    }

    private List<?> queue() throws Exception {
        // QueueList is read by reflection, with setAccessible, so the test can see how many tasks
        // are still waiting.
        Field field = NavigationActivity.class.getDeclaredField("QueueList");
        field.setAccessible(true);
        return (List<?>) field.get(activity);
    }

    /**
     * Counts every matching line, unlike logged, which stops at the first; retry tests need the
     * exact number of rounds.
     */
    private int count(String text) {
        int n = 0;
        for (String request : server.requests) {
            n += request.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void codesoftPrintsTheReceiptThenOpensTheDrawer() throws Exception {
        print("print_receipt", "Codesoft", "9100", "task-1");
        // status=0 marks the task as received, and status=1 with Success marks it as printed.
        waitFor(() -> logged("uuid=task-1&message=command%20received&status=0"));
        waitFor(() -> logged("uuid=task-1&message=Success&status=1"));
        assertTrue(logged("uuid=task-1&message=Printer%20Connection%20success"));
        byte[] sent = printer.received();
        // init, GS v 0 raster of 20 x 5 dots (3 bytes a row), feed, cut, beep
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 0x76, 0x30, 0x00, 3, 0, 5, 0}, Arrays.copyOf(sent, 10));
        // 2 init bytes + 8 raster header bytes + 3 × 5 image bytes + 1 feed + 3 cut + 1 beep = 30.
        assertEquals(2 + 8 + 3 * 5 + 1 + 3 + 1, sent.length);
        // The first raster row has 20 black dots packed as 8 + 8 + 4 bits: 0xff, 0xff, then 0xf0
        // for the last four dots.
        assertArrayEquals(new byte[]{-1, -1, (byte) 0xf0}, Arrays.copyOfRange(sent, 10, 13));
        // A printed task leaves the queue.
        assertEquals(0, queue().size());

        print("open_cashier", "Codesoft", "9100", "task-2");
        waitFor(() -> logged("uuid=task-2&message=Success&status=1"));
        // The printer stub keeps everything it received, so the drawer command is whatever arrived
        // after the first receipt's 30 bytes.
        assertArrayEquals(Command.open_cashier, Arrays.copyOfRange(printer.received(), sent.length, printer.received().length));
        assertEquals(0, queue().size());
    }

    @Test
    public void anUnreachablePrinterIsTriedFiveRoundsThenDropped() throws Exception {
        // Binding and then closing gives a port that nothing listens on, so every connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        print("print_receipt", "Codesoft", String.valueOf(closed.getLocalPort()), "task-3");
        // Each round logs one Printer Connection Failed line for the task.
        waitFor(() -> count("uuid=task-3&message=Printer%20Connection%20Failed") == 5);
        for (int tick = 0; tick < 5; tick++) {
            waitFor(() -> true);
        }
        // After five failed rounds the task is gone from the queue, and no sixth round has been
        // logged.
        assertTrue(queue().isEmpty());
        assertEquals(5, count("uuid=task-3&message=Printer%20Connection%20Failed"));
    }

    @Test
    public void aTaskThatCannotPrintDoesNotStopTheQueue() throws Exception {
        // The tasks ahead of task-12 have a missing image, another name, a task with no uuid or
        // name, and one with no brand; the test only requires that task-12 still ends in Success
        // behind them.
        send("missing.png", "print_receipt", "\"printer_brand\":\"Codesoft\",\"port_number\":\"9100\"", "task-10");
        print("reprint", "Codesoft", "9100", "task-11");
        callBridge(activity.findViewById(R.id.webiew), "AndroidBox", "print_receipt", "{\"url\":\"" + webUrl + "images/receipt.png\",\"printer_brand\":\"Star\"}");
        send("receipt.png", "print_receipt", "\"port_number\":\"9100\"", "task-12");
        waitFor(() -> logged("uuid=task-12&message=Success&status=1"));
    }

    @Test
    public void starPrintsTheReceiptAndOpensTheDrawer() throws Exception {
        print("print_receipt_open_cashier", "Star", "9100", "task-4");
        print("open_cashier", "Star", "9100", "task-5");
        // Waiting for status1 to drop first keeps the next check from passing before the Star
        // tasks have started.
        waitFor(() -> !activity.status1);
        // task-4 ends on the printer before the main looper runs what it reports
        Thread.sleep(2000);
        waitFor(() -> queue().isEmpty() && activity.status1);
        String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
        String drawer = new String(StarIOHelper.createData(StarIoExt.Emulation.StarGraphic), StandardCharsets.ISO_8859_1);
        // The drawer command must come after at least the 15 image bytes and must appear twice,
        // once from the receipt task with a drawer and once from open_cashier.
        assertTrue(sent.indexOf(drawer) > 5 * 3 && sent.indexOf(drawer) < sent.lastIndexOf(drawer));
    }

    @Test
    public void aStarPrinterThatDoesNotAnswerLeavesTheTaskQueued() throws Exception {
        // With the stub printer stopped, the Star send cannot complete.
        printer.stop();
        print("print_receipt", "Star", "9100", "task-6");
        waitFor(() -> !activity.status1);
        waitFor(() -> activity.status1);
        // A Star task that fails stays queued, unlike a Codesoft task that fails to connect, which
        // is dropped after five rounds.
        assertEquals(1, queue().size());
    }

    @Test
    public void epsonPrintsTheReceiptThenOpensTheDrawer() throws Exception {
        print("print_receipt", "Epson", "9100", "task-7");
        waitFor(() -> logged("uuid=task-7&message=Success&status=1") && queue().isEmpty());
        byte[] sent = printer.received();
        // centre, feed a line, GS v 0 raster of 20 x 5 dots, cut
        assertArrayEquals(new byte[]{0x1b, 0x61, 1, 0x1b, 0x64, 1, 0x1d, 0x76, 0x30, 0, 3, 0, 5, 0}, Arrays.copyOf(sent, 14));
        // 3 centre bytes + 3 feed bytes + 8 raster header bytes + 3 × 5 image bytes + 4 cut bytes
        // = 33.
        assertEquals(6 + 8 + 3 * 5 + 4, sent.length);

        print("open_cashier", "Epson", "9100", "task-8");
        waitFor(() -> logged("uuid=task-8&message=Success&status=1") && queue().isEmpty());
        // As with Codesoft, the drawer command arrives after the receipt's bytes.
        assertArrayEquals(Command.open_cashier, Arrays.copyOfRange(printer.received(), sent.length, printer.received().length));
    }

    @Test
    public void anUnreachableEpsonPrinterIsLoggedOfflineAndStaysQueued() throws Exception {
        printer.stop();
        print("print_receipt", "Epson", "9100", "task-9");
        // Spaces in the offline message appear as %20 in the logged line, so the expected text is
        // encoded the same way.
        String offline = activity.getString(R.string.handlingmsg_err_offline).replace(" ", "%20");
        waitFor(() -> logged("uuid=task-9&message=" + offline));
        // An Epson printer that cannot be reached leaves its task queued.
        assertEquals(1, queue().size());
    }
}
