/**
 * Stand-in for the PC/SC reader library, a reader and the NFC tag lying on it. There is one reader,
 * "NFC Reader 0". The tag on it is chosen by the system property "tag", read at each connect:
 * "1k" (the default), "4k", "ul" or "none". A new type puts a new blank tag on the reader; the
 * tag's memory is kept while the program runs, so what is written can be read back.
 */
public class JacspcscLoader {

    // PC/SC error codes.
    static final int SCARD_E_INVALID_HANDLE = 0x80100003;
    static final int SCARD_E_INSUFFICIENT_BUFFER = 0x80100008;
    static final int SCARD_E_UNKNOWN_READER = 0x80100009;
    static final int SCARD_E_NO_SMARTCARD = 0x8010000C;

    static final String READER = "NFC Reader 0";

    private int context;
    private int card;
    private int nextHandle = 1;
    private String tagType;
    private byte[] memory;
    // Bytes in one block (MIFARE Classic) or page (Ultralight), the unit that P2 addresses.
    private int unit;

    public int jSCardEstablishContext(int scope, int reserved1, int reserved2, int[] hContext) {
        context = nextHandle++;
        hContext[0] = context;
        return ACSModule.SCARD_S_SUCCESS;
    }

    /**
     * Gives the reader names, each ending in NUL, then one more NUL; the count includes that NUL.
     */
    public int jSCardListReaders(int[] hContext, int groups, byte[] szReaders, int[] cchReaders) {
        if (context == 0 || hContext[0] != context) {
            return SCARD_E_INVALID_HANDLE;
        }
        byte[] name = READER.getBytes();
        if (szReaders.length < name.length + 2) {
            return SCARD_E_INSUFFICIENT_BUFFER;
        }
        System.arraycopy(name, 0, szReaders, 0, name.length);
        szReaders[name.length] = 0;
        szReaders[name.length + 1] = 0;
        cchReaders[0] = name.length + 2;
        return ACSModule.SCARD_S_SUCCESS;
    }

    public int jSCardConnect(int[] hContext, String reader, int share, int protocols, int[] hCard,
                             int[] protocol) {
        if (context == 0 || hContext[0] != context) {
            return SCARD_E_INVALID_HANDLE;
        }
        if (!READER.equals(reader)) {
            return SCARD_E_UNKNOWN_READER;
        }
        String type = System.getProperty("tag", "1k");
        if (!type.equals(tagType)) {
            // The old tag is taken away, and with it the handle to it.
            card = 0;
            tagType = type;
            unit = type.equals("ul") ? 4 : 16;
            memory = type.equals("none") ? null
                    : new byte[type.equals("ul") ? 16 * 4 : type.equals("4k") ? 256 * 16 : 64 * 16];
        }
        if (memory == null) {
            return SCARD_E_NO_SMARTCARD;
        }
        card = nextHandle++;
        hCard[0] = card;
        // T=1, the protocol of contactless readers.
        protocol[0] = 2;
        return ACSModule.SCARD_S_SUCCESS;
    }

    public int jSCardDisconnect(int[] hCard, int disposition) {
        if (card == 0 || hCard[0] != card) {
            return SCARD_E_INVALID_HANDLE;
        }
        card = 0;
        return ACSModule.SCARD_S_SUCCESS;
    }

    /**
     * Gives the ATR that PC/SC part 3 defines for a contactless storage card: bytes 13-14 name the
     * card (00 01 MIFARE Classic 1K, 00 02 4K, 00 03 Ultralight), the last byte is the XOR check.
     */
    public int jSCardStatus(int[] hCard, byte[] reader, int[] readerLen, int[] state,
                            int[] protocol, byte[] atr, int[] atrLen) {
        if (card == 0 || hCard[0] != card) {
            return SCARD_E_INVALID_HANDLE;
        }
        byte[] value = {0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C,
                (byte) 0xA0, 0x00, 0x00, 0x03, 0x06, 0x03, 0x00,
                (byte) (tagType.equals("ul") ? 3 : tagType.equals("4k") ? 2 : 1), 0, 0, 0, 0, 0};
        if (atrLen[0] < value.length || atr.length < value.length) {
            return SCARD_E_INSUFFICIENT_BUFFER;
        }
        for (int i = 1; i < value.length - 1; i++) {
            value[value.length - 1] ^= value[i];
        }
        System.arraycopy(value, 0, atr, 0, value.length);
        atrLen[0] = value.length;
        readerLen[0] = READER.length() + 1;
        // Card specific: powered, with its protocol set.
        state[0] = 6;
        protocol[0] = 2;
        return ACSModule.SCARD_S_SUCCESS;
    }

    /**
     * Carries out the reader's commands on the tag's memory: FF 82 load key, FF 86 authenticate,
     * FF B0 read binary and FF D6 update binary, P2 naming the block or page.
     */
    public int jSCardTransmit(int[] hCard, ACSModule.SCARD_IO_REQUEST send, byte[] sendBuf,
                              int sendLen, ACSModule.SCARD_IO_REQUEST recv, byte[] recvBuf,
                              int[] recvLen) {
        if (card == 0 || hCard[0] != card) {
            return SCARD_E_INVALID_HANDLE;
        }
        int ins = sendLen >= 5 && sendBuf[0] == (byte) 0xFF ? sendBuf[1] & 0xFF : 0;
        int sw = 0x9000;
        byte[] data = new byte[0];
        if (ins == 0xB0 || ins == 0xD6) {
            int offset = (sendBuf[3] & 0xFF) * unit;
            int length = sendBuf[4] & 0xFF;
            if (offset + length > memory.length) {
                // Wrong parameters P1-P2: the block or page is not on the tag.
                sw = 0x6B00;
            } else if (ins == 0xB0) {
                data = java.util.Arrays.copyOfRange(memory, offset, offset + length);
            } else if (sendLen != 5 + length) {
                // Wrong length: Lc must count the data bytes that follow it.
                sw = 0x6700;
            } else {
                System.arraycopy(sendBuf, 5, memory, offset, length);
            }
        } else if (ins != 0x82 && ins != 0x86) {
            // Instruction not supported.
            sw = 0x6D00;
        }
        int out = data.length;
        if (out + 2 > recvLen[0] || out + 2 > recvBuf.length) {
            return SCARD_E_INSUFFICIENT_BUFFER;
        }
        System.arraycopy(data, 0, recvBuf, 0, out);
        recvBuf[out] = (byte) (sw >> 8);
        recvBuf[out + 1] = (byte) sw;
        recvLen[0] = out + 2;
        return ACSModule.SCARD_S_SUCCESS;
    }
}
