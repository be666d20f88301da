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

/**
 * Non-modal message box that shows itself as soon as it is constructed.
 */
public class MessageDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public MessageDialog(JFrame parent, String title, String message) {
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
                // Hides the dialog without disposing it.
                setVisible(false);
            }
        });
        
        pb.add(buttonClose);
        
        pack();
        // The fixed size replaces the packed size, so the centring below uses 135x65.
        setSize(135, 65);

        Rectangle rectangle = getBounds();
        Dimension dimension = getToolkit().getScreenSize();
        // Centres the dialog on the primary screen using its final bounds.
        setLocation((dimension.width - rectangle.width) / 2, (dimension.height - rectangle.height) / 2);
    }
    
}
