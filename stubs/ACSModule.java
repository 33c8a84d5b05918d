/**
 * Stand-in for the constants and types of the PC/SC reader library that MainJframe uses. The real
 * library, its reader and the NFC tag are not part of this project; see JacspcscLoader.
 */
public class ACSModule {

    public static final int SCARD_S_SUCCESS = 0;

    /**
     * Protocol header that goes with every transmit.
     */
    public static class SCARD_IO_REQUEST {
        public int dwProtocol;
        public int cbPciLength;
    }
}
