import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Splash window shown while the program starts. MainJframe.main shows it, and hides it two seconds
 * later, so it has no timer of its own.
 */
public class Welcome extends JWindow {

    public Welcome() {
        JPanel jPanel = new JPanel(new BorderLayout(10, 10));
        jPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // The same image as the main window's icon, at the root of the classpath.
        jPanel.add(BorderLayout.CENTER, new JLabel(new ImageIcon(Welcome.class.getResource("ACS_logo.png"))));
        JLabel title = new JLabel("NFC标签（URI）", SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
        jPanel.add(BorderLayout.SOUTH, title);
        setContentPane(jPanel);
        pack();
        // Centred on the screen; pack() must run first so the size is known.
        setLocationRelativeTo(null);
    }
}
