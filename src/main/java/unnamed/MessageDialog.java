/*
 * Shows a non-modal dialog with a message label above a Close button; the constructor itself sizes
 * it, centres it on the screen and makes it visible.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public MessageDialog(JFrame parent, String title, String message) {
        // false makes the dialog non-modal, so the constructor returns as soon as the dialog is
        // shown.
        super(parent, title, false);        
        buildContent(message);
        setVisible(true);
    }
    
    private void buildContent(String message) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        setContentPane(panel);
        panel.add(new JLabel(message), BorderLayout.CENTER);
        JPanel pb = new JPanel();
        pb.setLayout(new FlowLayout());
        
        JButton buttonClose = new JButton("Close");
        buttonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                // Disposing of the window is the only thing the Close button does.
                dispose();
            }
        });
        
        pb.add(buttonClose);
        panel.add(pb, BorderLayout.SOUTH);
        
        pack();
        // The packed size, at least 135x65, leaves room for the message and the Close button.
        setSize(Math.max(getWidth(), 135), Math.max(getHeight(), 65));

        Rectangle rectangle = getBounds();
        Dimension dimension = getToolkit().getScreenSize();
        // Centres on the whole screen, not on the parent: a 135x65 dialog on a 1920x1080 screen
        // lands at (892, 507), with integer division rounding down.
        setLocation((dimension.width - rectangle.width) / 2, (dimension.height - rectangle.height) / 2);
    }
    
}
