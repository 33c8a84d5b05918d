/*
 * Encodes a URI as an NDEF record in hex, writes it to a contactless card through a smart-card
 * reader and reads it back, inside a Swing window. Encode URI builds the hex from the prefix combo
 * and the text field. Write and Read each run Init, Connect and Load, then branch on the card type
 * taken from the ATR: blocks 1, 2, 4 and 5 for "m1", pages from 4 for "ul". Each card command
 * fills the shared SendBuff, sets SendLen and RecvLen[0] and calls sendAPDUandDisplay(), so
 * commands run strictly one after another. Reads rebuild the URI in the static string and offer to
 * open it.
 */
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Handles every button and the prefix combo in one actionPerformed(), which tells them apart by
 * comparing the event source with each component.
 */
public class MainJframe extends JFrame implements ActionListener {

    /**
     * Holds the result of the latest reader or transmit call. Each card method overwrites it, so
     * it only means something right after the call that set it.
     */
    int retCode;
    boolean connActive;
    /**
     * Index of the selected prefix in prefixes. Encode URI writes it as the single hex digit after
     * 550, and setPrefix() maps the read-back code 0<mode> to the same text.
     */
    int mode = 0;

    /**
     * One-element arrays used as out-parameters: the jacs calls receive them and later calls read
     * element 0, for example hContext from jSCardEstablishContext() into jSCardListReaders(), and
     * PrefProtocols[0] into each transmit header.
     */
    int[] ATRLen = new int[1];
    int[] hContext = new int[1];
    int[] cchReaders = new int[1];
    int[] hCard = new int[1];
    int[] PrefProtocols = new int[1];

    /**
     * Set before each transmit to the size the caller allows (2 or 0xFF). After a successful
     * transmit, the code reading RecvBuff takes RecvLen[0] as the response length, whose last two
     * bytes are the status word.
     */
    int[] RecvLen = new int[1];
    int[] plpreturn = new int[1];
    int SendLen = 0;

    /**
     * Command and response buffers shared by every card method. Bytes past the ones a method fills
     * stay zero after clearBuffers(), and that is how short write data gets padded up to the Lc
     * length.
     */
    byte[] SendBuff = new byte[300];
    byte[] RecvBuff = new byte[300];
    byte[] ATRVal = new byte[128];
    byte[] szReaders = new byte[1024];

    private String[] prefixes = {"none", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:"};
    private JButton bConnect, bInit, bQuit, bWrite, bRead, bEncode;
    private JComboBox cbReader;
    private JLabel lblCardMessage, lblSet, lblReader;
    private JTextField tCardMessage, tSet, message;
    private JTextArea SetMessage, GetMessage;
    private JComboBox jComboBox;
    /**
     * Decoded URI, shared by all instances because it is static. setPrefix() replaces it with a
     * prefix and the read methods append decoded characters, so each read starts again from a
     * prefix.
     */
    private static String string;

    public static String getCardType() {
        return CardType;
    }

    public static void setCardType(String cardType) {
        CardType = cardType;
    }

    /**
     * Card type from the ATR: "m1", "ul", or empty when the type is unknown or Connect has not
     * succeeded. Init() resets it, and Load, Write and Read branch on it.
     */
    private static String CardType;

    /**
     * Instance accessors for the static string, so setString changes the value that every caller
     * sees.
     */
    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    /**
     * Static object through which every card-reader call in this class is made.
     */
    static JacspcscLoader jacs = new JacspcscLoader();
    private static Welcome welcome;

    /**
     * Builds all components first, then initMenu() sets the starting enabled states; initMenu()
     * needs the components to exist already.
     */
    public MainJframe() {
        init();
        initMenu();
    }

    /**
     * Creates the components, sets their texts and then installs the pane tree.
     * createContentPane() must come last because the pane builders add these fields and register
     * listeners on them.
     */
    private void init() {

        this.setSize(500, 450);
        this.setResizable(false);
        this.setTitle("NFC标签（URI）");
        // The icon is looked up as a resource next to this class, and its URL is printed for
        // checking.
        URL imgURL = MainJframe.class.getResource("ACS_logo.png");
        System.out.println(imgURL);
        ImageIcon icon = new ImageIcon(imgURL);
        setIconImage(icon.getImage());
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        setLocation();
        lblReader = new JLabel();
        cbReader = new JComboBox();
        bInit = new JButton();
        bConnect = new JButton();

        lblCardMessage = new JLabel();

        tSet = new JTextField(5);

        lblSet = new JLabel();

        tCardMessage = new JTextField(23);
        message = new JTextField(15);
        bWrite = new JButton();
        bRead = new JButton();

        bQuit = new JButton();
        bEncode = new JButton();
        SetMessage = new JTextArea(3, 24);
        SetMessage.setLineWrap(true);
        SetMessage.setPreferredSize(new Dimension(5, 40));
        GetMessage = new JTextArea(5, 24);
        GetMessage.setLineWrap(true);
        GetMessage.setPreferredSize(new Dimension(5, 40));
        jComboBox = new JComboBox(prefixes);

        lblReader.setText("Select Reader");

        // cbReader gets a placeholder entry here. Init() removes it and lists the detected readers
        // instead.
        String[] rdrNameDef = {"Please select reader "};
        cbReader = new JComboBox(rdrNameDef);
        cbReader.setSelectedIndex(0);

        bInit.setText("刷新");
        bConnect.setText("连接");
        lblCardMessage.setText("卡片复位信息：");

        lblSet.setText("直接发送命令:");
        bWrite.setText("Write");
        bQuit.setText("退出");
        bRead.setText("Read");
        bEncode.setText("Encode URI");
        setContentPane(createContentPane());

    }

    /**
     * Wraps the main pane in an outer BorderLayout panel, which becomes the content pane.
     */
    private JPanel createContentPane() {
        JPanel jPanel = new JPanel(new BorderLayout());

        jPanel.setBounds(10, 5, 10, 5);

        jPanel.add(BorderLayout.CENTER, createMainPane());
        return jPanel;
    }

    /**
     * Stacks a hint label, the edit pane and the debug pane from top to bottom.
     */
    private JPanel createMainPane() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(BorderLayout.NORTH, new JLabel("提示：此程序仅针对NFC的URI"));
        jPanel.add(BorderLayout.CENTER, createEditPane());
        jPanel.add(BorderLayout.SOUTH, createDebugPane());
        return jPanel;
    }

    /**
     * GetMessage is where every command shows its status, the ATR, read data or the decoded URI.
     */
    private JPanel createDebugPane() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setBorder(BorderFactory.createTitledBorder("Debug Messages:"));
        jPanel.add(BorderLayout.CENTER, GetMessage);
        return jPanel;
    }

    /**
     * Puts the URI input on top, the NDEF hex area SetMessage in the middle and the Write, Read
     * and Quit buttons below.
     */
    private JPanel createEditPane() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(BorderLayout.NORTH, createUriPane());
        jPanel.add(BorderLayout.CENTER, createNdefPane());

        jPanel.add(BorderLayout.SOUTH, createButtonPane());
        return jPanel;
    }

    /**
     * Listeners are added while the pane is built, so it must be built only once; otherwise each
     * click would run actionPerformed() twice.
     */
    private JPanel createButtonPane() {
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 1));
        jPanel.add(bWrite);
        jPanel.add(bRead);
        jPanel.add(bQuit);

        bWrite.addActionListener(this);
        bRead.addActionListener(this);
        bQuit.addActionListener(this);
        return jPanel;
    }

    /**
     * Holds the prefix combo, the URI text field and the Encode button. Choosing a prefix updates
     * mode through actionPerformed() before Encode uses it.
     */
    private JPanel createUriPane() {
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        jPanel.setBorder(BorderFactory.createTitledBorder("URI"));
        jPanel.setBounds(10, 20, 20, 50);

        jPanel.add(jComboBox);
        jPanel.add(message);
        jPanel.add(bEncode);

        jComboBox.addActionListener(this);
        bEncode.addActionListener(this);

        return jPanel;
    }

    private JPanel createNdefPane() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setBorder(BorderFactory.createTitledBorder("NDEF Messages:"));
        jPanel.add(BorderLayout.CENTER, SetMessage);
        return jPanel;
    }

    /**
     * Centres the frame on the screen, so it must run after setSize(). Example: a 1920x1080 screen
     * and the 500x450 frame give (710, 315).
     */
    public void setLocation() {
        Toolkit toolKit = Toolkit.getDefaultToolkit();//获取工具包
        Dimension screen = toolKit.getScreenSize();//获取屏幕尺寸
        int x = (screen.width - this.getWidth()) / 2;
        int y = (screen.height - this.getHeight()) / 2;
        setLocation(x, y);
    }

    /**
     * Zeroes both 300-byte buffers. Every command method calls it first, so no byte from an
     * earlier command leaks into the next one or into its zero padding.
     */
    public void clearBuffers() {
        for (int i = 0; i < 300; i++) {
            SendBuff[i] = 0;
            RecvBuff[i] = 0;
        }
    }

    /**
     * Joins each char's code with commas and no trailing comma: "AB" gives "65,66", and an empty
     * string gives "". stringToHex() passes single chars, so it gets back one number.
     */
    public static String stringToAscii(String value) {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sbu.append((int) chars[i]).append(",");

            } else {
                sbu.append((int) chars[i]);
            }
        }
        return sbu.toString();
    }

    /**
     * Resets string to the prefix for an identifier code given as two hex digits. Codes 01 to 06
     * match prefixes at the same index; 00 and any other code give a single space, which the
     * trim() in decodeRecord() removes.
     */
    public static void setPrefix(String str) {
        if (str.equals("00")) {
            string = " ";
        }else if (str.equals("01")) {
            string = "http://www.";
        } else if (str.equals("02")) {
            string = "https://www.";
        } else if (str.equals("03")) {
            string = "http://";
        } else if (str.equals("04")) {
            string = "https://";
        } else if (str.equals("05")) {
            string = "tel:";
        } else if (str.equals("06")) {
            string = "mailto:";
        } else {
            string = " ";
        }
    }
    /**
     * Parses a hex pair into one char: "41" gives 'A'. A pair that is not hex throws
     * NumberFormatException.
     */
    public static char hexToChar(String str) {
        return (char) Integer.parseInt(str, 16);
    }

    /**
     * Turns each hex pair into one char, in order: "414243" gives "ABC". The pairs are cut from
     * str.trim(), so leading spaces would shift them.
     */
    public static String hexToString(String str) {
        if (str.length() % 2 != 0) {
            str = str + " ";
        }
        String c = "";
        for (int i = 0; i < str.length(); i += 2) {
            c = c + hexToChar(str.trim().substring(i, i + 2));
        }

        return c;

    }

    /**
     * Reads the rest of a "ul" record. a is page 5, whose first byte is the payload length. Page 5
     * already holds one URI byte, so payload - 2 bytes remain, at 4 per page. Example: 0x0B gives
     * 9 bytes, so pages 6, 7 and 8. Page 4 is then prepended so decodeRecord() sees the record from
     * its first byte. Always returns "ss".
     */
    public String readUlRecord(String a) {
        System.out.println(a);
        System.out.println(a.replaceAll(" ", "").substring(0, 2));
        int number = 0;
        // Rounds the page count up. When (payload - 2) is a multiple of 4 it divides evenly,
        // otherwise one more page is read; payload 0x0A leaves 8 bytes, exactly pages 6 and 7.
        if ((Integer.valueOf(a.replaceAll(" ", "").substring(0, 2), 16) - 2) % 4 == 0) {
            number = (Integer.valueOf(a.replaceAll(" ", "").substring(0, 2), 16) - 2) / 4;
        } else {
            number = (Integer.valueOf(a.replaceAll(" ", "").substring(0, 2), 16) - 2) / 4 + 1;
        }
        System.out.println(number);
        // Each page comes back as " XX XX XX XX" with leading spaces, or "" on failure.
        // decodeRecord() strips the spaces, so the pieces can be joined as they are.
        for (int i = 6; i < number + 6; i++) {
            a += ReadulPage(i);
        }
        // Page 4 is read after the loop but placed in front, so the hex offsets in decodeRecord()
        // count from its first byte.
        String b = ReadulPage(4);
        if (a != null) {
            b += a;
            decodeRecord(b);
        }

        return "ss";
    }

    /**
     * Expects hex with byte 0 = 0x03, byte 1 = length of the data that follows, byte 4 = payload
     * length, byte 6 = identifier code and the URI from byte 7 (hex offset 14). Calling setPrefix()
     * first resets the static string to the prefix. A payload length of 0x08 decodes 7 URI chars,
     * hex 14..28.
     */
    public String decodeRecord(String a) {
        String aa = a.replaceAll(" ", "");
        // The prefix must be set before anything is appended, because setPrefix() overwrites
        // string and the branches below only add to it.
        setPrefix(aa.substring(12, 14));
        System.out.println(a);
        if (CardType.equals("m1")) {
            // Byte 1 is the length byte written by Update(). Block 4 holds only 14 record bytes,
            // so a length of 14 or more sends the rest to block 5: the tail of block 4 (hex 14 to
            // the end, 9 chars) is decoded here and Read5() takes length - 14 more bytes. Example:
            // 0x14 (20) gives Read5(6).
            if (Integer.parseInt(aa.substring(2, 4), 16) >= 14) {
                string += hexToString(aa.substring(14, aa.length()));
                Read5(Integer.parseInt(aa.substring(2, 4), 16) - 14);
            } else {
                // A short record fits in block 4. The payload length at byte 4, minus the
                // identifier byte, gives the URI byte count; for example, 0x06 gives 5 chars from
                // hex 14 to 24.
                string += hexToString(aa.substring(14, 14 + (Integer.parseInt(aa.substring(8, 10), 16) - 1) * 2));
                GetMessage.setText(string);
            }
        } else if (CardType.equals("ul")) {
            string += hexToString(aa.substring(14, 14 + (Integer.parseInt(aa.substring(8, 10), 16) - 1) * 2));
            GetMessage.setText(string);
        }


        System.out.println("last:" + string.trim());
        URI uri = null;
        try {
            // Text that is not a valid URI leaves uri null and only prints the stack trace; the
            // dialog still shows the text.
            uri = new URI(string.trim());
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        // The dialog is modal, so the read action waits here until the user answers.
        int choice = JOptionPane.showConfirmDialog(this,
                "打开链接?\n" + string.trim(),
                "NFC URI",
                JOptionPane.YES_NO_OPTION);
        // uri stays null when the text is no valid URI; there is nothing to open then.
        if (choice == JOptionPane.YES_OPTION && uri != null) {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }


        return "ss";
    }


    /**
     * Builds uppercase hex one char at a time through its decimal code: "Ab" gives 65 and 98, that
     * is "41" and "62", so "4162".
     */
    public static String stringToHex(String a) {
        String aa = "";
        String bb = "";
        for (int i = 0; i < a.length(); i++) {
            aa = stringToAscii(String.valueOf(a.charAt(i)));
            bb += Integer.toString(Integer.parseInt(aa), 16);
        }
        return bb.toUpperCase();
    }

    /**
     * Maps ATR bytes 13 and 14, given as four hex digits, to a card type. 0001 and 0002 give "m1",
     * 0003 gives "ul", and anything else gives an empty type, which makes Write and Read report
     * failure.
     */
    public void Card(String string) {
        if (string.equals("0001")) {
            CardType = "m1";
            System.out.println("M1 1K");
        } else if (string.equals("0003")) {
            CardType = "ul";
            System.out.println("ultragiht");
        } else if (string.equals("0002")) {
            CardType = "m1";
            System.out.println("M1 4K");
        } else {
            CardType = "";
            System.out.println("None");
        }
    }

    //  一个密钥
    public int Load() {

        // Loads a six-byte key with FF 82 00 01 06 before any authentication. The key bytes depend
        // on CardType, and an empty type gets the same bytes as "m1". Returns 1 and adds an error
        // to the debug pane if the transmit fails, otherwise 0.
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0x82;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x01;
        SendBuff[4] = (byte) 0x06;
        if (CardType.equals("m1")) {
            SendBuff[5] = (byte) 0xFF;
            SendBuff[6] = (byte) 0xFF;
            SendBuff[7] = (byte) 0xFF;
            SendBuff[8] = (byte) 0xFF;
            SendBuff[9] = (byte) 0xFF;
            SendBuff[10] = (byte) 0xFF;
        } else if (CardType.equals("ul")) {
            SendBuff[5] = (byte) 0xA0;
            SendBuff[6] = (byte) 0xA1;
            SendBuff[7] = (byte) 0xA2;
            SendBuff[8] = (byte) 0xA3;
            SendBuff[9] = (byte) 0xA4;
            SendBuff[10] = (byte) 0xA5;
        } else {
            SendBuff[5] = (byte) 0xFF;
            SendBuff[6] = (byte) 0xFF;
            SendBuff[7] = (byte) 0xFF;
            SendBuff[8] = (byte) 0xFF;
            SendBuff[9] = (byte) 0xFF;
            SendBuff[10] = (byte) 0xFF;
        }
        SendLen = 11;
        RecvLen[0] = 0x02;

        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            GetMessage.append("密钥验证出错!");
            return 1;
        } else {

            return 0;
        }
    }

    /**
     * Gets a fresh reader context and refills cbReader. It runs before every Write and Read and
     * clears CardType first, so a failed setup leaves the type empty instead of reusing the last
     * card's type.
     */
    public void Init() {
        CardType = "";
        int offset;
        int i;

        // If the context cannot be set up, the method returns with cbReader unchanged.
        retCode = jacs.jSCardEstablishContext(0, 0, 0, hContext);

        if (retCode != ACSModule.SCARD_S_SUCCESS)
            return;

        retCode = jacs.jSCardListReaders(hContext, 0, szReaders, cchReaders);

        offset = 0;
        cbReader.removeAllItems();
        // szReaders holds names separated by zero bytes, and cchReaders[0] counts the bytes used.
        // Each zero ends a name that starts at offset. Example: "A\0B\0\0" with count 5 yields "A"
        // and "B", because the loop stops before the final zero.
        for (i = 0; i < cchReaders[0] - 1; i++) {
            if (szReaders[i] == 0) {
                cbReader.addItem(new String(szReaders, offset, i - offset));
                offset = i + 1;
            }
        }
        // If no name was found, a notice entry is added and a warning is shown in the debug pane.
        if (cbReader.getItemCount() == 0) {
            cbReader.addItem("No PC/SC reader detected");
            GetMessage.setText("warning：Please insert the card Reader！！！！");
        }
    }

    /**
     * Drops any earlier card handle, connects to the reader chosen in cbReader, reads the ATR
     * through jSCardStatus, shows it in hex and sets CardType from it. On either failure it sets
     * connActive to false and returns, leaving CardType as Init() left it.
     */
    public void Connect() {
        int i;
        int state[] = new int[1];
        int readerLen[] = new int[1];

        retCode = jacs.jSCardDisconnect(hCard, 2);

        String rdrcon = (String) cbReader.getSelectedItem();
        retCode = jacs.jSCardConnect(hContext, rdrcon,
                2,
                3,
                hCard,
                PrefProtocols);

        if (retCode != ACSModule.SCARD_S_SUCCESS) {
            GetMessage.setText("warning:Please put on effective card!!!!");
            connActive = false;
            return;
        }
        state[0] = 0;
        readerLen[0] = 0;
        for (i = 0; i < 128; i++) {
            ATRVal[i] = (byte) 0;
        }
        // The ATR buffer is cleared before the status call. Afterwards ATRLen[0] is used as the
        // number of ATR bytes to show.
        ATRLen[0] = 32;

        byte[] tmpReader = rdrcon.getBytes();
        byte[] readerName = new byte[rdrcon.length() + 1];
        for (i = 0; i < rdrcon.length(); i++) {
            readerName[i] = tmpReader[i];
        }
        readerName[rdrcon.length()] = 0;

        retCode = jacs.jSCardStatus(hCard, tmpReader,
                readerLen,
                state,
                PrefProtocols,
                ATRVal,
                ATRLen);


        if (retCode != ACSModule.SCARD_S_SUCCESS) {
            GetMessage.setText("warning:Please put on effective card!!!!");
            connActive = false;
            return;
        }


        String tmpStr = "";
        String strHex = "";
        // Each byte is masked with 0xFF so negative bytes print as two hex digits: (byte)0x8F
        // gives "8F", not "FFFFFF8F". Single digits get a leading 0. The debug pane ends up
        // showing the whole ATR.
        for (i = 0; i < ATRLen[0]; i++) {
            strHex = Integer.toHexString(Byte.valueOf(ATRVal[i]) & 0xFF).toUpperCase();
            if (strHex.length() == 1) strHex = "0" + strHex;
            tmpStr += " " + strHex;
            GetMessage.setText(tmpStr);
        }

        // With spaces removed, each ATR byte is two hex chars, so chars 26 to 30 are bytes 13 and
        // 14. The ATR needs at least 15 bytes, or substring throws.
        Card(tmpStr.replaceAll(" ", "").substring(26, 30));
    }

    /**
     * Authenticates block n with FF 86 and a fixed five-byte body whose third byte is n. It
     * returns 0 on both paths, and callers go on to their read or write either way.
     */
    public int Authentication(int n) {
        String tmpStr = "";
        String tmpHex = "";

        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0x86;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x00;
        SendBuff[4] = (byte) 0x05;
        SendBuff[5] = (byte) 0x01;
        SendBuff[6] = (byte) 0x00;
        SendBuff[7] = (byte) n;
        SendBuff[8] = (byte) 0x61;
        SendBuff[9] = (byte) 0x01;
        SendLen = 10;

        RecvLen[0] = 0x02;


        retCode = sendAPDUandDisplay();
        System.out.println(retCode);
        if (retCode != 0) {
            return 0;
        } else {

            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }


            return 0;
        }
    }

    /**
     * Authenticates and writes block 1 with 14 01 followed by seven 03 E1 pairs, 16 data bytes in
     * all. Update() and Update5() call it before their own write and do not check its result.
     */
    public void Update1() {
        Authentication(1);
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xD6;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x01;
        SendBuff[4] = (byte) 0x10;
        SendBuff[5] = (byte) 0x14;
        SendBuff[6] = (byte) 0x01;
        // i runs 2, 4, ..., 14, filling SendBuff[7] to SendBuff[20], just after the two fixed
        // bytes at 5 and 6.
        for (int i = 2; i < 0x10; i += 2) {
            SendBuff[i + 5] = (byte) 0x03;
            SendBuff[i + 6] = (byte) 0xE1;
        }
        SendLen = 21;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
    }

    /**
     * Works like Update1() but for block 2, where all 16 bytes are eight 03 E1 pairs.
     */
    public void Update2() {
        Authentication(2);
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xD6;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x02;
        SendBuff[4] = (byte) 0x10;

        for (int i = 0x00; i < 0x10; i += 2) {
            SendBuff[i + 5] = (byte) 0x03;
            SendBuff[i + 6] = (byte) 0xE1;
        }
        SendLen = 21;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
    }

    /**
     * Splits the hex into 8-char chunks and writes each to one 4-byte page, from page 4 upward. n
     * is the page count rounded up: 24 chars give pages 4, 5 and 6, and 26 chars add page 7
     * holding one byte plus zero padding.
     */
    public void Writeul(String str) {
        System.out.println(str);
        System.out.println(str.length());

        int n = 0;
        if (str.length() % 8 == 0) {
            n = str.length() / 8;
        } else {
            n = str.length() / 8 + 1;
        }
        int m = 0;
        for (int i = 4; i < n + 4; i++) {
            // The last, shorter chunk is written and the loop ends. A length that is an exact
            // multiple of 8 never reaches this branch.
            if (m + 8 > str.length()) {
                System.out.println("i:" + i + 4 + "...str:" + str.substring(m, str.length()));
                Updateul(i, str.substring(m, str.length()));
                break;
            }

            System.out.println("i:" + i + 4 + "...str:" + str.substring(m, m + 8));
            // A rejected page ends the write, so its failure message stays.
            if (Updateul(i, str.substring(m, m + 8)) != 0) break;
            m += 8;

            System.out.println(m);
        }
    }

    //ultragiht写标签
    public int Updateul(int n, String str) {
        // Writes up to 4 bytes, parsed from hex pairs, to page n. A shorter tail is padded with
        // zeros, since Lc says 4. Returns 0 only when the card answers 90 00.
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xD6;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) n;
        SendBuff[4] = (byte) 0x04;

        int b = 0;
        // Writeul() passes at most 8 chars, so at most SendBuff[5] to SendBuff[8] are filled.
        for (int i = 0; i < str.length(); i += 2) {
            System.out.println(Integer.parseInt(str.substring(i, i + 2), 16));
            SendBuff[b + 5] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
            b++;
        }
        SendLen = 9;
        System.out.println("b:" + SendLen);
        RecvLen[0] = 0xFF;


        retCode = sendAPDUandDisplay();
        // Success needs both a transmit result of 0 and the status 90 00 at RecvLen[0]-2 and
        // RecvLen[0]-1.
        if (retCode == 0 && RecvBuff[RecvLen[0] - 2] == (byte) 0x90 && RecvBuff[RecvLen[0] - 1] == 0x00) {
            GetMessage.setText("标签写入成功!");
            return 0;
        }
        GetMessage.setText("标签写入失败 ！！！！");
        return 1;
    }

    //m1写标签
    public int Update5(String text) {
        // Writes the part of the record beyond the first 28 hex chars to block 5. It re-runs the
        // block 1 and 2 writes first. Lc is fixed at 16, so text may hold at most 32 hex chars;
        // shorter text is padded with zeros.
        Update1();
        Update2();
        String tmpStr = "";
        String tmpHex = "";

        Authentication(5);
        clearBuffers();
        int b = 0;
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xD6;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x05;
        SendBuff[4] = (byte) 0x10;


        // text is the record hex from char 28 onward, and its pairs fill SendBuff[5] onward.
        // actionPerformed() keeps it within Lc by refusing NDEF longer than 60 chars: 60 - 28 =
        // 32.
        for (int i = 0; i < text.length(); i += 2) {
            SendBuff[b + 5] = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
            b++;
        }
        SendLen = 21;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            // On a transmit failure the NDEF pane is cleared and focused, ready for new input.
            SetMessage.setText("");
            SetMessage.requestFocus();
            return 1;
        } else {

            tmpStr = "";
            // The last two response bytes are the status word; only 90 00 counts as accepted.
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }

            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                    GetMessage.setEditable(false);
                    return 0;
                }
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);

                    return 1;
                }
            }
            return 0;
        }
    }

    //UL读取
    public String ReadulPage(int n) {
        // Reads page n with FF B0 00 n 04 and returns the bytes before the status word as hex,
        // each preceded by a space, e.g. " 03 0A D1 01". It returns "" on a transmit failure or on
        // any status other than 90 00, and shows the data or the error in the debug pane.
        String tmpStr = "";
        String tmpHex = "";

        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xB0;
        SendBuff[2] = (byte) 0x00;
        System.out.println("扇区：" + (byte) n);
        SendBuff[3] = (byte) n;
        SendBuff[4] = (byte) 0x04;
        SendLen = 5;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            SetMessage.setText("");
            SetMessage.requestFocus();
            return "";
        } else {

            tmpStr = "";
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }


            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                }

                return tmpStr;
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);
                    return "";
                }
            }
            return tmpHex;
        }
    }

    //UL读取
    public int Readul(int n) {

        // Reads page 5 of a "ul" card. If its first byte (the payload length) is 3 or more,
        // readUlRecord() fetches the remaining pages.
        String tmpStr = "";
        String tmpHex = "";

        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xB0;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x05;
        SendBuff[4] = (byte) 0x04;
        SendLen = 5;

        RecvLen[0] = 0xFF;


        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            SetMessage.setText("");
            SetMessage.requestFocus();
            return 1;
        } else {

            tmpStr = "";
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }

            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                }
                System.out.println(tmpStr.replaceAll(" ", "").substring(0, 2));
                System.out.println(Integer.valueOf(tmpStr.replaceAll(" ", "").substring(0, 2), 16));
                // A payload length below 3 means the URI lies wholly inside page 5. Byte 1 is
                // skipped, byte 2 is the identifier and the URI starts at byte 3, so the rest of
                // what was read is decoded directly.
                if (Integer.valueOf(tmpStr.replaceAll(" ", "").substring(0, 2), 16) < 3) {
                    // The prefix comes first, as in decodeRecord(), so no earlier URI is left in
                    // front.
                    setPrefix(tmpStr.replaceAll(" ", "").substring(4, 6));
                    string += hexToString(tmpStr.replaceAll(" ", "").substring(6, tmpStr.replaceAll(" ", "").length()));
                    GetMessage.setText(string);
                    return 0;
                }
                // Longer payloads go to readUlRecord() with the spaced page hex; it reads the
                // remaining pages and decodes through decodeRecord(). This method still returns 0
                // in that case.
                readUlRecord(tmpStr);
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);
                    return 1;
                }
            }
            return 0;
        }
    }

    //m1读取
    public int Read(int n) {
        // Authenticates block 4 and reads all 16 bytes, then hands them to decodeRecord().
        String tmpStr = "";
        String tmpHex = "";

        Authentication(4);
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xB0;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x04;
        SendBuff[4] = (byte) 0x10;
        SendLen = 5;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
        System.out.println(retCode + "rr");
        if (retCode != 0) {

            SetMessage.setText("");
            SetMessage.requestFocus();
            return 1;
        } else {

            tmpStr = "";
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }

            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                }
                // Only a read with status 90 00 reaches decodeRecord(), which may read block 5 and
                // shows the open-link dialog. The spaced hex is passed as it is, because
                // decodeRecord() strips the spaces.
                decodeRecord(tmpStr);
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Reads block 5 and appends its first n bytes, decoded as chars, to the shared string.
     * decodeRecord() passes n as the record bytes left over after block 4.
     */
    public String Read5(int n) {
        String tmpStr = "";
        String tmpHex = "";

        Authentication(4);
        clearBuffers();
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xB0;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x05;
        SendBuff[4] = (byte) 0x10;
        SendLen = 5;
        RecvLen[0] = 0xFF;


        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            SetMessage.setText("");
            SetMessage.requestFocus();
            return tmpStr;
        } else {

            tmpStr = "";
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }


            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                }
                // Takes the first n bytes of the block, n*2 hex chars: n = 6 decodes hex 0 to 12.
                // n must not exceed 16, the size of the block.
                string += hexToString(tmpStr.replaceAll(" ", "").substring(0, n * 2));
                GetMessage.setText(string);
                return tmpStr;
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);
                    return tmpStr;
                }
            }
            return tmpStr;
        }
    }

    //m1
    public int Update(String text) {
        // Writes block 4 as 03, a length byte and the record bytes. The length byte is
        // text.length()/2: 40 hex chars give 0x14. Block 4 holds only 14 record bytes, so longer
        // records also need Update5 for block 5. Lc is 16, so 16 data bytes are always sent: a
        // short record is padded with zeros and a long one is cut after 14 bytes.
        Update1();
        Update2();
        String tmpStr = "";
        String tmpHex = "";


        Authentication(4);
        clearBuffers();
        int b = 0;
        SendBuff[0] = (byte) 0xFF;
        SendBuff[1] = (byte) 0xD6;
        SendBuff[2] = (byte) 0x00;
        SendBuff[3] = (byte) 0x04;
        SendBuff[4] = (byte) 0x10;
        SendBuff[5] = (byte) 0x03;

        SendBuff[6] = (byte) (text.length() / 2);

        for (int i = 0; i < text.length(); i += 2) {
            SendBuff[b + 7] = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
            b++;
        }
        SendLen = 21;
        RecvLen[0] = 0xFF;

        retCode = sendAPDUandDisplay();
        if (retCode != 0) {
            SetMessage.setText("");
            SetMessage.requestFocus();
            return 1;
        } else {

            tmpStr = "";
            for (int i = (RecvLen[0] - 2); i < RecvLen[0]; i++) {
                tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                tmpStr += " " + tmpHex;
            }

            if (tmpStr.trim().equals("90 00")) {
                tmpHex = "";
                tmpStr = "";
                for (int i = 0; i < RecvLen[0] - 2; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText(tmpStr);
                    GetMessage.setEditable(false);
                    return 0;
                }
            } else {

                tmpStr = "";
                for (int i = RecvLen[0] - 2; i < RecvLen[0]; i++) {
                    tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
                    if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
                    tmpStr += " " + tmpHex;
                    GetMessage.setText("Error:" + tmpStr);
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Sends SendBuff[0..SendLen) on the card handle from Connect() and logs both directions in hex
     * to standard output. It returns the transmit code. On success, RecvBuff and RecvLen[0] hold
     * the response, and the caller checks the status word itself.
     */
    public int sendAPDUandDisplay() {
        int i = 0;
        String tmpStr = "";
        String tmpHex = "";

        ACSModule.SCARD_IO_REQUEST IO_REQ = new ACSModule.SCARD_IO_REQUEST();
        ACSModule.SCARD_IO_REQUEST IO_REQ_Recv = new ACSModule.SCARD_IO_REQUEST();

        //	send apdu
        IO_REQ.dwProtocol = PrefProtocols[0];
        // The request header carries the protocol chosen in Connect(), so Connect() must have
        // succeeded first.
        IO_REQ.cbPciLength = 8;
        IO_REQ_Recv.dwProtocol = PrefProtocols[0];
        IO_REQ_Recv.cbPciLength = 8;

        for (i = 0; i < SendLen; i++) {
            tmpHex = Integer.toHexString(Byte.valueOf(SendBuff[i]) & 0xFF).toUpperCase();
            if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;//把传送的数字转化成字符串
            tmpStr += " " + tmpHex;
        }
        System.out.println(tmpStr);

        retCode = jacs.jSCardTransmit(hCard,
                IO_REQ,
                SendBuff,
                SendLen,
                null,
                RecvBuff,
                RecvLen);

        if (retCode != ACSModule.SCARD_S_SUCCESS)
            return retCode;

        tmpStr = "";
        // The log leaves out the last two bytes, the status word, which callers read themselves.
        for (i = 0; i < RecvLen[0] - 2; i++) {
            tmpHex = Integer.toHexString(Byte.valueOf(RecvBuff[i]) & 0xFF).toUpperCase();
            if (tmpHex.length() == 1) tmpHex = "0" + tmpHex;
            tmpStr += " " + tmpHex;
        }
        System.out.println(tmpStr);
        return retCode;
    }

    /**
     * Marks the connection as inactive and sets the starting enabled state of the buttons and
     * fields.
     */
    public void initMenu() {
        connActive = false;
        bInit.setEnabled(true);
        bConnect.setEnabled(false);
        tCardMessage.setEnabled(false);
        tSet.setEnabled(false);
    }

    /**
     * Shows the Welcome window. After 2000 ms a timer thread hides it, builds and shows the main
     * frame, and cancels the timer so its thread ends. The look and feel is set only after the
     * frame has been built.
     */
    public static void main(String[] args) {
        welcome = new Welcome();
        welcome.setVisible(true);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                welcome.setVisible(false);
                MainJframe mainFrame = new MainJframe();
                try {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainFrame.setVisible(true);
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * Dispatches by event source. The ifs are independent, but each source matches only one of
     * them.
     */
    public void actionPerformed(ActionEvent e) {
        if (bWrite == e.getSource()) {
            this.Init();
            this.Connect();
            this.Load();
            // Whitespace is removed so that hex typed with spaces or line breaks still parses as
            // pairs.
            String string = SetMessage.getText().trim().replaceAll("\\s*", "");
            if (string.equals("")) {
                SetMessage.requestFocus();
                return;
            } else {
                // Fewer than 10 hex chars, that is five bytes, is refused as too short for a
                // record. Init, Connect and Load have already run by this point.
                if (string.length() < 10) {
                    SetMessage.setText("请输入正确的NDEF");
                    SetMessage.requestFocus();
                    return;
                }
                if (CardType.equals("m1")) {
                    // Limits are in hex chars. Under 28 fits in block 4 (14 bytes); 28 to 60 is
                    // split at char 28 between block 4 and block 5 (16 more bytes); over 60 is
                    // refused. Example: 40 chars send 28 to Update() and 12 to Update5(). Exactly
                    // 28 gives Update5(""), which writes a zeroed block.
                    if (string.length() < 28) {
                        int code = Update(string);
                        if (code == 0) {
                            System.out.println("更新成功");
                            GetMessage.setText("标签写入成功！！！！");
                        }
                        System.out.println("更新失敗");
                    } else if (string.length() > 60) {
                        GetMessage.setText("当前标签长度过长！！！！");
                    } else {
                        int codes = Update(string);
                        int code = Update5(string.substring(28, string.length()));
                        if (code == 0 && codes == 0) {
                            System.out.println("更新成功");
                            GetMessage.setText("标签写入成功！！！！");
                        }
                        System.out.println("更新失敗");
                    }
                } else if (CardType.equals("ul")) {
                    // For "ul" the page data starts with 03 and the record length in bytes as two
                    // hex digits, then the record. Example: 20 chars give "030a" plus the 20
                    // chars, 24 in all, written to pages 4 to 6.
                    String aa = "03";
                    System.out.println("ss:" + Integer.toHexString(string.length() / 2));
                    if (Integer.toHexString(string.length() / 2).length() == 1) {
                        System.out.println(1);
                        aa += "0" + Integer.toHexString(string.length() / 2);
                    } else {
                        System.out.println(2);
                        aa += Integer.toHexString(string.length() / 2);
                    }
                    aa += string;
                    Writeul(aa);
                } else {
                    GetMessage.setText("标签写入失败 ！！！！");
                }
            }
        }
        if (bQuit == e.getSource()) {
            this.dispose();
            System.exit(0);
        }
        // Builds the record hex as D1 01, a payload length byte, 55, the identifier 0<mode>, then
        // the URI bytes. The payload length is the URI byte count plus one for the identifier.
        // Example: "abc" with mode 1 gives 616263, 3 + 1 = 4, so D101045501616263.
        if (bEncode == e.getSource()) {
            String a = "D101";
            if (message.getText() != null) {
                // The length gets a leading 0 when it is a single hex digit. A two-digit length
                // from the else branch stays lowercase.
                if (Integer.toHexString(MainJframe.stringToHex(message.getText().trim()).length() / 2 + 1).length() == 1) {
                    a += "0" + Integer.toHexString(MainJframe.stringToHex(message.getText().trim()).length() / 2 + 1).toUpperCase() + "550" + mode + MainJframe.stringToHex(message.getText().trim());
                } else {
                    a += Integer.toHexString(MainJframe.stringToHex(message.getText().trim()).length() / 2 + 1) + "550" + mode + MainJframe.stringToHex(message.getText().trim());
                }
                SetMessage.setText("");
                SetMessage.setText(a);
            } else {
                SetMessage.setText("");
                SetMessage.setText(a);
            }
        }
        // Read uses the same Init, Connect and Load setup as Write, then reads according to
        // CardType. A failing Read() replaces the debug text with a failure notice.
        if (bRead == e.getSource()) {
            this.Init();
            this.Connect();
            this.Load();

            if (CardType.equals("m1")) {
                if (Read(4) == 0) {
                    System.out.println("读取OK");
                } else {
                    GetMessage.setText("读取失败");
                }
            } else if (CardType.equals("ul")) {
                Readul(5);
            } else {
                GetMessage.setText("无效卡片");
            }
        }
        // Identity comparison works because the combo returns the same String objects held in
        // prefixes. mode must equal that string's index there.
        if (jComboBox == e.getSource()) {
            if (jComboBox.getSelectedItem() == "none") {
                this.mode = 0;
            } else if (jComboBox.getSelectedItem() == "http://www.") {
                this.mode = 1;
            } else if (jComboBox.getSelectedItem() == "https://www.") {
                this.mode = 2;
            } else if (jComboBox.getSelectedItem() == "http://") {
                this.mode = 3;
            } else if (jComboBox.getSelectedItem() == "https://") {
                this.mode = 4;
            } else if (jComboBox.getSelectedItem() == "tel:") {
                this.mode = 5;
            } else if (jComboBox.getSelectedItem() == "mailto:") {
                this.mode = 6;
            } else {
                this.mode = 0;
            }
        }
    }
}
