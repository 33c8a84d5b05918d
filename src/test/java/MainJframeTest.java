/*
 * Drives the MainJframe window through its own buttons, fields and text areas, found by walking
 * the component tree, and checks the text it leaves in the "NDEF Messages" and "Debug Messages"
 * areas. The system property "tag" picks the tag the reader connects to, and tag memory persists
 * between connects, so a write followed by a read checks the round trip. Every click runs on the
 * event thread through invokeAndWait. A helper thread answers the modal dialog that a successful
 * read opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the window as MainJframe builds it, with the stand-in reader and tag from stubs/.
 */
public class MainJframeTest {

    private MainJframe frame;

    @After
    public void tearDown() {
        // Clearing the property makes the next connect fall back to the default "1k" tag, so tests
        // do not depend on their order.
        System.clearProperty("tag");
        if (frame != null) {
            frame.dispose();
        }
    }

    @Test
    public void startShowsSplashThenWindow() throws Exception {
        MainJframe.main(new String[0]);
        Window welcome = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof Welcome && window.isShowing()) {
                welcome = window;
            }
        }
        assertNotNull("splash shown", welcome);
        // Polls for up to ten seconds, 100 tries of 100 ms, because main shows the window later
        // than the splash.
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainJframe && f.isShowing()) {
                    frame = (MainJframe) f;
                }
            }
        }
        assertNotNull("main window shown", frame);
        // The splash must already be hidden once the main window is showing.
        assertFalse(welcome.isShowing());
        assertEquals("NFC标签（URI）", frame.getTitle());
        assertEquals(500, frame.getWidth());
        assertNotNull(frame.getIconImage());
    }

    @Test
    public void encodeBuildsUriRecord() throws Exception {
        frame = new MainJframe();
        // Header D1, type length 01, payload length 04 (one prefix byte plus the three bytes of
        // "abc"), type 55 ("U"), prefix 00, then the text as hex; in the second case 0C is 12,
        // which is 1 plus the 11 bytes of "example.com".
        assertEquals("D101045500616263", encode(0, "abc"));
        assertEquals("D1010C5504" + "6578616D706C652E636F6D", encode(4, "example.com"));
    }

    @Test
    public void writesAndReadsBackOnM1() throws Exception {
        frame = new MainJframe();
        // 18 hex digits fit block 4; 40 go on into block 5.
        assertEquals("打开链接?\nhttp://www.a.cn", writeAndRead("1k", 1, "a.cn", "标签写入成功！！！！"));
        assertEquals("http://www.a.cn", frame.getString().trim());
        assertEquals("打开链接?\nhttps://example.com/nfc", writeAndRead("1k", 4, "example.com/nfc", "标签写入成功！！！！"));
        assertEquals("https://example.com/nfc", area(1).getText());
    }

    @Test
    public void writesAndReadsBackOnUl() throws Exception {
        frame = new MainJframe();
        assertEquals("打开链接?\nhttps://www.example.com/nfc", writeAndRead("ul", 2, "example.com/nfc", "标签写入成功!"));
        // A one-character URI is whole in page 5, so no dialog; the earlier URI must not stay.
        assertNull(writeAndRead("ul", 5, "1", "标签写入成功!"));
        assertEquals("tel:1", area(1).getText());
        // Pages 4 to 15 hold 48 bytes; the page the tag rejects must not show as written.
        encode(0, "example.com/a-uri-that-is-longer-than-the-tag-holds");
        press("Write");
        assertEquals("标签写入失败 ！！！！", area(1).getText());
    }

    @Test
    public void writeRefusesWhatItCannotWrite() throws Exception {
        frame = new MainJframe();
        // The NDEF area starts empty, so pressing Write must leave it empty and must not report
        // success.
        System.setProperty("tag", "1k");
        press("Write");
        assertEquals("", area(0).getText());
        assertFalse(area(1).getText().contains("成功"));

        // Five hex digits cannot form whole bytes, so the NDEF area is replaced by the error text.
        area(0).setText("D1010");
        press("Write");
        assertEquals("请输入正确的NDEF", area(0).getText());

        encode(0, "abcdefghijklmnopqrstuvwxyz");
        press("Write");
        assertEquals("当前标签长度过长！！！！", area(1).getText());

        // With "none" no tag is on the reader, so connect fails and both Write and Read report
        // errors.
        System.setProperty("tag", "none");
        encode(0, "abc");
        press("Write");
        assertEquals("标签写入失败 ！！！！", area(1).getText());
        press("Read");
        assertEquals("无效卡片", area(1).getText());
    }

    @Test
    public void decodingRules() {
        frame = new MainJframe();
        MainJframe.setPrefix("04");
        assertEquals("https://", frame.getString());
        MainJframe.setPrefix("07");
        assertEquals(" ", frame.getString());
        // These codes are the card bytes of the ATR: 0002 (the 4K tag) counts as m1, 0003 as ul,
        // and any other code leaves the type empty.
        frame.Card("0002");
        assertEquals("m1", MainJframe.getCardType());
        frame.Card("0003");
        assertEquals("ul", MainJframe.getCardType());
        frame.Card("0004");
        assertEquals("", MainJframe.getCardType());
        assertEquals("4869", MainJframe.stringToHex("Hi"));
        assertEquals("htt", MainJframe.hexToString("687474"));
    }

    @Test
    public void quitEndsTheProgram() {
        frame = new MainJframe();
        // Every permission is allowed except exit, which throws with the status, so the test can
        // see the code without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button("退出").doClick();
            fail("System.exit not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so a failing assertion does not leave exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
    }

    /**
     * Picks the prefix, types the text and presses "Encode URI"; gives the "NDEF Messages" area.
     */
    private String encode(int prefix, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            components(frame, JComboBox.class).get(0).setSelectedIndex(prefix);
            components(frame, JTextField.class).get(0).setText(text);
        });
        press("Encode URI");
        return area(0).getText();
    }

    /**
     * Encodes, writes to the given tag and reads back, answering the dialog No so that no browser
     * starts. Gives the dialog's message, or null when none was shown.
     */
    private String writeAndRead(String tag, int prefix, String text, String written) throws Exception {
        System.setProperty("tag", tag);
        encode(prefix, text);
        press("Write");
        assertEquals(written, area(1).getText());
        // A one-element array holds the message, because the lambda can only capture an
        // effectively final variable.
        String[] message = new String[1];
        // Must start before Read is pressed: invokeAndWait blocks until the modal dialog closes,
        // so only another thread can find it and answer it, here every 20 ms.
        Thread answer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        JOptionPane pane = components(window, JOptionPane.class).get(0);
                        message[0] = String.valueOf(pane.getMessage());
                        // The answer is set on the event thread; choosing No keeps the read from
                        // opening the link.
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.NO_OPTION));
                        return;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answer.start();
        press("Read");
        // Interrupting stops the polling when no dialog appeared, and join ensures the message
        // written by the thread is visible here.
        answer.interrupt();
        answer.join();
        return message[0];
    }

    private void press(String text) throws Exception {
        // invokeAndWait returns only after the click handler has finished, so assertions read its
        // results.
        SwingUtilities.invokeAndWait(() -> button(text).doClick());
    }

    private JButton button(String text) {
        for (JButton button : components(frame, JButton.class)) {
            if (button.getText().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * 0 is the "NDEF Messages" area, 1 the "Debug Messages" area.
     */
    private JTextArea area(int index) {
        return components(frame, JTextArea.class).get(index);
    }

    /**
     * Walks the tree depth first in container order, so a list index such as 0 or 1 depends on the
     * order in which the window adds its components.
     */
    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }
}
