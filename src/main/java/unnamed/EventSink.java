package unnamed;

import java.awt.Rectangle;

import javax.swing.JSplitPane;

/**
 * What the panels, the table models and the web server tell the main window, and ask of it.
 */
public interface EventSink {

    /** The selection in the event table changed. */
    void eventSelected();

    /** The Modes setting changed. */
    void modesUpdated();

    Rectangle getBounds();

    /** 1: the split pane above the event panel, 2: the left split pane. */
    JSplitPane getSplitPane(int index);

    /** Switches the device "ON" or "OFF" by the program's one switching rule. */
    void switchDevice(DeviceTableModel device, String command);
}
